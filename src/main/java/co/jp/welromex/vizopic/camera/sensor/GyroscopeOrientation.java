package co.jp.welromex.vizopic.camera.sensor;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * Orientation from the gyroscope alone: the angular rates are integrated into a rotation
 * matrix, which starts from the accelerometer/magnetometer orientation when one is known and
 * from the identity otherwise. getOrientation gives azimuth, pitch and roll in radians.
 */
public class GyroscopeOrientation extends Orientation {

    private final float[] rmGyroscope = new float[9];
    private final float[] rmDelta = new float[9];
    private final float[] rmResult = new float[9];
    private final float[] vDeltaRotation = new float[4];
    private final float[] vOrientationGyroscope = new float[3];
    private boolean isInitialized;

    public GyroscopeOrientation(Context context) {
        super(context);
        reset();
    }

    /**
     * Returns a copy, so a reader never sees a half-written reading.
     */
    @Override
    public synchronized float[] getOrientation() {
        return vOrientationGyroscope.clone();
    }

    /**
     * The integration has no filter to tune, so the coefficient is not used.
     */
    @Override
    public void setFilterCoefficient(float coeff) {
    }

    /**
     * Stops the sensors and forgets the integrated rotation. onResume starts again from scratch.
     */
    public void release() {
        onPause();
        reset();
    }

    @Override
    public synchronized void reset() {
        isInitialized = false;
        setIdentity(rmGyroscope);
        vOrientationGyroscope[0] = 0f;
        vOrientationGyroscope[1] = 0f;
        vOrientationGyroscope[2] = 0f;
        timeStampGyroscope = 0;
        timeStampGyroscopeOld = 0;
    }

    @Override
    protected synchronized void onGyroscopeChanged() {
        if (!isInitialized) {
            // The first event only fixes the start: the last accelerometer/magnetometer
            // orientation if there is one, else the identity.
            if (isOrientationValidAccelMag) {
                System.arraycopy(rmOrientationAccelMag, 0, rmGyroscope, 0, 9);
            }
            isInitialized = true;
            timeStampGyroscopeOld = timeStampGyroscope;
            SensorManager.getOrientation(rmGyroscope, vOrientationGyroscope);
            return;
        }
        dT = (timeStampGyroscope - timeStampGyroscopeOld) * NS2S;
        timeStampGyroscopeOld = timeStampGyroscope;
        if (dT <= 0) {
            return;
        }
        float x = vGyroscope[0];
        float y = vGyroscope[1];
        float z = vGyroscope[2];
        float rate = (float) Math.sqrt(x * x + y * y + z * z);
        if (rate > EPSILON) {
            x /= rate;
            y /= rate;
            z /= rate;
        }
        // Rotation of rate * dT radians about the normalised axis, as a unit quaternion.
        float halfAngle = rate * dT / 2f;
        float sin = (float) Math.sin(halfAngle);
        vDeltaRotation[0] = sin * x;
        vDeltaRotation[1] = sin * y;
        vDeltaRotation[2] = sin * z;
        vDeltaRotation[3] = (float) Math.cos(halfAngle);
        SensorManager.getRotationMatrixFromVector(rmDelta, vDeltaRotation);
        multiply(rmGyroscope, rmDelta, rmResult);
        System.arraycopy(rmResult, 0, rmGyroscope, 0, 9);
        SensorManager.getOrientation(rmGyroscope, vOrientationGyroscope);
    }

    private static void setIdentity(float[] m) {
        for (int i = 0; i < 9; i++) {
            m[i] = (i % 4 == 0) ? 1f : 0f;
        }
    }

    /**
     * out = a * b for row-major 3x3 matrices.
     */
    private static void multiply(float[] a, float[] b, float[] out) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                out[row * 3 + col] = a[row * 3] * b[col]
                        + a[row * 3 + 1] * b[3 + col]
                        + a[row * 3 + 2] * b[6 + col];
            }
        }
    }

    public interface OnSensorListener {
        void onSensorChange(float[] values);
    }
}
