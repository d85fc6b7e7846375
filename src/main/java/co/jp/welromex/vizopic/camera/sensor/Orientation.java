/*
 * Base for orientation estimators that listen to the accelerometer, magnetometer and gyroscope and
 * keep the latest readings in shared protected arrays for subclasses. Each accelerometer reading
 * recomputes an absolute orientation from gravity and the magnetic field. Each gyroscope reading
 * records its timestamp and hands control to the subclass's onGyroscopeChanged. Magnetometer
 * readings are only stored and take effect at the next accelerometer reading. onResume() starts
 * delivery and onPause() stops it.
 */
package co.jp.welromex.vizopic.camera.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public abstract class Orientation implements OrientationInterface,
        SensorEventListener {

    @SuppressWarnings("unused")
    // Logging TAG
    private static final String tag = "Orientation";

    protected static final float EPSILON = 1.0E-9f;

    /**
     * Factor that converts nanosecond event timestamps to seconds.
     */
    protected static final float NS2S = 1.0E-9f;
    // timestep (dt)
    protected float dT = 0.0f;
    protected boolean isOrientationValidAccelMag = false;

    // SensorManager
    protected SensorManager sensorManager;

    /**
     * Off by default; subclasses can enable it so that every sensor vector passes through its mean
     * filter before it is stored.
     */
    protected boolean meanFilterSmoothingEnabled = false;
    /**
     * Read only once, by initFilters() during construction, so changing it later does not affect
     * the existing filters.
     */
    protected float meanFilterTimeConstant = 0.2f;
    private MeanFilterSmoothing meanFilterAcceleration;
    private MeanFilterSmoothing meanFilterMagnetic;
    private MeanFilterSmoothing meanFilterGyroscope;

    // orientation
    protected float[] rmOrientationAccelMag = new float[9];

    protected long timeStampGyroscope = 0;
    protected long timeStampGyroscopeOld = 0;

    // values from sensor event
    protected float[] vAcceleration = new float[3];

    protected float[] vGyroscope = new float[3]; // x, y, z

    protected float[] vMagnetic = new float[3];

    // orientation from accelerometer and magnetic field, in rad
    protected float[] vOrientationAccelMag = new float[3];

    private boolean calibratedGyroscopeEnabled = true;

    private Context context;

    public Orientation(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);
        initFilters();
    }

    // Unregisters the sensor listeners
    public void onPause() {
        sensorManager.unregisterListener(this);
    }

    // Registers the sensor listeners
    public void onResume() {

        // The sensor Accelerometer
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

        // The sensor Magnetic Field
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(
                Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

        // The uncalibrated gyroscope is used only when this flag is false, and only on API 18 or
        // later; otherwise that branch registers no gyroscope.
        if (calibratedGyroscopeEnabled) {
            // The sensor Calibrated Gyroscope
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(
                    Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        } else {
            // The sensor Uncalibrated Gyroscope
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(
                                Sensor.TYPE_GYROSCOPE_UNCALIBRATED),
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // Copies exactly three values, the length of the gyroscope array. With smoothing on,
            // the array is then replaced by the filter's new means array, which later copies write
            // into.
            System.arraycopy(event.values, 0, vAcceleration, 0,
                    vGyroscope.length);

            if (meanFilterSmoothingEnabled) {
                vAcceleration = meanFilterAcceleration.addSamples(
                        vAcceleration);
            }

            // Only accelerometer readings trigger this, so the orientation updates at the
            // accelerometer rate using the last stored magnetic vector.
            calculateOrientationAccelMag();
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            System.arraycopy(event.values, 0, vMagnetic, 0, vGyroscope.length);

            if (meanFilterSmoothingEnabled) {
                vMagnetic = meanFilterMagnetic.addSamples(vMagnetic);
            }

        }

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            System.arraycopy(event.values, 0, vGyroscope, 0, vGyroscope.length);

            if (meanFilterSmoothingEnabled) {
                vGyroscope = meanFilterGyroscope.addSamples(vGyroscope);
            }

            // Recorded before the callback, so onGyroscopeChanged sees this reading's time.
            timeStampGyroscope = event.timestamp;

            onGyroscopeChanged();

        }

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {

            System.arraycopy(event.values, 0, vGyroscope, 0, vGyroscope.length);

            if (meanFilterSmoothingEnabled) {
                vGyroscope = meanFilterGyroscope.addSamples(vGyroscope);
            }

            timeStampGyroscope = event.timestamp;

            onGyroscopeChanged();

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    protected void calculateOrientationAccelMag() {
        // to check if we get a new ACCELEROMETER and MAGNETOMETER
        if (SensorManager.getRotationMatrix(rmOrientationAccelMag, null,
                vAcceleration, vMagnetic)) {

            // Writes azimuth, pitch and roll in radians.
            SensorManager.getOrientation(rmOrientationAccelMag,
                    vOrientationAccelMag);

            isOrientationValidAccelMag = true;
        }
    }


    private void initFilters() {
        meanFilterAcceleration = new MeanFilterSmoothing();
        meanFilterAcceleration.setTimeConstant(meanFilterTimeConstant);

        meanFilterMagnetic = new MeanFilterSmoothing();
        meanFilterMagnetic.setTimeConstant(meanFilterTimeConstant);

        meanFilterGyroscope = new MeanFilterSmoothing();
        meanFilterGyroscope.setTimeConstant(meanFilterTimeConstant);
    }

    protected abstract void onGyroscopeChanged();

    public abstract void reset();
}
