package co.jp.welromex.vizopic.filter;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Stand-in for GPUImage's off-screen renderer on the host JVM, which has no EGL: a render hands
 * back a copy of the source image and remembers the filter it was asked to draw. The device is
 * taken to support OpenGL ES 2. Use with {@code @Config(shadows = ShadowGPUImage.class)}.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    private static volatile GPUImageFilter lastFilter;
    private static volatile int renderCount;

    @RealObject
    private GPUImage realGPUImage;

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        lastFilter = ReflectionHelpers.getField(realGPUImage, "filter");
        renderCount++;
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }

    /** The filter of the latest render, or null when nothing was rendered since the reset. */
    public static GPUImageFilter getLastFilter() {
        return lastFilter;
    }

    public static int getRenderCount() {
        return renderCount;
    }

    @Resetter
    public static void reset() {
        lastFilter = null;
        renderCount = 0;
    }
}
