/*
 * Locks auto exposure the same way: under the preview's monitor it reads the camera parameters,
 * sets the lock and writes them back, and it does nothing when no parameters are returned.
 */
package co.jp.welromex.vizopic.camera.runable;

import android.hardware.Camera;

import co.jp.welromex.vizopic.camera.RecCameraPreview;

public class ExposureRunnable implements Runnable {
    private final RecCameraPreview recCameraPreview;

    public ExposureRunnable(RecCameraPreview recCameraPreview) {
        this.recCameraPreview = recCameraPreview;
    }

    @Override
    public void run() {
        synchronized (recCameraPreview) {
            Camera.Parameters parameters = recCameraPreview.getParameters();
            if (parameters != null) {
                parameters.setAutoExposureLock(true);
                recCameraPreview.setParameters(parameters);
            }
        }
    }

}
