/*
 * Watches the default display through DisplayManager and passes each rotation change to a
 * RotationCallback in degrees. A change is reported only when the display's rotation value differs
 * from the last one seen. listen first calls stop to tear down any earlier registration, then
 * registers a fresh DisplayListener whose callbacks run on the main looper. stop unregisters that
 * listener and clears both fields, so it can be called repeatedly.
 */
package co.jp.welromex.vizopic.camera.sensor;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

/**
 * Tells a RotationCallback the display rotation, in degrees, each time it changes.
 */
public class RotationListener {
    private DisplayManager mDisplayManager;
    private DisplayManager.DisplayListener mDisplayListener;

    /**
     * Starts listening; a listen already running is stopped first.
     */
    public void listen(Context context, final RotationCallback callback) {
        stop();
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mDisplayListener = new DisplayManager.DisplayListener() {
            // Seeded with the rotation at listen time, so the current rotation is not reported
            // until it actually changes.
            private int mRotation = display.getRotation();

            @Override
            public void onDisplayChanged(int displayId) {
                // Changes to any other display are ignored.
                if (displayId != display.getDisplayId()) {
                    return;
                }
                int rotation = display.getRotation();
                if (rotation != mRotation) {
                    mRotation = rotation;
                    // Display rotation constants run from 0 to 3, so ROTATION_270 (value 3) is
                    // reported as 270.
                    callback.onRotationChanged(rotation * 90);
                }
            }

            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }
        };
        mDisplayManager.registerDisplayListener(mDisplayListener, new Handler(Looper.getMainLooper()));
    }

    public void stop() {
        if (mDisplayManager != null && mDisplayListener != null) {
            mDisplayManager.unregisterDisplayListener(mDisplayListener);
        }
        mDisplayListener = null;
        mDisplayManager = null;
    }
}
