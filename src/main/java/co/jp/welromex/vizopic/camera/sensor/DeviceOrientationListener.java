package co.jp.welromex.vizopic.camera.sensor;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Reduces the device angle to portrait (0) or landscape (1) and reports it when it changes; the
 * first reading after enable() is always reported. In landscape it also reports which side is
 * down when that changes: 0 turned left (top to the left), 1 turned right.
 */
public abstract class DeviceOrientationListener extends OrientationEventListener {
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;

    private int mOrientation = -1;
    private int mLeftRight = -1;

    public DeviceOrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void enable() {
        mOrientation = -1;
        mLeftRight = -1;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // 0 is upright; 90 the device turned right (clockwise), 270 turned left.
        boolean landscape = (degrees >= 45 && degrees < 135) || (degrees >= 225 && degrees < 315);
        int orientation = landscape ? LANDSCAPE : PORTRAIT;
        if (orientation != mOrientation) {
            mOrientation = orientation;
            onSimpleOrientationChanged(orientation);
        }
        if (landscape) {
            int leftRight = degrees < 180 ? 1 : 0;
            if (leftRight != mLeftRight) {
                mLeftRight = leftRight;
                onOrientationChangedLefRight(leftRight);
            }
        }
    }

    /**
     * @param orientation 0 portrait, 1 landscape
     */
    public abstract void onSimpleOrientationChanged(int orientation);

    /**
     * @param leftRight 0 turned left, 1 turned right
     */
    public abstract void onOrientationChangedLefRight(int leftRight);
}
