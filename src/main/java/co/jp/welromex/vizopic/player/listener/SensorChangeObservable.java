package co.jp.welromex.vizopic.player.listener;

import android.database.Observable;

import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;

/**
 * Hands each orientation reading (azimuth, pitch, roll in radians) to every registered
 * thumbnail.
 */
public class SensorChangeObservable extends Observable<GyroscopeOrientation.OnSensorListener> {

    public void notifySensorChanged(float[] values) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onSensorChange(values);
            }
        }
    }
}
