/*
 * Forwards readings of the legacy orientation sensor, through the older SensorListener API, to the
 * single listener given at construction. start() registers at game rate and stop() unregisters;
 * between the two calls, each reading's value array goes to onAzimuthChanged unchanged.
 */
package co.jp.welromex.vizopic.camera.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class CompassSensor implements SensorListener
{
	private static final String TAG = ">>>CompassSensor";

	private OnSensorEventListener onSensorEventListener;
	private SensorManager sensorManager;
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];
	private Sensor gsensor;
	private Sensor msensor;
	private Sensor gyrosor;
	private float azimuth = 0f;

	public CompassSensor(Context context,
						 OnSensorEventListener onSensorEventListener)
	{
		this.onSensorEventListener = onSensorEventListener;

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void start()
	{
		sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop()
	{
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(int sensor, float[] values)
	{
		// The listener may be null, and readings are then dropped.
		if (onSensorEventListener != null)
		{
			// The whole array is passed, not just the azimuth, which is its first element.
			onSensorEventListener.onAzimuthChanged(values);
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy)
	{
	}

	public interface OnSensorEventListener
	{
		void onAzimuthChanged(float[] orientation);
	}

}
