package co.jp.welromex.vizopic.camera.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * A class that handles gravity update.
 * To use, simply call registerListener() or unregisterListener when appropriate.
 */
public class VizoAccelerometerGravityUpdate implements SensorEventListener{
    /**
     * Listener for gravity updates; it may be null and is called on every sensor event.
     */
    private OnSensorDataChanged onSensorDataChanged;
    private SensorManager sensorManager;
    /**
     * One shared instance is reused for every event, so a listener that keeps it will see later
     * values.
     */
    private Vector3 gravity = new Vector3();
    private List<Float>[] rollingAverage = new List[3];
    private static final int MAX_SAMPLE_SIZE = 5;

    public VizoAccelerometerGravityUpdate(SensorManager sensorManager,
                                          OnSensorDataChanged onSensorDataChanged) {
        this.sensorManager = sensorManager;
        this.onSensorDataChanged = onSensorDataChanged;
    }

    /**
     * Unregisters listener.
     */
    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    /**
     * If the sensor is available, registers a sensor event listener with the game refresh rate.
     */
    public void registerListener() {
        List<Sensor> sensorList =
                sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
        // Without a gravity sensor nothing is registered, so no callbacks ever arrive.
        if (sensorList.size() > 0) {
            sensorManager.registerListener(
                    this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                    SensorManager.SENSOR_DELAY_GAME
            );
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // Axes are remapped: sensor X becomes z, Y becomes x, and negated Z becomes y.
            gravity.z = event.values[0];
            gravity.x = event.values[1];
            gravity.y = -event.values[2];
        }
        // Called for any sensor event; for non-gravity events the last stored values are passed
        // again.
        onSensorDataChanged.onSensorDataChanged(gravity);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnSensorDataChanged {
        void onSensorDataChanged(Vector3 gravity);
    }

    private static class LowPassFilter {
        /*
        * alpha constant for LowPass filter
        * */
        private static final float ALPHA = 0.2f;

        // add input array from sensor to lowpass value and return a filtered array
        static float[] lowPass(float[] input, float[] lowpass) {
            // With no previous value the input array itself is returned, so later calls overwrite
            // the caller's input array in place.
            if (lowpass == null) {
                return input;
            }
            for (int i = 0; i < input.length; i++) {
                // Moves each value a fifth of the way toward the input. Example: previous 0, input
                // 10 gives 2.
                lowpass[i] = lowpass[i] + ALPHA * (input[i] - lowpass[i]);
            }
            return lowpass;
        }
    }

    /*
    * Add number to list and remove element at 0 if length reaches MAX_SAMPLE_SIZE
    * */
    public List<Float> roll(List<Float> floatArrayList, float newNumber) {
        // The oldest sample is dropped before adding, so a list starting at five or fewer items
        // stays at most MAX_SAMPLE_SIZE long.
        if (floatArrayList.size() == MAX_SAMPLE_SIZE) {
            floatArrayList.remove(0);
        }
        floatArrayList.add(newNumber);
        return floatArrayList;
    }

    /*
    * return average value in list
    * */
    public float averageList(List<Float> floatArrayList) {
        float sum = 0f;
        for (float e : floatArrayList) {
            sum += e;
        }
        // An empty list gives 0f/0f, which is NaN.
        return sum / floatArrayList.size();
    }

    public class Vector3 {
        public float x;
        public float y;
        public float z;
    }
}
