package co.jp.welromex.vizopic.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import co.jp.welromex.vizopic.player.view.base.scale.VizoGestureScaleListener;
import co.jp.welromex.vizopic.player.view.base.scroll.VizoGestureScroller;
import co.jp.welromex.vizopic.util.log.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the player's current frame on its GLSurfaceView (GLES 2), fitted inside the view,
 * scaled by the pinch zoom and shifted to the centre of the gesture viewport, so a zoomed frame
 * can be panned with two fingers. It installs itself as the view's renderer and draws when a
 * frame or the zoom changes.
 */
public class VizoEffectViewRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "VizoEffectViewRenderer";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform mat4 uMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMatrix * aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    // Triangle strip over the whole clip space; the bitmap's top row maps to the top.
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView mView;
    private final VizoGestureScroller mGestureScroller;
    private final VizoGestureScaleListener mGestureScaleListener;
    private final FloatBuffer mQuadBuffer = asBuffer(QUAD);
    private final FloatBuffer mTextureBuffer = asBuffer(TEXTURE);
    private final float[] mMatrix = new float[16];

    private int mProgram;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mMatrixHandle;
    private int mTextureId;
    private int mViewWidth;
    private int mViewHeight;

    // Guarded by this: the frame waiting for upload and the frame on screen.
    private Bitmap mPendingBitmap;
    private boolean mPendingRecycle;
    private Bitmap mShownBitmap;
    private boolean mShownRecycle;
    private int mImageWidth;
    private int mImageHeight;

    private volatile float mZoom = 1f;
    private volatile boolean mZoomLocked;

    public VizoEffectViewRenderer(Context context, GLSurfaceView view, VizoGestureScroller gestureScroller,
                                  VizoGestureScaleListener gestureScaleListener) {
        mView = view;
        mGestureScroller = gestureScroller;
        mGestureScaleListener = gestureScaleListener;
        view.setEGLContextClientVersion(2);
        // The base view asks for a translucent surface, so the config needs alpha.
        view.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Shows bitmap from the next frame on; may be called from any thread. With recycle true the
     * renderer recycles the bitmap once another one replaces it.
     */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        synchronized (this) {
            if (mPendingBitmap != null && mPendingRecycle && mPendingBitmap != bitmap) {
                mPendingBitmap.recycle();
            }
            mPendingBitmap = bitmap;
            mPendingRecycle = recycle;
        }
        mView.requestRender();
    }

    /**
     * Zoom factor, 1 (fit) to 3; ignored while the zoom is locked.
     */
    public void zoom(float factor) {
        if (!mZoomLocked) {
            mZoom = Math.max(1f, factor);
        }
    }

    /**
     * Back to the fitted frame, and pinches no longer zoom.
     */
    public void lockZoom() {
        mZoomLocked = true;
        mZoom = 1f;
        mView.requestRender();
    }

    public void unlockZoom() {
        mZoomLocked = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = createProgram();
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMatrix");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        synchronized (this) {
            // A new context has lost the old texture: upload the shown frame again.
            if (mPendingBitmap == null && mShownBitmap != null && !mShownBitmap.isRecycled()) {
                mPendingBitmap = mShownBitmap;
                mPendingRecycle = mShownRecycle;
                mShownBitmap = null;
            }
            mImageWidth = 0;
            mImageHeight = 0;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
        mViewWidth = width;
        mViewHeight = height;
        // The gestures map pixels into the viewport through the content bounds, which follow the
        // surface size. The scroller reports its new bounds to the view, which copies them into
        // the scale listener, so that listener gets its -1..1 viewport back afterwards.
        mView.post(new Runnable() {
            @Override
            public void run() {
                mGestureScroller.setContentViewBounds(width, height);
                mGestureScaleListener.setContentViewBounds(width, height);
                mGestureScaleListener.setCurrentViewport(new RectF(-1f, -1f, 1f, 1f));
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        uploadPendingBitmap();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mImageWidth <= 0 || mImageHeight <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }
        updateMatrix();
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mQuadBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
    }

    private void uploadPendingBitmap() {
        synchronized (this) {
            if (mPendingBitmap == null) {
                return;
            }
            if (!mPendingBitmap.isRecycled()) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mPendingBitmap, 0);
                mImageWidth = mPendingBitmap.getWidth();
                mImageHeight = mPendingBitmap.getHeight();
            }
            if (mShownBitmap != null && mShownBitmap != mPendingBitmap && mShownRecycle) {
                mShownBitmap.recycle();
            }
            mShownBitmap = mPendingBitmap;
            mShownRecycle = mPendingRecycle;
            mPendingBitmap = null;
        }
    }

    /**
     * Fit inside the view, times the zoom, moved so that the viewport's centre comes to the
     * middle of the view; the shift stops where an edge of the zoomed frame would come in.
     */
    private void updateMatrix() {
        float viewAspect = (float) mViewWidth / mViewHeight;
        float imageAspect = (float) mImageWidth / mImageHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        if (imageAspect > viewAspect) {
            scaleY = viewAspect / imageAspect;
        } else {
            scaleX = imageAspect / viewAspect;
        }
        float zoom = mZoomLocked ? 1f : mZoom;
        float translateX = 0f;
        float translateY = 0f;
        if (zoom > 1f) {
            RectF viewport = mGestureScroller.getCurrentViewport();
            float limit = 1f - 1f / zoom;
            float centerX = Math.max(-limit, Math.min(limit, viewport.centerX()));
            float centerY = Math.max(-limit, Math.min(limit, viewport.centerY()));
            translateX = -centerX * zoom * scaleX;
            translateY = -centerY * zoom * scaleY;
        }
        for (int i = 0; i < 16; i++) {
            mMatrix[i] = 0f;
        }
        mMatrix[0] = scaleX * zoom;
        mMatrix[5] = scaleY * zoom;
        mMatrix[10] = 1f;
        mMatrix[12] = translateX;
        mMatrix[13] = translateY;
        mMatrix[15] = 1f;
    }

    private static int createProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer asBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
