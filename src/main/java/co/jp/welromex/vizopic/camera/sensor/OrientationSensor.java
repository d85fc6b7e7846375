/*
 * Reports the device heading as whole degrees from the deprecated orientation sensor, which is
 * registered at game rate between start() and stop().
 */
package co.jp.welromex.vizopic.camera.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
	
	//SensorManager
	private SensorManager mSensorManager;
	private OnOrientationListener onOrientationListener;

	public OrientationSensor(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);		
	}
	
	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	public void start() {

        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
	}
		
	public void stop() {		
		mSensorManager.unregisterListener(this);
	}

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Readings that arrive before a listener is set are dropped.
    if(onOrientationListener != null) {
			// values[0] is the azimuth in degrees, in the range 0 up to 360. Rounding can yield
			// 360, for example 359.6 becomes 360.
			onOrientationListener.onOrientationChanged(Math.round(event.values[0]));
		}	  
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    
  }
  
  
  public interface OnOrientationListener {
		void onOrientationChanged(int angle);
	}	

}
