/*
 * Static helpers that each build a newly configured GPUImage filter, plus of(), which gathers them
 * into a list for VizoEffectBaseGroupFilter's constructor. Effects use them through a static
 * import, and the argument order of of() is the order in which the group draws the steps. Tone
 * curves take flat x,y arrays from p() or varargs and scale them by 255 into PointF control
 * points. gradient() renders a one-pixel-wide column bitmap and hands it to a two-input blend as
 * its second image.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Building blocks the effects are made of, all plain GPUImage filters set up in code. Curve points
 * are x,y pairs on the 0-255 scale; null leaves that channel as it is.
 */
final class VizoLook {

    /**
     * Only static helpers; never instantiated.
     */
    private VizoLook() {
    }

    static List<GPUImageFilter> of(GPUImageFilter... filters) {
        // Wrapping Arrays.asList in an ArrayList copies the elements, so the list can grow and is
        // not backed by the caller's array.
        return new ArrayList<>(Arrays.asList(filters));
    }

    /**
     * Each non-null array replaces that channel's control points; a null skips its setter, so the
     * tone-curve filter keeps its own default points for that channel.
     */
    static GPUImageFilter curves(float[] rgb, float[] red, float[] green, float[] blue) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        if (rgb != null) filter.setRgbCompositeControlPoints(points(rgb));
        if (red != null) filter.setRedControlPoints(points(red));
        if (green != null) filter.setGreenControlPoints(points(green));
        if (blue != null) filter.setBlueControlPoints(points(blue));
        return filter;
    }

    static GPUImageFilter curve(float... rgb) {
        // Sets only the composite curve; the red, green and blue curves stay at their defaults.
        return curves(rgb, null, null, null);
    }

    /**
     * Returns the varargs array itself, which lets call sites write a channel's points inline as
     * an argument to curves().
     */
    static float[] p(float... xy) {
        return xy;
    }

    /**
     * Pairs consecutive values into points on the 0..1 scale, so 128,160 becomes about (0.502,
     * 0.627).
     */
    private static PointF[] points(float[] xy) {
        // Integer division drops a trailing odd value, so an unpaired x is ignored.
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i] / 255f, xy[2 * i + 1] / 255f);
        }
        return points;
    }

    static GPUImageFilter saturation(float saturation) {
        return new GPUImageSaturationFilter(saturation);
    }

    static GPUImageFilter contrast(float contrast) {
        return new GPUImageContrastFilter(contrast);
    }

    static GPUImageFilter brightness(float brightness) {
        return new GPUImageBrightnessFilter(brightness);
    }

    static GPUImageFilter exposure(float exposure) {
        return new GPUImageExposureFilter(exposure);
    }

    /** 5000 K is neutral; above is warmer, below cooler. Tint above 0 leans magenta, below green. */
    static GPUImageFilter whiteBalance(float temperature, float tint) {
        return new GPUImageWhiteBalanceFilter(temperature, tint);
    }

    /** Darkens (or tints with the colour) from start to end, distances from the centre. */
    static GPUImageFilter vignette(float start, float end, float red, float green, float blue) {
        // The vignette is always centred at the middle of the frame, (0.5, 0.5).
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{red, green, blue}, start, end);
    }

    static GPUImageFilter vignette(float start, float end) {
        // With colour 0,0,0, the corners darken toward black.
        return vignette(start, end, 0f, 0f, 0f);
    }

    static GPUImageFilter sepia(float intensity) {
        return new GPUImageSepiaToneFilter(intensity);
    }

    static GPUImageFilter grey() {
        return new GPUImageGrayscaleFilter();
    }

    /** Edge-keeping blur that evens out skin; smaller is stronger. */
    static GPUImageFilter smooth(float distanceFactor) {
        return new GPUImageBilateralBlurFilter(distanceFactor);
    }

    /** Shadows 0..1 lifts the dark parts, highlights 1..0 holds back the bright ones. */
    static GPUImageFilter shadows(float shadows, float highlights) {
        return new GPUImageHighlightShadowFilter(shadows, highlights);
    }

    /** Lays a top-to-bottom colour gradient over the frame through the given blend. */
    static GPUImageFilter gradient(GPUImageTwoInputFilter blend, int top, int bottom) {
        // The column is one pixel wide, so the colour varies only from top to bottom.
        int height = 64;
        int[] pixels = new int[height];
        for (int y = 0; y < height; y++) {
            // t runs from 0 on the first row to 1 on row 63, so the top and bottom colours land
            // exactly on the end rows.
            float t = y / (float) (height - 1);
            // Each ARGB channel is interpolated on its own, alpha included, so the overlay's
            // opacity also changes down the frame.
            pixels[y] = Color.argb(mix(Color.alpha(top), Color.alpha(bottom), t), mix(Color.red(top), Color.red(bottom), t),
                    mix(Color.green(top), Color.green(bottom), t), mix(Color.blue(top), Color.blue(bottom), t));
        }
        // The bitmap becomes the blend's second input; the frame drawn by the earlier steps is its
        // first.
        blend.setBitmap(Bitmap.createBitmap(pixels, 1, height, Bitmap.Config.ARGB_8888));
        return blend;
    }

    private static int mix(int from, int to, float t) {
        // Linear interpolation, rounded to the nearest integer: from 0 to 255 at t = 0.5 gives
        // 127.5, which rounds to 128.
        return Math.round(from + (to - from) * t);
    }
}
