/*
 * Shows a Camera preview on its own surface and turns touch gestures into focus changes. The
 * surface callbacks start, restart and stop the preview. mHasSurface lets a camera handed in later
 * through initCamera start at once if the surface already exists. A confirmed single tap, only
 * while unlocked, sets focus and metering areas around the point and flashes a mark in the focus
 * layout; a double tap toggles the lock through setAutoFocus. Parameter reads and writes
 * synchronize on the view so that read-modify-write steps don't interleave.
 */
package co.jp.welromex.vizopic.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.camera.runable.AutoWhiteBalanceRunnable;
import co.jp.welromex.vizopic.camera.runable.ExposureRunnable;
import co.jp.welromex.vizopic.util.log.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Camera preview. Runs the preview while its surface exists; a tap focuses on the touched point
 * (shown in the focus layout), a double tap locks or unlocks focus, exposure and white balance.
 */
public class RecCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = RecCameraPreview.class.getSimpleName();
    /**
     * Half the side of the tap area in camera area units, which span 2000 per axis, so the area is
     * 200 by 200: a tenth of each side of the preview.
     */
    private static final int FOCUS_AREA_HALF = 100;
    private static final int FOCUS_MARK_MS = 1000;

    /**
     * Told on the UI thread when focus is unlocked (true, autofocus runs) or locked (false).
     */
    public interface OnCameraPreviewListener {
        void onAutoFocus(boolean hasAutoFocus);
    }

    private Camera mCamera;
    private final SurfaceHolder mHolder;
    private boolean mHasSurface;
    /**
     * true means unlocked, so taps focus and exposure and white balance run freely; a double tap
     * flips it to false.
     */
    private boolean mAutoFocus = true;
    private RelativeLayout mLayoutFocus;
    private View mFocusMark;
    private OnCameraPreviewListener mListener;
    /**
     * Main-thread handler for the mark's timer, the lock runnables and the listener call, so these
     * run on the UI thread whatever thread called in.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector;

    private final Runnable mHideFocusMark = new Runnable() {
        @Override
        public void run() {
            if (mLayoutFocus != null && mFocusMark != null) {
                mLayoutFocus.removeView(mFocusMark);
            }
        }
    };

    public RecCameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mAutoFocus) {
                    focusAt(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setAutoFocus(!mAutoFocus);
                return true;
            }
        });
    }

    /**
     * With the surface already up the new camera's preview starts now; otherwise surfaceCreated
     * starts it.
     */
    public void initCamera(Camera camera) {
        mCamera = camera;
        if (mHasSurface) {
            startPreview();
        }
    }

    public void setLayoutFocus(RelativeLayout layoutFocus) {
        mLayoutFocus = layoutFocus;
    }

    public void setOnCameraPreviewListener(OnCameraPreviewListener listener) {
        mListener = listener;
    }

    public SurfaceHolder getRecHolder() {
        return mHolder;
    }

    /**
     * @return the camera's parameters, or null without a camera or when the camera refuses
     */
    public synchronized Camera.Parameters getParameters() {
        // Camera calls throw RuntimeException when the camera is busy or released; this wrapper
        // logs and returns null instead, so callers must check the result.
        if (mCamera == null) {
            return null;
        }
        try {
            return mCamera.getParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, "getParameters failed", e);
            return null;
        }
    }

    public synchronized void setParameters(Camera.Parameters parameters) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "setParameters failed", e);
        }
    }

    /**
     * true unlocks: exposure and white balance follow the scene and focus runs again. false locks:
     * focus once, then exposure and white balance are locked where they are.
     */
    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
        if (mCamera != null) {
            try {
                if (autoFocus) {
                    // Holding the lock across get and set keeps a change from another thread from
                    // being overwritten by this copy. Each lock is cleared only where the camera
                    // reports it supported.
                    synchronized (this) {
                        Camera.Parameters parameters = getParameters();
                        if (parameters != null) {
                            if (parameters.isAutoExposureLockSupported()) {
                                parameters.setAutoExposureLock(false);
                            }
                            if (parameters.isAutoWhiteBalanceLockSupported()) {
                                parameters.setAutoWhiteBalanceLock(false);
                            }
                            setParameters(parameters);
                        }
                    }
                    mCamera.cancelAutoFocus();
                } else {
                    // Locking focuses once first; exposure and white balance runnables are posted
                    // when that pass ends, whether or not it succeeded, so they act on the focused
                    // scene.
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            mHandler.post(new ExposureRunnable(RecCameraPreview.this));
                            mHandler.post(new AutoWhiteBalanceRunnable(RecCameraPreview.this));
                        }
                    });
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Focus change failed", e);
            }
        }
        // The listener reads mAutoFocus when the post runs, so after two quick toggles both calls
        // report the latest state.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAutoFocus(mAutoFocus);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Focuses and meters on the area around the touched point.
     */
    private void focusAt(float x, float y) {
        if (mCamera == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        showFocusMark(x, y);
        // Camera areas run from -1000 to 1000 over the preview.
        int centerX = (int) (x / getWidth() * 2000 - 1000);
        int centerY = (int) (y / getHeight() * 2000 - 1000);
        // Each edge is clamped, so near a border the area shrinks instead of leaving the range: a
        // tap at x 0 gives left -1000 and right -900.
        Rect area = new Rect(clamp(centerX - FOCUS_AREA_HALF), clamp(centerY - FOCUS_AREA_HALF),
                clamp(centerX + FOCUS_AREA_HALF), clamp(centerY + FOCUS_AREA_HALF));
        // A weight must lie between 1 and 1000; with a single area its size does not matter.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
        try {
            synchronized (this) {
                Camera.Parameters parameters = getParameters();
                if (parameters != null) {
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        parameters.setFocusAreas(areas);
                    }
                    if (parameters.getMaxNumMeteringAreas() > 0) {
                        parameters.setMeteringAreas(areas);
                    }
                    setParameters(parameters);
                }
            }
            // Cancelling first makes the new pass start from the new area; the null callback means
            // the result is not reported.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(null);
        } catch (RuntimeException e) {
            Log.e(TAG, "Tap focus failed", e);
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    private void showFocusMark(float x, float y) {
        if (mLayoutFocus == null) {
            return;
        }
        if (mFocusMark == null) {
            mFocusMark = new View(getContext());
            mFocusMark.setBackgroundResource(R.drawable.camera_focus_mark);
        }
        // Dropping the pending hide and the old mark before adding it lets a quick second tap move
        // the mark and restart its one-second timer, instead of adding the view twice.
        mHandler.removeCallbacks(mHideFocusMark);
        mLayoutFocus.removeView(mFocusMark);
        int size = getResources().getDimensionPixelSize(R.dimen.camera_focus_mark_size);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = (int) x - size / 2;
        params.topMargin = (int) y - size / 2;
        mLayoutFocus.addView(mFocusMark, params);
        mHandler.postDelayed(mHideFocusMark, FOCUS_MARK_MS);
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size change stops and restarts the preview on the surface; without a camera or surface
        // there is nothing to restart.
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopPreview failed", e);
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; this class never releases the camera.
        mHasSurface = false;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopPreview failed", e);
            }
        }
    }
}
