/*
 * Drives a video capture screen that records in panorama or free mode, then hands the extracted
 * image folder to the editor. RecCamera reports camera readiness, timer ticks, tilt, sweep
 * progress, direction and extraction results through callbacks, and these are routed onto the UI
 * thread through runOnUiThread or mHandler messages. During a panorama recording, accelerometer
 * readings are plotted as a tilt line whose width grows with sweep progress, and warnings appear
 * when the phone drifts or moves too fast. The feed thread sets plotData every 10 ms and
 * onSensorDataChanged clears it after each plotted point, which limits how often points are added.
 * Location is fetched only after the camera is ready and is passed to RecCamera when a recording
 * starts.
 */
package co.jp.welromex.vizopic.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.camera.RecCamera;
import co.jp.welromex.vizopic.camera.sensor.DeviceOrientationListener;
import co.jp.welromex.vizopic.camera.sensor.VizoAccelerometerGravityUpdate;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.extract.VideoExtractor;
import co.jp.welromex.vizopic.player.VizoAutoFocusStatusView;
import co.jp.welromex.vizopic.util.ReverseDeclerateInterpolator;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.log.Log;
import co.jp.welromex.vizopic.view.PanoMessageView;
import co.jp.welromex.vizopic.view.VizoDoubleTapPopup;
import co.jp.welromex.vizopic.view.pano.VizoPanoView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends BaseActivity
        implements RecCamera.CameraCallback,
        View.OnClickListener,
        CheckBox.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener,
        VizoAccelerometerGravityUpdate.OnSensorDataChanged {

    /**
     * What codes for mHandler; background callbacks post these so the views are only touched on
     * the main thread.
     */
    private static final int UPDATE_TIME = 1;
    private static final int UPDATE_PROGRESS = 2;
    private static final int DIRECTION_CHANGE = 3;
    private static final int PANO_PROGRESS = 4;
    private static final int SHOW_MESSAGE = 5;
    /**
     * Full sweep of progress values; setPanoProgress maps 0..360 onto 0..screen width.
     */
    private static final int MAX_PROGRESS = 360;
    private boolean isPanorama = true;
    private FrameLayout previewLayout;
    private TextView mTextTilt, textTime, textTimeCountDown, mFocusStatus, mTextCaptureMode;
    private Timer mTimer;
    private ImageView mCaptureButton, mCameraSwitcher, mSwitchPanoramaObject, mButtonCountDown;
    private CheckBox mFlashLightSwitcher;
    private TextView mBtnCancel;
    /**
     * Seconds left on the self-timer; each tick lowers it, and it is reset to 6 once it reaches
     * zero.
     */
    private int timeCountDown = 6;
    private boolean isRunFirstTime, isExtracting;
    private int currentScreenOrientation;
    private Animation mAnimation;
    private Vibrator mVibrator;
    private int mCurrentTime = 0;
    private RecCamera mRecCamera;
    private RelativeLayout mLayoutFocus;
    private boolean mDirectionHasChanged = false;
    private VizoDoubleTapPopup mDoubleTapPopup;
    /**
     * Runs on the main looper and applies every update that arrives from the timer, extraction or
     * pano callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    // The timer fires at once and then every second, so the first tick shows 5 and
                    // the sixth tick reaches 0 and starts the recording.
                    timeCountDown--;
                    textTimeCountDown.setText(String.valueOf(timeCountDown));
                    if (timeCountDown == 0) {
                        enableButton(true);
                        timeCountDown = 6;
                        textTimeCountDown.setText("");
                        // The timer is cancelled before the click so no further tick can fire
                        // while capture starts; performClick goes through onClick, which does
                        // nothing while mRecCamera is null.
                        mTimer.cancel();
                        mCaptureButton.performClick();
                    }
                    break;
                case UPDATE_PROGRESS:
                    // Progress arrives already truncated to an int by onProgressExtract; any
                    // progress message marks extraction as running, which stops chart plotting.
                    final int percent = (Integer) msg.obj;
                    isExtracting = true;
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress(percent);
                    }
                    break;
                case DIRECTION_CHANGE:
                    mDirection = (Integer) msg.obj;
                    // DIRECTION_RIGHT mirrors the pano layout horizontally, so the chart grows from
                    // the opposite side.
                    if (mDirection == VizoPanoView.DIRECTION_RIGHT) {
                        mPanoLayout.setScaleX(-1);
                    } else {
                        mPanoLayout.setScaleX(1);
                    }
                    mTiltChart.setDirection(mDirection);
                    // Drops any queued direction messages, so only this one takes effect.
                    mHandler.removeMessages(DIRECTION_CHANGE);
                    break;
                case PANO_PROGRESS:
                    double progress = (Double) msg.obj;
                    // DIRECTION_LEFT runs the sweep the other way, so progress is mirrored: 90
                    // becomes 270.
                    if (mDirection == VizoPanoView.DIRECTION_LEFT) {
                        progress = 360 - progress;
                    }
                    setPanoProgress(progress);
                    break;
                case SHOW_MESSAGE:
                    if (mPanoMessageView.getVisibility() != View.VISIBLE) {
                        mPanoMessageView.setIconDrawable(null);
                        mPanoMessageView.setMessage(getString(R.string.pano_message_slowly));
                        mPanoMessageView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * Screen size from Utils, used to turn pano progress into a chart width.
     */
    private Size mScreenSize;
    private Location mLocation;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest locationRequest;
    private SensorManager mSensorManager;
    private VizoPanoView mTiltChart;
    private Thread thread;
    private boolean plotData = true;
    private VizoAccelerometerGravityUpdate mAccelerometer;
    /**
     * Allowed tilt drift on either side of the reference reading before the slow-down message is
     * shown.
     */
    private float vibrateThreshold = 5;
    /**
     * Reference Y reading; 0 means not yet set, and startRecordingUI resets it so each recording
     * takes a fresh reference.
     */
    private float gYThreshold = 0;
    private VizoAutoFocusStatusView mAutoFocusStatusView;
    private int mDirection = VizoPanoView.DIRECTION_NONE;
    private boolean mIsRecording;
    /**
     * Band limits around the reference, recomputed from gYThreshold and vibrateThreshold; until
     * then they hold gravity's magnitude.
     */
    float gyTop = 9.81f;
    float gyBottom = -9.81f;
    private DeviceOrientationListener mDeviceOrientationListener;
    private FrameLayout mPanoLayout;
    private ToolTipView myToolTipView;
    private float mLastWidth;
    private long lastTime;
    /**
     * Converts System.nanoTime differences to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Sweep speed in pixels per second, updated by setPanoProgress.
     */
    double mVelocity;
    private PanoMessageView mPanoMessageView;
    /**
     * Hides the pano message; it removes its own pending copies first, so only the latest
     * scheduled fade is left queued.
     */
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            mPanoMessageView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toggleHideyBar();
        setContentView(R.layout.activity_camera);
        mScreenSize = Utils.getScreenSize(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 0 stands for portrait and 1 for landscape, the same codes the orientation listener and
        // CameraInfo use.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentScreenOrientation = 0;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentScreenOrientation = 1;
        }
        mFocusStatus = findViewById(R.id.text_af_status);
        mTextCaptureMode = findViewById(R.id.text_capture_mode);
        mLayoutFocus = findViewById(R.id.layout_focus);
        previewLayout = findViewById(R.id.camera_preview);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mCaptureButton = findViewById(R.id.btn_camera_capture);
        mCaptureButton.setOnClickListener(this);
        mFlashLightSwitcher = findViewById(R.id.btn_switch_flash_mode);
        mFlashLightSwitcher.setOnCheckedChangeListener(this);
        mCameraSwitcher = findViewById(R.id.btn_switch_camera);
        mCameraSwitcher.setOnClickListener(this);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        textTime = findViewById(R.id.text_timer);
        textTimeCountDown = findViewById(R.id.text_count_down);
        mSwitchPanoramaObject = findViewById(R.id.btn_panorama_object);
        mSwitchPanoramaObject.setOnClickListener(this);
        mButtonCountDown = findViewById(R.id.button_count_down);
        mButtonCountDown.setOnClickListener(this);
        mTextTilt = findViewById(R.id.text_tiled);
        initAnimationButtonCapture();
        isRunFirstTime = true;
        // Turns the side buttons to match the device; the first callback only clears
        // isRunFirstTime so the start layout is not animated.
        mDeviceOrientationListener = new DeviceOrientationListener(this) {
            @Override
            public void onSimpleOrientationChanged(int orientation) {
                if (!isRunFirstTime) {
                    // 1 = landscape, 0 = portrait
                    if (orientation == 1) {
                        // Rotation is ignored while recording, so currentScreenOrientation keeps
                        // the value that was handed to CameraInfo at start.
                        if (!mIsRecording) {
                            currentScreenOrientation = 1;
                            rotateView(mFlashLightSwitcher, 0f, 90f);
                            rotateView(mCameraSwitcher, 0f, 90f);
                            rotateView(mSwitchPanoramaObject, 0f, 90f);
                            rotateView(mButtonCountDown, 0f, 90f);
                            rotateView(mBtnCancel, 0f, 90f);
                        }
                    } else if (orientation == 0) {
                        if (!mIsRecording) {
                            currentScreenOrientation = 0;
                            rotateView(mFlashLightSwitcher, 90f, 0f);
                            rotateView(mCameraSwitcher, 90f, 0f);
                            rotateView(mSwitchPanoramaObject, 90f, 0f);
                            rotateView(mButtonCountDown, 90f, 0f);
                            rotateView(mBtnCancel, 90f, 0f);
                        }
                    }
                }
                isRunFirstTime = false;
            }

            @Override
            public void onOrientationChangedLefRight(int orientation) {

            }
        };
        mDeviceOrientationListener.enable();
        // When permissions are already held, the camera is built after a short delay with a
        // spinner and disabled buttons; otherwise initCamera waits for onRequestPermissionsResult.
        if (grantPermissions()) {
            showProgressBar(null, ProgressDialog.STYLE_SPINNER);
            enableButton(false);
            previewLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initCamera();
                }
            }, 500);
        }
        mDoubleTapPopup = findViewById(R.id.frame_doubletap);
        mDoubleTapPopup.initView();
        mPanoLayout = findViewById(R.id.layout_pano);
        // The accelerometer is registered here so the first sensor reading arrives, and
        // startRecordingUI registers it again for each recording.
        mAccelerometer = new VizoAccelerometerGravityUpdate(mSensorManager, this);
        mAccelerometer.registerListener();
        // initChart also starts the first plotting thread.
        initChart();
        mPanoMessageView = findViewById(R.id.pano_view);
        mPanoMessageView.initView();
        mAutoFocusStatusView = findViewById(R.id.auto_focus_status_view);
        mAutoFocusStatusView.initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            toggleHideyBar();
        }
    }

    @Override
    protected void onStop() {
        // The accelerometer is only unregistered when a plotting thread exists, which initChart
        // has always started by this point.
        if (thread != null) {
            thread.interrupt();
            mAccelerometer.unregisterListener();
        }
        super.onStop();
        // Stopping with a live camera shuts it down and finishes the activity, so returning later
        // begins from a fresh screen.
        if(mRecCamera != null){
            mIsRecording = false;
            mRecCamera.shutdown();
            mRecCamera = null;
            finish();
        }
        mDeviceOrientationListener.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop ends the chart thread, so each resume starts one (replacing initChart's first).
        feedMultiple();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                startCapture();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isFirstTime decides whether a missing location permission is requested; calls from the
     * permission result pass false so the user is not asked again in a loop.
     */
    private void createLocationApi(boolean isFirstTime) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient = getLocationApiClient();
            mGoogleApiClient.connect();
        } else if (isFirstTime) {
            grantPermissionLocation();
        }
    }

    private void disconnectLocation() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Updates every two minutes, or as often as every 30 seconds, at balanced power accuracy.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(120000);
        mLocationRequest.setFastestInterval(30000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    protected GoogleApiClient getLocationApiClient() {
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Subscribes to location updates and seeds mLocation with the last known fix so a recording
     * can carry a location before the first update.
     */
    private void requestLocation() {
        try {
            LocationRequest locationRequest = createLocationRequest();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                        locationRequest, this);
                mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        } catch (IllegalStateException es) {
            Log.e(">>>Camera", es.getMessage(), es);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onClick(View v) {
        if (mRecCamera != null) {
            try {
                if (myToolTipView != null) {
                    mPReferences.setBoolean("show_tutorial", true);
                    myToolTipView.remove();
                    myToolTipView = null;
                }
                if (v == mCaptureButton) {
                    startCapture();
                } else if (v == mBtnCancel) {
                    // While recording, cancel discards the clip; otherwise it releases the camera
                    // and leaves the screen.
                    if (mIsRecording) {
                        stopRecordingUI(true);
                    }else{
                        mRecCamera.destroyCamera();
                        onBackPressed();
                    }
                } else if (v == mCameraSwitcher) {
                    // The preview surface is detached before the switch and added back after it,
                    // even when switching throws, so the layout always holds a preview; flash is
                    // re-enabled only if the new camera has one.
                    if (mRecCamera.isReady()) {
                        FrameLayout frameLayout = findViewById(R.id.camera_preview);
                        if (frameLayout != null) {
                            frameLayout.removeView(mRecCamera.getPreviewSurface());
                            try {
                                mRecCamera.switchCamera();
                            } catch (Exception e) {
                                Log.e("Camera", "Can't switch camera.");
                            }
                            frameLayout.addView(mRecCamera.getPreviewSurface());
                            mFlashLightSwitcher.setEnabled(mRecCamera.hasFlash());
                        }
                    }
                } else if (v == mSwitchPanoramaObject) {
                    // Switching modes changes the label, icon and chart visibility; isPanorama
                    // later picks the extraction type and gates chart and direction updates.
                    isPanorama = !isPanorama;
                    if (isPanorama) {
                        mTextCaptureMode.setText(R.string.panorama_mode);
                        mPanoLayout.setVisibility(View.VISIBLE);
                        mSwitchPanoramaObject.setImageResource(R.drawable.icon_camera_panorama);
                    } else {
                        mTextCaptureMode.setText(R.string.free_mode);
                        mSwitchPanoramaObject.setImageResource(R.drawable.icon_camera_capture_object);
                        mPanoLayout.setVisibility(View.GONE);
                    }
                } else if (v == mButtonCountDown) {
                    // Controls stay disabled through the countdown until the UPDATE_TIME handler
                    // enables them again.
                    enableButton(false);
                    scheduleTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to VizoChanelActivity, which is opened first if it is not already
        // running.
        if (!isActivityRunning(VizoChanelActivity.class)) {
            openActivity(VizoChanelActivity.class, null);
        }
        if (mRecCamera != null) {
            mRecCamera.stopAutoFocus();
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Assumes the camera exists; the flash switch only gets enabled once initCamera or
        // toggleCameraButtons runs.
        if (buttonView == mFlashLightSwitcher) {
            mRecCamera.switchFlash(isChecked);
        }
    }

    @Override
    public void onStartFinishCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //hide process prepare camera
                hideProgressBar();
                enableButton(true);
            }
        });
        createLocationApi(true);
    }

    @Override
    public void onStartCamera() {

    }

    @Override
    public void onCameraError(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A bad recording resets the recording UI; a cancel only clears the flag and the
                // progress dialog.
                switch (type) {
                    case RecCamera.CameraCallback.BAD_RECORDING: {
                        stopRecordingUI(false);
                        mIsRecording = false;
                        break;
                    }
                    case RecCamera.CameraCallback.CANCELED: {
                        mIsRecording = false;
                        hideProgressBar();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onFinishRecording() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopRecordingUI(false);
            }
        });
    }

    @Override
    public void onStartExtract() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar(getString(R.string.popup_processing), ProgressDialog.STYLE_HORIZONTAL);
            }
        });
    }

    @Override
    public void onDone(final ImageFolder imageFolder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isExtracting = false;
                hideProgressBar();
                if (imageFolder != null) {
                    if (mRecCamera != null) {
                        mRecCamera.shutdown();
                        mRecCamera = null;
                    }

                    GalleryItem newItem = new GalleryItem();
                    newItem.setName(imageFolder.getName());
                    newItem.setImageFolder(imageFolder);
                    mPReferences.setString("key_new_item", imageFolder.getName());

                    Intent intent = new Intent(CameraActivity.this, EditorViewActivity.class);
                    intent.putExtra("ITEM", newItem);
                    startActivity(intent);
                }
            }
        });
        // finish runs whether or not a folder was produced.
        finish();
    }

    @Override
    public void onProgressExtract(float progress) {
        // The float is truncated, for example 42.7 becomes 42, before it is posted to the main
        // thread.
        mHandler.obtainMessage(UPDATE_PROGRESS, (int) progress).sendToTarget();
    }

    @Override
    public void onTimer(String time, int second) {
        // startCapture reads this elapsed second count to enforce the minimum length.
        mCurrentTime = second;
        textTime.setText(time);
    }

    @Override
    public void onInclinationChange(boolean isInclined) {
        if (isInclined) {
            mVibrator.cancel();
            // The visibility check stops a repeated tilt report from restarting the vibration and
            // the delayed stop.
            if (mVibrator.hasVibrator() && mTextTilt.getVisibility() != View.VISIBLE) {
                mVibrator.vibrate(30);
                mTextTilt.setVisibility(View.VISIBLE);
                mTextTilt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsRecording) {
                            stopRecordingUI(false);
                            mTextTilt.setVisibility(View.INVISIBLE);
                            mVibrator.cancel();
                        }
                    }
                }, 300);
            }
        } else {
            // Leveling out hides the warning and stops any vibration.
            mTextTilt.setVisibility(View.INVISIBLE);
            mVibrator.cancel();
        }
    }

    @Override
    public void onPanoProgress(double progress) {
        // Progress is ignored in free mode, where the pano layout is hidden.
        if (isPanorama) {
            mHandler.obtainMessage(PANO_PROGRESS, progress).sendToTarget();
        }
    }

    @Override
    public void onDirectionChanged(int direction) {
        // Only the first direction of a recording is taken; startRecordingUI clears
        // mDirectionHasChanged again.
        if (!mDirectionHasChanged && isPanorama) {
            mDirectionHasChanged = true;
            mHandler.obtainMessage(DIRECTION_CHANGE, direction).sendToTarget();
        }
    }

    @Override
    public void onAutoFocusLockChange(boolean isEnable) {
        // The lock indicator shows the opposite of isEnable: locked when autofocus is disabled.
        mAutoFocusStatusView.setLock(!isEnable);
        if (isEnable) {
            mFocusStatus.setText(R.string.af_unlocked_status);
        } else {
            mFocusStatus.setText(R.string.af_locked_status);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Single results come from individual requests for location, camera or storage; a
        // two-entry result must grant both camera and storage, else the screen exits.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0) {
            try {
                boolean permissionAccepted;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionAccepted = true;
                } else {
                    permissionAccepted = false;
                }
                if (grantResults.length == 1) {
                    if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (permissionAccepted)
                            createLocationApi(false);
                    } else if (permissions[0].equals(Manifest.permission.CAMERA)
                            || permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (permissionAccepted) initCamera();
                        else exitOnPermissionDenied();
                    }
                }
                if (grantResults.length == 2) {
                    boolean checkCamera = false;
                    boolean checkWrite = false;
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            checkWrite = true;
                        }
                        if (permissions[i].equals(Manifest.permission.CAMERA)
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            checkCamera = true;
                        }
                    }
                    // Non-short-circuit AND, but both flags are plain booleans so the result is
                    // the same as with &&.
                    if (checkCamera & checkWrite) {
                        initCamera();
                    } else {
                        exitOnPermissionDenied();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                exitOnPermissionDenied();
            }
        }
    }

    /**
     * Builds the camera, sets the flash and switch buttons from its hardware, and one second later
     * shows either the pano layout or, on first use, the double-tap tutorial followed by the
     * tooltip.
     */
    private void initCamera() {
        createCameraInstance();
        if (mRecCamera != null) {
            mFlashLightSwitcher.setEnabled(mRecCamera.hasFlash());
            mCameraSwitcher.setEnabled(mRecCamera.hasFrontCamera());
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // show_tutorial is set once the tooltip is clicked or dismissed through onClick.
                if (mPReferences.getBoolean("show_tutorial", false)) {
                    mPanoLayout.setVisibility(View.VISIBLE);
                } else {
                    mDoubleTapPopup.show(new VizoDoubleTapPopup.OnDoubleTapPopupListener() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onDismiss() {
                            mPanoLayout.setVisibility(View.VISIBLE);
                            showToolTip();
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * The preview is only attached when RecCamera reports ready; removeAllViews clears any earlier
     * preview first.
     */
    private void createCameraInstance() {
        mRecCamera = new RecCamera(this, mLayoutFocus, this);
        if (mRecCamera.isReady()) {
            if (previewLayout != null) {
                previewLayout.removeAllViews();
                previewLayout.addView(mRecCamera.getPreviewSurface());
            }
        }
    }

    /**
     * cancel true discards the clip through cancelRecorder; false keeps it by calling stopCapture
     * only when RecCamera is still recording.
     */
    private void stopRecordingUI(boolean cancel) {
        mTiltChart.clearValues();
        // A progress of 0 gives the chart zero width, and setPanoProgress skips its speed check
        // for width 0.
        setPanoProgress(0);
        mIsRecording = false;
        mAccelerometer.unregisterListener();
        textTime.setText(Utils.getTimeFormat(0));
        enableButton(true);
        animationButtonCapture(false);
        if (mRecCamera != null) {
            if (cancel) {
                mRecCamera.cancelRecorder();
            } else if (mRecCamera.isRecording()) {
                mRecCamera.stopCapture();
            }
            toggleCameraButtons(true);
        }
    }

    /**
     * Runs on the Timer thread, so it only posts UPDATE_TIME to mHandler for the UI work.
     */
    private class RecTimerTask extends TimerTask {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(UPDATE_TIME);
        }

    }

    private void startRecordingUI() {
        // Clearing the reference makes the next sensor reading the new baseline for the tilt band.
        gYThreshold = 0.0f;
        mDirectionHasChanged = false;
        mAccelerometer.registerListener();
        animationButtonCapture(true);
        // All controls are disabled and then capture alone is enabled again, so it can stop the
        // recording.
        enableButton(false);
        mCaptureButton.setEnabled(true);
        if (mRecCamera != null) {
            toggleCameraButtons(false);
            try {
                CameraInfo cameraInfo = new CameraInfo();
                // The screen orientation is frozen here, because the orientation listener ignores
                // changes while recording.
                cameraInfo.setScreenOrientation(currentScreenOrientation);
                mRecCamera.setLocation(mLocation);
                mRecCamera.startCapture(isPanorama ? VideoExtractor.ExtractType.PANORAMA
                        : VideoExtractor.ExtractType.OBJECT, cameraInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles recording; a recording of fewer than 3 elapsed seconds is cancelled with a message
     * instead of being kept.
     */
    private void startCapture() {
        mPanoMessageView.setVisibility(View.GONE);
        if(isPanorama) {
            mPanoLayout.setVisibility(View.VISIBLE);
        }else{
            mPanoLayout.setVisibility(View.GONE);
        }
        if (mIsRecording) {
            // For example a stop at second 2 discards the clip, while a stop at second 3 keeps it.
            if (mCurrentTime >= 3) {
                stopRecordingUI(false);
            } else {
                stopRecordingUI(true);
                mCurrentTime = 0;
                Toast.makeText(this, R.string.message_duration_video, Toast.LENGTH_LONG).show();
            }
        } else {
            startRecordingUI();
            // The flag is set only after startRecordingUI, so that call still runs with
            // mIsRecording false.
            mIsRecording = true;
        }
    }

    /**
     * true restores the flash and switch buttons to match the camera's hardware; false disables
     * both.
     */
    private void toggleCameraButtons(boolean toggle) {
        if (toggle) {
            if (mRecCamera != null) {
                mFlashLightSwitcher.setEnabled(mRecCamera.hasFlash());
                mCameraSwitcher.setEnabled(mRecCamera.hasFrontCamera());
            }
        } else {
            mFlashLightSwitcher.setEnabled(toggle);
            mCameraSwitcher.setEnabled(toggle);
        }
    }

    /**
     * Both directions reuse mAnimation; only the interpolator changes, decelerating on start and
     * ReverseDeclerateInterpolator on stop.
     */
    private void animationButtonCapture(boolean isStart) {
        if (isStart) {
            mAnimation.setInterpolator(new DecelerateInterpolator());
        } else {
            mAnimation.setInterpolator(new ReverseDeclerateInterpolator());
        }
        mCaptureButton.startAnimation(mAnimation);
    }

    private void initAnimationButtonCapture() {
        // Shrinks the capture button from full size to nothing around its center over 300 ms;
        // fillAfter keeps the end frame.
        mAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(300);
        mAnimation.setFillAfter(true);
    }

    /**
     * One 500 ms rotation about the view's center; fillAfter keeps the final angle, since the view
     * itself is not rotated.
     */
    private void rotateView(View view, float start, float end) {
        Animation mRotateAnim = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setDuration(500);
        mRotateAnim.setRepeatCount(0);
        mRotateAnim.setRepeatMode(Animation.REVERSE);
        mRotateAnim.setFillAfter(true);
        view.startAnimation(mRotateAnim);
    }

    private void scheduleTimer() {
        mTimer = new Timer();
        // Zero delay and a 1000 ms period give an immediate first tick, which is why the count
        // starts visibly at 5.
        mTimer.schedule(new RecTimerTask(), 0, 1000);
    }

    /**
     * Used both to lock every control while the camera loads or recording starts and to unlock
     * them afterwards.
     */
    private void enableButton(boolean enable) {
        mSwitchPanoramaObject.setEnabled(enable);
        mCameraSwitcher.setEnabled(enable);
        mButtonCountDown.setEnabled(enable);
        mCaptureButton.setEnabled(enable);
        mFlashLightSwitcher.setEnabled(enable);
    }

    /**
     * Sets up a bare tilt line: no legend, grid or visible axes, with the left axis fixed at -10
     * to 10 so gravity readings near 9.81 fit.
     */
    private void initChart() {
        mTiltChart = findViewById(R.id.tilt_chart);
        mTiltChart.setExtraRightOffset(getResources().getDimension(R.dimen.extra_right_line_chart));
        mTiltChart.setDrawGridBackground(false);
        mTiltChart.setDescription(null);
        mTiltChart.setDragEnabled(false);
        mTiltChart.setScaleEnabled(false);
        mTiltChart.setBackgroundColor(Color.TRANSPARENT);
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        mTiltChart.setData(data);
        Legend l = mTiltChart.getLegend();
        l.setEnabled(false);
        XAxis xAxis = mTiltChart.getXAxis();
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(false);
        YAxis leftAxis = mTiltChart.getAxisLeft();
        leftAxis.setTextColor(Color.TRANSPARENT);
        leftAxis.setAxisMaximum(10f);
        leftAxis.setAxisMinimum(-10f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);
        YAxis rightAxis = mTiltChart.getAxisRight();
        rightAxis.setTextColor(Color.TRANSPARENT);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        feedMultiple();
    }

    private void feedMultiple() {
        // Only one feed thread runs at a time; the old one ends when its sleep is interrupted.
        if (thread != null)
            thread.interrupt();

        // Allows one chart point to be plotted every 10 ms
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    plotData = true;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // onStop or the next feedMultiple ended this thread.
                        return;
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Appends a point to the first data set, creating it on first use; x is the running entry
     * count, so points land at 0, 1, 2 and so on.
     */
    private void addEntry(float value) {

        LineData data = mTiltChart.getData();

        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            data.addEntry(
                    new Entry(set.getEntryCount(), value), 0);
            data.notifyDataChanged();
            mTiltChart.notifyDataSetChanged();
            // At most 150 points are shown, and the view scrolls so the newest point stays in
            // view.
            mTiltChart.setVisibleXRangeMaximum(150);
            mTiltChart.moveViewToX(data.getEntryCount());

        }
    }

    /**
     * Red 1 px cubic line without values, circles or highlighting, bound to the fixed left axis.
     */
    private LineDataSet createSet() {

        LineDataSet set = new LineDataSet(null, null);

        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        set.setLineWidth(1f);

        set.setColor(Color.RED);

        set.setHighlightEnabled(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);

        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        set.setCubicIntensity(0.2f);

        return set;
    }

    @Override
    public void onSensorDataChanged(VizoAccelerometerGravityUpdate.Vector3 vector) {
        // The first reading after a reset becomes the reference tilt
        if (gYThreshold == 0) {
            gYThreshold = vector.y;
            // With reference 2 and a drift of 5, readings from -3 to 7 count as level.
            gyBottom = gYThreshold + vibrateThreshold;
            gyTop = gYThreshold - vibrateThreshold;
        }
        // Plots only during a panorama recording, not during extraction, and only after the feed
        // thread has set plotData.
        if (plotData && mIsRecording && !isExtracting && isPanorama) {
            float gY;
            float currentYSign = Math.signum(gYThreshold);
            float gYSign = Math.signum(vector.y);
            // With both signs non-negative gY is the distance from the reference: reference 2 and
            // reading 1 or 3 both give 1.
            if (currentYSign >= 0f && gYSign >= 0f) {
                if (vector.y < gYThreshold) {
                    gY = gYThreshold - vector.y;
                } else {
                    gY = vector.y - gYThreshold;
                }
            } else if (currentYSign < 0f && gYSign < 0f) {
                if (vector.y < gYThreshold) {
                    float preY = Math.abs(gYThreshold);
                    float currentY = Math.abs(vector.y);
                    gY = -(currentY - preY);
                } else {
                    gY = Math.abs(gYThreshold) - Math.abs(vector.y);
                }
            } else {
                // When the reading and reference have opposite signs, the raw reading is plotted.
                gY = vector.y;
            }
            // Readings inside the band are plotted, and so is any reading while the message is
            // already showing; plotData is then cleared until the feed thread sets it again.
            if (!(vector.y > gyBottom || vector.y < gyTop) || mPanoMessageView.isShowing()) {
                addEntry(gY);
                plotData = false;
            } else {
                // Outside the band the slow-down message is shown and hidden 3 seconds later.
                mHandler.obtainMessage(SHOW_MESSAGE).sendToTarget();
                mHandler.postDelayed(mFadeOut, 3000);
            }
        }
    }

    public void vibrate() {
        mVibrator.vibrate(50);
    }

    /**
     * Maps sweep progress onto chart width, for example 90 on a 1080 px screen gives 270 px, and
     * warns the user when the width grows too fast.
     */
    private void setPanoProgress(double progress) {
        int width = (int) (progress * mScreenSize.getWidth()/MAX_PROGRESS);
        // Skips the speed check on the first call, while lastTime is still 0, and when width is 0,
        // as after stopRecordingUI resets progress. lastTime and mLastWidth are still refreshed
        // below, so the next call measures from here.
        if (lastTime != 0 && width != 0) {
            final float dt = (System.nanoTime() - lastTime) * NS2S;
            // Speed is pixels per second, for example 30 px in 0.02 s gives 1500.
            double velocity = Math.abs((width - mLastWidth)) / dt;
            // The blend weighs this call's speed at 0.8 against the stored speed; mVelocity is
            // then set to the raw speed, so each blend uses the previous call's raw value.
            mVelocity = 0.2 * mVelocity + 0.8 * velocity;
            // For example a stored 1200 and a new 1300 blend to 1280, within 350 of 1300, so the
            // message shows and fades after one second.
            if(mVelocity>=1000 && Math.abs(velocity - mVelocity)<350) {
                mHandler.obtainMessage(SHOW_MESSAGE).sendToTarget();
                mHandler.postDelayed(mFadeOut, 1000);
            }
            mVelocity = velocity;
        }
        lastTime = System.nanoTime();
        mLastWidth = width;
        // The chart's layout width, not its data, shows how far the sweep has gone.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTiltChart.getLayoutParams();
        layoutParams.width = width;
        mTiltChart.setLayoutParams(layoutParams);
    }

    /**
     * Anchors the start-button tutorial to the capture area; clicking it marks the tutorial seen
     * and removes it, and the message view then shows the sweep direction hint.
     */
    private void showToolTip() {
        ToolTipRelativeLayout toolTipRelativeLayout = findViewById(R.id.activity_main_tooltipframelayout);
        myToolTipView = toolTipRelativeLayout.showToolTipForView(new ToolTip()
                        .withText(R.string.tutorial_camera_start_button)
                        .withTextColor(getResources().getColor(R.color.colorBlack))
                        .withColor(getResources().getColor(R.color.colorBackgroundBottomBarTutorial))
                        .withShadow()
                        .withAnimationType(ToolTip.AnimationType.NONE)
                , findViewById(R.id.layout_button_cap));
        myToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                mPReferences.setBoolean("show_tutorial", true);
                myToolTipView.remove();
                myToolTipView = null;
            }
        });
        mPanoMessageView.setMessage(getString(R.string.panorama_message_direction));
        mPanoMessageView.setIcon(R.drawable.icon_pano_direction_right);
        mPanoMessageView.setVisibility(View.VISIBLE);
    }
}
