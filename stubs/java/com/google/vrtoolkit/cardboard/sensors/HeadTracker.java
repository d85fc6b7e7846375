/*
 * Stand-in for the Cardboard SDK's com.google.vrtoolkit.cardboard.sensors.HeadTracker (no registry serves it).
 * It hands on to SensorManager's rotation-vector sensor. getLastHeadView gives the 4x4 (row-major) rotation of
 * the latest reading seen from the first reading after startTracking or resetTracker, as a view matrix: the
 * inverse of the device's turn since then. Identity until a reading arrives.
 */
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HeadTracker implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final Sensor mRotationSensor;
    private final float[] mStartRotation = new float[16];
    private final float[] mLatestRotation = new float[16];
    private boolean mHasStart;
    private boolean mHasLatest;

    private HeadTracker(SensorManager sensorManager) {
        mSensorManager = sensorManager;
        mRotationSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public static HeadTracker createFromContext(Context context) {
        return new HeadTracker((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    public void startTracking() {
        resetTracker();
        if (mRotationSensor != null) {
            mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopTracking() {
        if (mRotationSensor != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /** The next reading becomes the new start. */
    public synchronized void resetTracker() {
        mHasStart = false;
        mHasLatest = false;
    }

    public synchronized void getLastHeadView(float[] headView, int offset) {
        for (int i = 0; i < 16; i++) {
            headView[offset + i] = i % 5 == 0 ? 1f : 0f;
        }
        if (!mHasLatest) {
            return;
        }
        // headView = latest^T * start (3x3 rotation part, row-major).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                float sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += mLatestRotation[k * 4 + row] * mStartRotation[k * 4 + col];
                }
                headView[offset + row * 4 + col] = sum;
            }
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mLatestRotation, event.values);
        if (!mHasStart) {
            System.arraycopy(mLatestRotation, 0, mStartRotation, 0, 16);
            mHasStart = true;
        }
        mHasLatest = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
