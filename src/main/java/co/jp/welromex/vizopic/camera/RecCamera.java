/*
 * Runs one Android camera through a panorama-style video capture. The constructor opens the back
 * camera on its own looper thread, builds the preview, and starts the compass and
 * device-orientation listeners. startCapture starts a video recording, a 100 ms timer that reports
 * elapsed time through a handler, and a sensor task that reads the head tracker; each reading
 * becomes an angle that is stored with its time for frame extraction and reported as progress. A
 * capture ends through stopCapture, through the sensor path reaching maxDuration, or through the
 * recorder's max-duration info; each of these leads to extractVideo, and its completion saves
 * player info and database rows and deletes the video file. createCamera must succeed before a
 * capture, and mIsCapturing decides which teardown steps run.
 */
package co.jp.welromex.vizopic.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.camera.sensor.CompassSensor;
import co.jp.welromex.vizopic.camera.sensor.DeviceOrientationListener;
import co.jp.welromex.vizopic.camera.sensor.OrientationSensor;
import co.jp.welromex.vizopic.camera.sensor.RotationCallback;
import co.jp.welromex.vizopic.camera.sensor.RotationListener;
import co.jp.welromex.vizopic.camera.sensor.SensorTasker;
import co.jp.welromex.vizopic.extract.ExtractFactory;
import co.jp.welromex.vizopic.extract.FrameTimestamp;
import co.jp.welromex.vizopic.extract.TimeStampInformation;
import co.jp.welromex.vizopic.extract.VideoExtractor;
import co.jp.welromex.vizopic.filter.utils.VizoParams;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.log.Log;
import co.jp.welromex.vizopic.view.pano.VizoPanoView;

import com.google.android.gms.maps.model.LatLng;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Support for Camera and Sensor
 */
public class RecCamera implements MediaRecorder.OnInfoListener,
        SensorTasker.TaskCallback, VideoExtractor.ExtractorCallback, CompassSensor.OnSensorEventListener, OrientationSensor.OnOrientationListener {

    /**
     * The delay in milliseconds between a rotation callback and the rerun of getDisplayRotation.
     */
    private static final int ROTATION_LISTENER_DELAY_MS = 250;
    private static final String TAG = ">>> " + RecCamera.class.getSimpleName();
    /**
     * processSensorData compares against this threshold. It is a float literal widened to double,
     * so its value is the float's nearest approximation.
     */
    private static final double EPSILON = 0.0000001f;

    /**
     * Created on the constructor's thread, so runnables posted to it run on that thread's looper.
     */
    private Handler stateHandler;
    private RelativeLayout mLayoutFocus;
    private Context mContext;
    private RotationListener rotationListener;
    private StorageManager mStorageManager;
    private SensorTasker mTasker;
    private HeadTracker mHeadTracker;
    private DeviceOrientationListener mOrientationListener;
    private File mImageFile;
    private ImageFolder mImageFolder;
    private PlayerInfo mPlayerInfo;
    private ExtractFactory mExtractFactory;
    private CameraCallback mCallbackListener;
    private VideoRecorder mVideoRecorder;

    private VideoExtractor.ExtractType mExtractType;
    /**
     * Holds up to 1800 integer angles per capture. initArrayLeftToRight fills it with -1 so that
     * the scans can detect the end of the written data.
     */
    private int[] leftToRight;
    /**
     * 1: right to left
     * 0: left to right
     */
    private int movingLeftToRight = 0;
    /**
     * Cleared on each reset. longestForward builds its result in a local list of the same name,
     * not in this set.
     */
    private Set<Integer> leftToRightTemp = new HashSet<>();
    private boolean turnAround = false;
    /**
     * Opens the camera and then runs a looper until destroyCamera quits it.
     */
    private Thread mCameraThread;

    /**
     * Gathers an angle and a microsecond timestamp for each accepted sensor sample and is handed
     * to the extractor.
     */
    private FrameTimestamp mFrameTimestamp;
    /**
     * The last angle computed during capture. It is rounded up into both PlayerInfo and
     * ImageFolder.
     */
    private double mRecordedAngle;
    private int mCount;
    /**
     * Microseconds from startSystemTime to the current sensor sample. It is compared with
     * maxDuration to end the capture.
     */
    private long timeSave;
    private long startSystemTime;
    /**
     * The whole-degree part of the last reported angle, so onPanoProgress fires only when that
     * part changes.
     */
    private int oldAngle;
    /**
     * display orientation set when the camera was opened
     */
    private int openedOrientation = -1;

    /**
     * device orientation, updated while not recording
     */
    private volatile int mOrientation;

    /**
     * check recording
     */
    private boolean mIsCapturing;

    /**
     * current camera
     */
    private Camera mCamera;
    /**
     * Holds the facing constants, which are used directly as camera ids for open and
     * getCameraInfo.
     */
    private int mCurrentCameraId;
    /**
     * Platform info for the open camera, which getDisplayRotation reads and the recorder receives.
     * It is separate from mCameraInfo.
     */
    private Camera.CameraInfo cameraInfo;
    private RecCameraPreview mCameraPreview;
    private Looper mCameraLooper;
    /**
     * The app-level info passed to startCapture, stamped with the current camera id. It goes to
     * the extractor and to the saved ImageFolder.
     */
    private CameraInfo mCameraInfo;
    /**
     * The capture limit in microseconds, derived from the extractor's maximum length in seconds.
     */
    private long maxDuration;

    /**
     * Filled once, on the first sensor task. processSensorData does no angle work while it is
     * null.
     */
    private float[] mStartHeadView;
    /**
     * A reused 4x4 matrix buffer that the head tracker fills on every task.
     */
    private float[] currentHeadView = new float[16];
    private double previousAngle;
    /**
     * Blocks a repeated write into leftToRight. At the end of each sample it is overwritten with
     * the raw roll in degrees.
     */
    private double preDegrees;
    private int leftToRightCount;
    private DBManager mDbManager;
    /**
     * Microseconds elapsed since startTimeCount, as of the latest timer tick.
     */
    private long preTimeCount;
    private Timer mTimer;
    private long startTimeCount;
    private boolean isStop;
    /**
     * gps
     */
    private Location mLocation;
    private CompassSensor mCompassSensor;
    private OrientationSensor orientationSensor;

    @SuppressLint("HandlerLeak")
    private Handler updateTimeRecorder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // For example, 2,500,000 µs elapsed becomes 2 seconds after truncation, and that
                // value goes to onTimer both formatted and raw.
                preTimeCount = (long)msg.obj - startTimeCount;
                int duration = (int) TimeUnit.MICROSECONDS.toSeconds(preTimeCount);
                if (mCallbackListener != null) {
                    mCallbackListener.onTimer(Utils.getTimeFormat(duration), duration);
                }
            }
        }
    };

    private RotationCallback rotationCallback = new RotationCallback() {
        @Override
        public void onRotationChanged(int rotation) {
            // The rotation is not handled inside the callback. It is posted 250 ms later on
            // stateHandler.
            stateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rotationChanged();
                }
            }, ROTATION_LISTENER_DELAY_MS);
        }
    };

    /**
     * Cardboard camera constructor with necessary params
     *
     * @param context     context
     * @param layoutFocus layout focus
     * @param callback    callback cardboard
     */
    public RecCamera(Context context, RelativeLayout layoutFocus, CameraCallback callback) {
        // onStartCamera is sent before any setup and onStartFinishCamera after all of it, so the
        // listener brackets the whole constructor.
        mCallbackListener = callback;
        if (mCallbackListener != null) {
            mCallbackListener.onStartCamera();
        }
        mLayoutFocus = layoutFocus;
        mDbManager = new DBManager();
        mContext = context;
        // Sets a static context on VizoParams, which all of its users share.
        VizoParams.context = mContext;
        stateHandler = new Handler();
        rotationListener = new RotationListener();
        mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        createCamera(mCurrentCameraId);
        // These objects are created only if the camera opened. After a failed open they stay null,
        // so the capture methods need a successful open first.
        if (mCamera != null) {
            mHeadTracker = HeadTracker.createFromContext(mContext);
            mStorageManager = StorageManager.create(mContext);
            mTasker = new SensorTasker();
            mCompassSensor = new CompassSensor(mContext, this);
            mCompassSensor.start();
        }
        // mOrientation changes only while not recording. The recorder and the saved PlayerInfo
        // therefore see the orientation that held when the capture began.
        mOrientationListener = new DeviceOrientationListener(context) {
            @Override
            public void onSimpleOrientationChanged(int newOrientation) {
                if (!isRecording()) {
                    if (newOrientation == mOrientation) {
                        return;
                    }
                    mOrientation = newOrientation;
                }
            }

            @Override
            public void onOrientationChangedLefRight(int leftToRight) {
            }
        };
        mOrientationListener.enable();
        orientationSensor = new OrientationSensor(mContext);
        orientationSensor.setOnOrientationListener(this);
        mExtractFactory = new ExtractFactory();
        // Writes stop once all 1800 slots are used, no matter how long the capture runs.
        leftToRight = new int[1800];
        // For example, a maximum length of 30 seconds gives 30,000,000 µs.
        maxDuration = TimeUnit.SECONDS.toMicros(mExtractFactory.getExtractFrameInfo().getMaxLength());
        if (mCallbackListener != null) {
            mCallbackListener.onStartFinishCamera();
        }
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public boolean isReady() {
        // True only after createCamera has produced both the camera and its preview. Teardown
        // through destroyCamera or release clears this.
        return mCamera != null && mCameraPreview != null;
    }

    public SurfaceView getPreviewSurface() {
        return mCameraPreview;
    }

    /**
     * handler orientation changed
     */
    private void rotationChanged() {
        getDisplayRotation();
    }


    /**
     * Check if has flash or not
     *
     * @return true if has flash
     */
    public boolean hasFlash() {
        if (mCamera == null) {
            return false;
        }

        // A null flash mode from the parameters is taken to mean there is no flash.
        Camera.Parameters params = mCamera.getParameters();

        if (params.getFlashMode() == null) {
            return false;
        }

        List supportedFlashModes = params.getSupportedFlashModes();
        // True only when there is at least one mode and the list is not just "off". For example,
        // ["off"] gives false and ["off","torch"] gives true.
        return !(supportedFlashModes == null || supportedFlashModes.isEmpty()) && (
                supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }

    /**
     * Set flash is on/off
     *
     * @param flag true is on
     */
    public void switchFlash(boolean flag) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            if (flag && params.getFlashMode() != null) {
                // Torch mode keeps the light on continuously, which video needs, unlike a per-shot
                // flash mode.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            mCamera.setParameters(params);
        }
    }

    /**
     * Check if has front camera or not
     *
     * @return true if has
     */
    public boolean hasFrontCamera() {
        // Counts all cameras, not their facing, so any device with two or more cameras passes.
        return cameraCount() > 1;
    }


    /**
     * switch front/back camera
     */
    public void switchCamera() throws RuntimeException, IOException {
        if (cameraCount() == 1) {
            // IllegalStateException is a RuntimeException, so it fits the declared throws clause.
            throw new IllegalStateException("This Phone only has one camera!");
        }
        mCurrentCameraId = mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The old camera is released and its looper thread quit before the other one is opened,
        // because a camera can be opened only once.
        destroyCamera();
        createCamera(mCurrentCameraId);
    }

    /**
     * check recording or not
     *
     * @return true if recording
     */
    public boolean isRecording() {
        return mIsCapturing;
    }


    /**
     * start capturing
     *
     * @param type type of type
     * @throws IOException throw exception if IO not working yet
     */
    public void startCapture(VideoExtractor.ExtractType type, CameraInfo cameraInfo) throws IOException {
        if (type == VideoExtractor.ExtractType.OBJECT) {
            mCameraPreview.setAutoFocus(true);
        }
        mFrameTimestamp = new FrameTimestamp();
        // scheduleTimer sets startSystemTime, which processSensorData subtracts. It must therefore
        // run before the sensor task starts below.
        scheduleTimer();
        cameraInfo.setCameraId(mCurrentCameraId);
        mCameraInfo = cameraInfo;
        // Clears the angle buffer so that samples from a previous capture are not scanned again.
        initArrayLeftToRight();
        orientationSensor.start();
        mExtractType = type;
        mOrientationListener.enable();
        isStop = true;
        Log.d("RecCamera", "Start capture");
        // If createImage returns null, mIsCapturing stays false and no recorder or sensor task
        // starts, but the timer and orientation sensor above have already started.
        mImageFile = mStorageManager.createImage();

        if (mImageFile != null) {
            mIsCapturing = true;
            mVideoRecorder = new VideoRecorder(mImageFile);
            mVideoRecorder.setCamera(mCamera);
            // Passes the platform CameraInfo of the open camera, not the app-level cameraInfo
            // parameter.
            mVideoRecorder.setCameraInfo(this.cameraInfo);
            mVideoRecorder.setSurface(mCameraPreview.getRecHolder().getSurface());
            // Uses the orientation frozen by the orientation listener while not recording.
            mVideoRecorder.setOrientation(mOrientation);
            mVideoRecorder.setMaxduration(maxDuration);
            mVideoRecorder.setOnInfoListener(this);
            mVideoRecorder.start();
            mHeadTracker.startTracking();
            mTasker.start(this, 10);
        }
    }

    public void stopAutoFocus() {
        if (mCameraPreview != null) {
            mCameraPreview.setAutoFocus(true);
        }
    }

    /**
     * stop recording
     */
    public void stopCapture() {
        // Sensors stop and the recorder is released before extractVideo reads the recorded file.
        mCameraPreview.setAutoFocus(true);
        stopAllSensor();
        if (mCallbackListener != null) {
            mCallbackListener.onFinishRecording();
        }
        extractVideo();
    }


    /**
     * open camera
     *
     * @param cameraId back/front camera
     */
    private void openCamera(final int cameraId) throws RuntimeException {
        // The semaphore starts with zero permits, so the caller blocks until the camera thread has
        // tried to open the camera. After a failure, mCamera stays null.
        final Semaphore lock = new Semaphore(0);
        final RuntimeException[] exception = new RuntimeException[1];
        mCameraThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mCameraLooper = Looper.myLooper();
                try {
                    // Opening on this looper thread means the camera's callbacks are delivered to
                    // this thread's looper, not to the caller's.
                    mCamera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                    exception[0] = e;
                    e.printStackTrace();
                } finally {
                    lock.release();
                    // The looper runs in finally, so the thread stays alive even after a failed
                    // open until destroyCamera quits it.
                    Looper.loop();
                }
            }
        });
        mCameraThread.start();
        // Uninterruptible, so an interrupt cannot end the wait before the open attempt finishes.
        lock.acquireUninterruptibly();
    }


    /**
     * create camera
     *
     * @param cameraId back/front camera
     */
    private void createCamera(final int cameraId) {
        // Any failure is logged and leads to destroyCamera. That does nothing when mCamera is
        // null, so a failed open simply leaves isReady false.
        try {
            openCamera(cameraId);
            // A rotation listener is registered each time a camera is created, including after
            // switchCamera.
            rotationListener.listen(mContext, rotationCallback);
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            mCameraPreview = new RecCameraPreview(mContext, mCamera);
            mCameraPreview.initCamera(mCamera);
            mCameraPreview.setLayoutFocus(mLayoutFocus);
            mCameraPreview.setOnCameraPreviewListener(new RecCameraPreview.OnCameraPreviewListener() {
                @Override
                public void onAutoFocus(boolean hasAutoFocus) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onAutoFocusLockChange(hasAutoFocus);
                    }
                }
            });
            // This must come after getCameraInfo above, because getDisplayRotation reads
            // this.cameraInfo.
            openedOrientation = getDisplayRotation();
            mCamera.setDisplayOrientation(openedOrientation);
            try {
                Camera.Parameters params = mCamera.getParameters();
                params.setRecordingHint(true);
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    List<String> focusModes = params.getSupportedFocusModes();
                    if (focusModes != null) {
                        // Only the back camera gets a focus mode, and it is the first one the
                        // driver lists.
                        params.setFocusMode(focusModes.get(0));
                    }
                }
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
            } catch (Exception e) {
                // If setting the parameters fails, the camera is torn down instead of being left
                // half-configured.
                destroyCamera();
                Log.d("RecCamera", "Auto focus has not been supported");
            }
        } catch (Exception e) {
            e.printStackTrace();
            destroyCamera();
            Log.d("RecCamera", "Failed to open camera");
        }
    }

    /**
     * process sensor
     *
     * @param headView view
     */
    private void processSensorData(float[] headView) {
        float[] angles = new float[3];
        // Computed even when no head view is available, so the max-duration check below still
        // applies.
        timeSave = TimeUnit.NANOSECONDS.toMicros(System.nanoTime()) - startSystemTime;
        if (headView != null && mStartHeadView != null) {
            SensorManager.getOrientation(headView, angles);
            // angles[2] is the roll in radians, so degrees lies in -180..180. The remainder by 360
            // therefore equals degrees itself.
            double degrees = Math.toDegrees(angles[2]);
            double factor = degrees % 360;
            double angle;
            if (degrees >= 0) {
                // For a non-negative roll the angle is twice the roll. For example, 30° gives 60.
                angle = degrees + factor;
                if (angle > 10) {
                    mCallbackListener.onDirectionChanged(VizoPanoView.DIRECTION_RIGHT);
                    movingLeftToRight = 0;
                }
            } else {
                // For a negative roll the angle is twice the roll plus 360. For example, -30°
                // gives 300. Angles above 10 set the direction and movingLeftToRight.
                degrees = degrees + (factor + 360);
                angle = degrees;
                if (angle > 10) {
                    mCallbackListener.onDirectionChanged(VizoPanoView.DIRECTION_LEFT);
                    movingLeftToRight = 1;
                }
            }

            // A sample is accepted unless its absolute change from previousAngle differs from 0.2
            // by less than EPSILON. A change of zero gives about 0.2 and is accepted.
            double prepareCheckBadOrientationAngle = Math.abs(angle - previousAngle);
            double checkBadOrientationAngle = Math.abs(prepareCheckBadOrientationAngle - 0.2f);
            if (Double.compare(checkBadOrientationAngle, EPSILON) >= 0) {
                previousAngle = angle;
                mFrameTimestamp.addTime(new TimeStampInformation(angle, timeSave));
                // An angle is stored only while the buffer has room and the angle differs from
                // preDegrees, which holds the raw roll of the previous sample, not the last stored
                // angle.
                if (leftToRightCount < 1800 && preDegrees != angle) {
                    leftToRight[leftToRightCount ++] = (int) angle;
                    preDegrees = angle;
                }
            }

            if (mCallbackListener != null) {
                // The cast truncates. For example, 59.4 followed by 59.9 reports only once.
                if (oldAngle != (int) angle) {
                    oldAngle = (int) angle;
                    mCallbackListener.onPanoProgress(angle);
                }
            }
            mRecordedAngle = angle;
            preDegrees = Math.toDegrees(angles[2]);
        }

        // Reaching the limit ends the capture through the full stopCapture path, including
        // extraction.
        if ((timeSave >= maxDuration)) {
            stopCapture();
        }
    }

    /**
     * Teardown shared by stopCapture, cancelRecorder and destroyCamera. It clears mIsCapturing,
     * releases the recorder, and stops the compass, head tracker and sensor task.
     */
    private void stopAllSensor() {
        orientationSensor.stop();
        mOrientationListener.disable();
        rotationListener.stop();
        if (mTimer != null) {
            mTimer.cancel();
        }
        mIsCapturing = false;
        isStop = false;
        if (mVideoRecorder != null) {
            mVideoRecorder.release();
        }
        mCompassSensor.stop();
        mHeadTracker.resetTracker();
        mHeadTracker.stopTracking();
        mTasker.stop();
        VizoPicApplication.clearMemory();
    }

    /**
     * Cancel recoding video, delete file was canceled
     */
    public void cancelRecorder() {
        // Does nothing unless recording. The partial image is deleted by its base name, and
        // listeners get CANCELED instead of onDone.
        if (isRecording()) {
            mCameraPreview.setAutoFocus(false);
            stopAllSensor();
            mStorageManager.deleteImage(getName(mImageFile.getName()));
            if (mCallbackListener != null) {
                mCallbackListener.onCameraError(CameraCallback.CANCELED);
            }
        }
    }

    /**
     * Destroy camera
     */
    public void destroyCamera() {
        if (mCamera != null) {
            if (isRecording()) {
                // When recording, the file is deleted and CANCELED is reported before the sensors
                // and recorder are stopped.
                mStorageManager.deleteImage(getName(mImageFile.getName()));
                if (mCallbackListener != null) {
                    mCallbackListener.onCameraError(CameraCallback.CANCELED);
                }
                stopAllSensor();
            }
            try {
                mCameraThread.interrupt();
                // The teardown below runs only when the thread's interrupt flag reads as set right
                // after the interrupt.
                if(mCameraThread.isInterrupted()) {
                    mCameraLooper.quitSafely();
                    // Removes the preview's surface callback before the camera it drives is
                    // released.
                    mCameraPreview.getHolder().removeCallback(mCameraPreview);
                    mCamera.stopPreview();
                    mCamera.release();
                    // Clearing both fields makes isReady false and lets createCamera install new
                    // ones.
                    mCameraPreview = null;
                    mCamera = null;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() != null ? e.getMessage() : "unknown error");
            }
        }
    }

    /**
     * shutdown all
     */
    public synchronized void shutdown() {
        // CANCELED is reported whenever a camera exists, even if nothing is recording. If a
        // capture is running, stopCapture then still extracts it.
        if (mCamera != null) {
            try {
                mOrientationListener.disable();
                rotationListener.stop();
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mCompassSensor.stop();
                if (mCallbackListener != null) {
                    mCallbackListener.onCameraError(CameraCallback.CANCELED);
                }
                if (mIsCapturing) {
                    stopCapture();
                }
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * release manager
     */
    public synchronized void release() {
        // Expects a non-null camera and clears it, so a second call needs a new createCamera in
        // between.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // When the recorder reaches its own limit, control goes straight to extraction, the same
        // step that stopCapture ends with.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            extractVideo();
        }
    }

    // start extract frame
    @Override
    public void onStartExtract() {
        if (mCallbackListener != null) {
            mCallbackListener.onStartExtract();
        }
    }

    // end of extract frame
    @Override
    public void onFinishMediaExtract(String path, int count) {
        // The frame count is stored before the player info is saved. The database rows and the
        // onDone callback follow, and the source video is deleted last, once frames exist.
        mCount = count;
        mPlayerInfo.setImageCount(mCount);
        StorageManager.savePlayerInfo(path, mPlayerInfo);
        saveToDatabase();
        if (mCallbackListener != null) {
            mCallbackListener.onDone(mImageFolder);
        }
        mStorageManager.delete(mImageFile.getAbsolutePath());
    }

    @Override
    public void onProgressExtract(float progress) {
        // Forwards progress without a null check, unlike the other forwarding callbacks.
        mCallbackListener.onProgressExtract(progress);
    }

    @Override
    public void onTask() {
        // The first task after startCapture records the starting head view, which enables angle
        // processing from then on.
        if (mStartHeadView == null) {
            mStartHeadView = new float[16];
            mHeadTracker.getLastHeadView(mStartHeadView, 0);
        }
        mHeadTracker.getLastHeadView(currentHeadView, 0);
        processSensorData(currentHeadView);
    }

    @Override
    public void onTaskStop() {
        Log.d("DEBUG", "Last angle: " + Math.toDegrees(mRecordedAngle));
    }

    private boolean specifyLeftToRight(int[] leftToRight) {
        //Check exceed 360 & 0 first
        if (leftToRight[0] == 0) {
            if (leftToRight[1] == 1) {
                return true;
            }
            return false;
        }
        if (leftToRight[0] == 360) {
            if (leftToRight[1] == 0) {
                return true;
            }
            if (leftToRight[1] == 359) {
                return false;
            }
            return true;
        }
        // The scan stops at the first -1. Slot 0 is not 0 here, so reading i-1 never goes below
        // index 0.
        for (int i = 0; i < leftToRight.length; i++) {
            if (leftToRight[i] == -1) {
                break;
            }
            //check previous near 360 & near 0
            if (leftToRight[i] == 0) {
                if (leftToRight[i-1] == 360) {
                    return true;
                }
                if (leftToRight[i-1] == 1){
                    return false;
                }
            }
        }

        // Falls back to comparing the longest ascending run with the longest descending run. A tie
        // gives false.
        List<Integer> forwardList = longestForward(leftToRight, true);
        List<Integer> backwardList = longestForward(leftToRight, false);
        if (forwardList.size() > backwardList.size()) {
            return true;
        }

        return false;
    }

    /**
     * Finds the longest run of strictly rising integers (or falling ones, when isForward is
     * false). endPosition = i + 2 includes the run's last element. If no pair qualifies, the
     * result stays empty.
     */
    private List<Integer> longestForward(int[] leftToRight, boolean isForward) {
        List<Integer> leftToRightTemp = new ArrayList<>();
        int count = 1;
        int maxCount = 1;
        int startPosition = 0;
        int endPosition = 0;
        if (isForward) {
            for (int i = 0; i < leftToRight.length - 1; i++) {
                if (leftToRight[i] == -1) {
                    continue;
                }
                if (leftToRight[i] <= leftToRight[i + 1] - 1) {
                    count ++;
                    if (count > maxCount) {
                        maxCount = count;
                        endPosition = i + 2;
                        startPosition = endPosition - maxCount;
                    }
                }else {
                    count = 1;
                }
            }
        }else {
            for (int i = 0; i < leftToRight.length - 1; i++) {
                if (leftToRight[i] == -1) {
                    continue;
                }
                // A stored value followed by a -1 slot counts as a falling step when the value is
                // 0 or more. For example, [10,20,30,-1,…] gives the forward run [10,20,30] and the
                // backward run [30,-1], so the result is true.
                if (leftToRight[i] - 1 >= leftToRight[i + 1]) {
                    count ++;
                    if (count > maxCount) {
                        maxCount = count;
                        endPosition = i + 2;
                        startPosition = endPosition - maxCount;
                    }
                }else {
                    count = 1;
                }
            }
        }
        // Copies the slice [startPosition, endPosition) of the winning run.
        for (int i = startPosition; i < endPosition; i++) {
            leftToRightTemp.add(leftToRight[i]);
        }
        return leftToRightTemp;
    }

    @Override
    public void onAzimuthChanged(float[] values) {

    }

    @Override
    public void onOrientationChanged(int orientation) {

    }


    /**
     * Error codes are negative. In this class, CANCELED comes from cancel, destroy and shutdown,
     * and BAD_RECORDING comes from a failed extraction start.
     */
    public interface CameraCallback {
        public static int TOO_SLOW_SHIFTING = -1;
        public static int TOO_FAST_SHIFTING = -2;
        public static int BAD_RECORDING = -3;
        public static int CANCELED = -4;

        void onCameraError(int errorCode);
        void onStartCamera();
        void onStartFinishCamera();
        void onDone(ImageFolder imageFolder);
        void onTimer(String timeString,int second);
        void onProgressExtract(float progress);
        void onFinishRecording();
        void onPanoProgress(double angle);
        void onDirectionChanged(int direction);
        void onInclinationChange(boolean isHorizontal);
        void onAutoFocusLockChange(boolean focusLock);
        void onStartExtract();
    }

    /**
     * Runs on the Timer's thread and posts to updateTimeRecorder, so onTimer runs on the handler's
     * looper. nanoTime/1000 is the same microsecond clock as startTimeCount.
     */
    private class RecTimerTask extends TimerTask {
        @Override
        public void run() {
            updateTimeRecorder.obtainMessage(0, System.nanoTime() / 1000).sendToTarget();
        }
    }

    /**
     * Every slot is reset to -1, and writing starts again at slot 0, before each capture so stale
     * samples from a previous one are not read as angles.
     */
    private void initArrayLeftToRight() {
        // Every slot is reset to -1 and writing starts again at slot 0, so stale samples from a
        // previous capture are not read as angles.
        for (int i = 0; i < leftToRight.length; i++) {
            leftToRight[i] = -1;
        }
        leftToRightCount = 0;
        leftToRightTemp.clear();
    }

    private void extractVideo() {
        try {
            mPlayerInfo = new PlayerInfo();
            // Rounds up. For example, a last angle of 359.2 is saved as 360.
            mPlayerInfo.setAngle((int) Math.ceil(mRecordedAngle));
            specifyLeftToRight(this.leftToRight);
            // The direction comes from the last angle above 10 that processSensorData saw. If none
            // occurred, it is the value from the previous capture.
            mPlayerInfo.setFromLeftToRight(this.movingLeftToRight);
            mPlayerInfo.setNameFormat("frame_%s.jpg");
            mPlayerInfo.setOrientation(mOrientation);
            mPlayerInfo.setExtractype(mExtractType);
            mPlayerInfo.setImageName(getName(mImageFile.getName()));
            if (mLocation != null) {
                // Location text is added only when a location was set before extraction, and it is
                // always written in English.
                mPlayerInfo.setLocationContent(Utils.getLocationContent(mContext, Locale.ENGLISH,
                        new LatLng(mLocation.getLatitude(), mLocation.getLongitude())));
            }

            VizoImageQuality imageQuality = new VizoImageQuality();
            imageQuality.setCameraResolution(VizoImageQuality.CameraResolution.QHD);
            VideoExtractor.create(mContext)
                    .setMediaUrl(mImageFile.getAbsolutePath())
                    .setOnCallbackListener(this)
                    .setFrameTimestamp(mFrameTimestamp)
                    .setCameraInfo(mCameraInfo)
                    .setImageQuality(imageQuality)
                    .extract(mPlayerInfo);
        } catch (Throwable e) {
            e.printStackTrace();
            // No extraction runs, so no onDone follows: the caller is told of the failure instead.
            if (mCallbackListener != null) {
                mCallbackListener.onCameraError(CameraCallback.BAD_RECORDING);
            }
        }
    }

    private int getDisplayRotation() {
        // Maps the display rotation constant to degrees. An unknown value leaves 0.
        int rotation = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch(rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
        }

        int result = 0;
        if (this.cameraInfo != null) {
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The front camera is mirrored, so the sum is negated. For example, a sensor
                // orientation of 270 at a rotation of 90 gives (90+270)%360 = 0, and then
                // (360-0)%360 = 0.
                result = (degrees + this.cameraInfo.orientation) % 360;
                result = (360 - result) % 360;
            } else {
                // For example, a back camera with a sensor orientation of 90 at rotation 0 gives
                // (90-0+360)%360 = 90. Adding 360 keeps the result non-negative.
                result = (this.cameraInfo.orientation - degrees + 360) % 360;
            }

            Log.i(TAG, "Camera Display Orientation: " + result);
        }
        // Returns 0 when no camera info has been read yet.
        return result;
    }

    private int cameraCount() {
        return Camera.getNumberOfCameras();
    }

    private String getName(String fileName) {
        return StorageManager.filenameWithoutExt(fileName);
    }

    private void saveToDatabase() {
        // The folder takes the video's base name and parent directory, which links it to the
        // frames and player info saved for that capture.
        mImageFolder = new ImageFolder();
        mImageFolder.setCameraInfo(mCameraInfo);
        mImageFolder.setName(getFileNameWithoutExtension(mImageFile.getName()));
        mImageFolder.setRotate(0);
        mImageFolder.setPath(mImageFile.getParent());
        mImageFolder.setAngle((int) Math.ceil(mRecordedAngle));
        mImageFolder.setType(mExtractType);
        mImageFolder.setCount(mCount);
        mDbManager.insert(mImageFolder);
        Effects effects = new Effects();
        // Each new folder also gets a current "original" effect row with id -1, keyed by the
        // folder name.
        effects.setEffectId(-1);
        effects.setFolderId(mImageFolder.getName());
        effects.setEffectCode("original");
        effects.setCurrent(true);
        mDbManager.insertEffect(effects);
    }

    private String getFileNameWithoutExtension(String fileName) {
        // Removes everything from the first dot onward. For example, "a.b.mp4" becomes "a".
        return fileName.replaceFirst("\\.(.*)$", "");
    }

    private void scheduleTimer() {
        // Both start values use the same microsecond clock. One is read by the sensor path and the
        // other by the timer display.
        startSystemTime = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
        startTimeCount = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
        mTimer = new Timer();
        // The first tick fires at once and the next ones every 100 ms until stopAllSensor,
        // shutdown or the next scheduleTimer cancels this timer.
        mTimer.schedule(new RecCamera.RecTimerTask(), 0, 100);
    }
}
