/*
 * Records the camera into an MP4 file with MediaRecorder. The setters collect the camera, its
 * info, the preview surface, the orientation, a duration limit and an info listener, and start
 * builds the recorder from them. On any failure, start tears down the recorder, locks the camera
 * again and rethrows. release stops the recording the same way, leaving the camera usable.
 * setCamera must come before start.
 */
package co.jp.welromex.vizopic.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Records the camera into an MP4 file (video only) with MediaRecorder.
 */
public class VideoRecorder {
    private static final String TAG = VideoRecorder.class.getSimpleName();
    /**
     * The frames are extracted at QHD, so the smallest video size covering it is recorded.
     */
    private static final int TARGET_WIDTH = VizoImageQuality.CameraResolution.QHD.getVideoFrameWidth();
    private static final int TARGET_HEIGHT = VizoImageQuality.CameraResolution.QHD.getVideoFrameHeight();
    /**
     * Bits per second, so 5 Mbit/s of H.264.
     */
    private static final int BIT_RATE = 5000000;

    private final File mOutputFile;
    private Camera mCamera;
    private Camera.CameraInfo mCameraInfo;
    private Surface mSurface;
    private int mOrientation;
    private long mMaxDuration;
    private MediaRecorder.OnInfoListener mOnInfoListener;
    private MediaRecorder mMediaRecorder;

    public VideoRecorder(File outputFile) {
        mOutputFile = outputFile;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    /**
     * @param cameraInfo facing and sensor orientation of the recording camera
     */
    public void setCameraInfo(Camera.CameraInfo cameraInfo) {
        mCameraInfo = cameraInfo;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * @param orientation device orientation, 0 portrait, 1 landscape
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * @param maxDuration in microseconds; 0 or less records without a limit
     */
    public void setMaxduration(long maxDuration) {
        mMaxDuration = maxDuration;
    }

    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void start() throws IOException {
        Camera.Size size = videoSize();
        // MediaRecorder can use the camera only once it is unlocked; releaseRecorder locks it
        // again.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: camera and source, then output format, then encoder
            // settings, file, prepare and start. A setter called out of order throws
            // IllegalStateException.
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoEncodingBitRate(BIT_RATE);
            mMediaRecorder.setVideoFrameRate(Config.FPS);
            // When no size could be chosen, the recorder keeps its default.
            if (size != null) {
                mMediaRecorder.setVideoSize(size.width, size.height);
            }
            mMediaRecorder.setOrientationHint(orientationHint());
            if (mMaxDuration > 0) {
                // Microseconds become milliseconds, so 10,000,000 gives 10,000 ms. On reaching the
                // limit the recorder reports through the info listener.
                mMediaRecorder.setMaxDuration((int) TimeUnit.MICROSECONDS.toMillis(mMaxDuration));
            }
            mMediaRecorder.setPreviewDisplay(mSurface);
            mMediaRecorder.setOutputFile(mOutputFile.getAbsolutePath());
            mMediaRecorder.setOnInfoListener(mOnInfoListener);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Tears down the half-built recorder and relocks the camera before the exception
            // reaches the caller.
            releaseRecorder();
            throw e;
        }
    }

    /**
     * Stops and releases the recorder; the camera can be used again afterwards.
     */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() throws and leaves no usable file
                Log.e(TAG, "Recorder stopped without data", e);
            }
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        // Nulling the field makes a later call skip the recorder part.
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera lock failed", e);
            }
        }
    }

    /**
     * Rotation that turns the recorded frames upright: portrait is the device at 0 degrees,
     * landscape at 90.
     */
    private int orientationHint() {
        int deviceDegrees = mOrientation == Config.ORIENTATION_LANDSCAPE ? 90 : 0;
        // Without camera info, a back camera with sensor at 90 is assumed.
        int sensor = mCameraInfo != null ? mCameraInfo.orientation : 90;
        // Back camera with sensor 90: portrait gives (90 - 0 + 360) % 360 = 90, landscape 0. A
        // front camera adds instead: sensor 270 gives 270 in portrait and (270 + 90) % 360 = 0 in
        // landscape.
        if (mCameraInfo != null && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (sensor + deviceDegrees) % 360;
        }
        return (sensor - deviceDegrees + 360) % 360;
    }

    /**
     * The smallest supported video (or preview) size covering QHD, else the largest one.
     */
    private Camera.Size videoSize() {
        // getSupportedVideoSizes returns null when video uses the preview sizes, hence the
        // fallback. If the parameters can't be read, or neither list exists, null leaves the size
        // unset.
        List<Camera.Size> sizes;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            sizes = parameters.getSupportedVideoSizes();
            if (sizes == null) {
                sizes = parameters.getSupportedPreviewSizes();
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            // Both sides must reach the target, so a wider but shorter size does not count. Among
            // covering sizes the fewest pixels wins; if none covers, the largest is used, and an
            // empty list gives null.
            if (size.width >= TARGET_WIDTH && size.height >= TARGET_HEIGHT
                    && (best == null || size.width * size.height < best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }
}
