package co.jp.welromex.vizopic.player.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import co.jp.welromex.vizopic.util.Size;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgcodecs;
import org.bytedeco.javacpp.opencv_imgproc;

public class BitmapProcessor {

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
     */
    public static Bitmap decodeSampledBitmapRGB565FromFile(String pathFile, Size mReqSize) {
        return decodeSampledBitmapFromFile(pathFile, mReqSize, Bitmap.Config.RGB_565);
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathFile, Size mReqSize) {
        return decodeSampledBitmapFromFile(pathFile, mReqSize, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathFile, Size mReqSize, Bitmap.Config inPreferredConfig) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = inPreferredConfig;
        // This pass only fills outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeFile(pathFile, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, mReqSize.getWidth(), mReqSize.getHeight());

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathFile, options);
    }

    /**
     * Always returns a power of two, at least 1. Example: 1920x1080 against 960x540. The first
     * loop stays at 1, because 540 is not greater than 540. Then 2,073,600 pixels exceed the cap
     * of 1,036,800, so the result is 2 and the decode is 960x540.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate half of the height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).
            long totalPixels = width * height / (inSampleSize * inSampleSize);

            // Anything more than 2x the requested pixels we'll sample down further
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                // Doubling the sample size quarters the decoded pixels.
                totalPixels /= 4;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeBitmapFromFile(String pathFile, Size mReqSize) {
        opencv_core.IplImage mIplImage = opencv_imgcodecs.cvLoadImage(pathFile);
        Bitmap bitmap;
        // The image is loaded as 3-byte BGR pixels; it is converted to the 2-byte pixels, in the
        // bit order and without the row padding, that RGB_565 holds.
        opencv_core.Mat mRgb565 = new opencv_core.Mat();
        opencv_imgproc.cvtColor(opencv_core.cvarrToMat(mIplImage), mRgb565, opencv_imgproc.COLOR_BGR2BGR565);
        // Sized from the loaded image; mReqSize does not affect the result.
        bitmap = Bitmap.createBitmap(mIplImage.width(), mIplImage.height(), Bitmap.Config.RGB_565);
        bitmap.copyPixelsFromBuffer(mRgb565.getByteBuffer());
        // Released after the copy, so the bitmap keeps its own pixels.
        mRgb565.release();
        mIplImage.release();
        return bitmap;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // Returns null for a null input. The input bitmap is left untouched.
        Bitmap output = null;
        if (bitmap != null) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), bitmap.getConfig());

            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);

            BitmapShader shader;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            paint.setShader(shader);
            final RectF rectF = new RectF(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final float roundPx = pixels;

            // The same radius is used on both axes. Outside the rounded corners the output keeps
            // the pixels it was created with.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        }
        return output;
    }
}
