/*
 * Robolectric tests that drive CameraActivity with a shadow back camera and a shadow
 * rotation-vector sensor. setUp grants the permissions, prepares the phone through AppStart,
 * starts the activity and feeds it 1.6 s of level sensor events. run is the single loop that
 * advances sensor events, the main looper and wall time together, and every test goes through it.
 * Each test presses the capture button, then checks the files under the app's private data
 * directory, the database rows, toasts and the next started activity.
 */
package co.jp.welromex.vizopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The capture screen as the app runs it: RecCamera records while a rotation sensor pans the
 * phone, VideoExtractor decodes the supplied video frames, the editor opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCaptureTest {
    private Application mApp;
    private ActivityController<CameraActivity> mController;
    private CameraActivity mActivity;
    private ShadowSensorManager mSensors;
    private Sensor mRotation;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppStart.setUpPhone(mApp);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        mSensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
        mRotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        mSensors.addSensor(mRotation);
        mController = Robolectric.buildActivity(CameraActivity.class).setup();
        mActivity = mController.get();
        // This gives the activity 1.6 s of sensor events and looper time before any test presses
        // capture.
        run(1600, 0);
        // the location permission request
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Each queued start is consumed here, so the tests' later getNextStartedActivity calls
            // see only what the tests themselves caused.
            continue;
        }
    }

    /** Runs the app for ms of real time while the phone turns to rollTo degrees. */
    private void run(long ms, double rollTo) {
        long start = System.currentTimeMillis();
        long now;
        while ((now = System.currentTimeMillis() - start) < ms) {
            // a turn about the phone's y axis by -roll gives the head view that roll
            double half = -Math.toRadians(rollTo * now / ms) / 2;
            // The values are a unit quaternion (x, y, z, w) for a turn of -roll about y, with roll
            // rising linearly from 0 to rollTo over ms; run(3300, 35) at 1650 ms sends 17.5
            // degrees. Each call starts again from 0. Timestamps are in nanoseconds.
            mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mRotation)
                    .setValues(new float[]{0, (float) Math.sin(half), 0, (float) Math.cos(half)})
                    .setTimestamp(now * 1000000).build(), mRotation);
            // Looper time and wall time each advance 20 ms per step, so delayed handlers and the
            // app's background threads stay roughly in step.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private File startCapture() {
        mActivity.findViewById(R.id.btn_camera_capture).performClick();
        // Pressing capture creates one folder under the app's private data directory; exactly one
        // must exist, and its name is the item's name.
        File[] items = mApp.getDir("data", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, items.length);
        return items[0];
    }

    @Test
    public void panoramaCaptureEndsInTheEditorWithItsFrames() throws Exception {
        File item = startCapture();
        Bitmap landscape = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // The 151 frames at 30 fps cover 0 to 5 s, with timestamps in microseconds (frame 30 at
        // 1,000,000). They are registered at the item's mp4 path before recording stops, so they
        // are in place when the video is decoded.
        for (int frame = 0; frame <= 150; frame++) {
            ShadowMediaMetadataRetriever.addFrame(new File(item, item.getName() + ".mp4").getPath(),
                    frame * 1000000L / 30, landscape);
        }
        // 3.3 s of recording is longer than the half second that the cancel test uses.
        run(3300, 35);
        mActivity.findViewById(R.id.btn_camera_capture).performClick();

        Intent editor = null;
        // This allows up to 1500 steps of about 20 ms, roughly 30 s, for extraction to finish and
        // the editor to open.
        for (int i = 0; i < 1500 && editor == null; i++) {
            run(20, 35);
            editor = shadowOf(mApp).getNextStartedActivity();
        }
        assertNotNull(editor);
        assertEquals(EditorViewActivity.class.getName(), editor.getComponent().getClassName());
        GalleryItem galleryItem = editor.getParcelableExtra("ITEM");
        assertEquals(item.getName(), galleryItem.getName());

        File original = new File(item, "original");
        JSONObject info = new JSONObject(new String(Files.readAllBytes(new File(original, "info.json").toPath()),
                StandardCharsets.UTF_8));
        int count = info.getInt("count");
        // a sweep of about 70 degrees: up to 0.4 frame per degree (fewer when samples share a video frame)
        assertTrue(count > 10 && count <= Math.round(0.4 * info.getDouble("angle")));
        // Besides info.json there must be count frame files, and the last of them is numbered
        // count - 1.
        assertEquals(count + 1, original.list().length);
        assertTrue(new File(original, String.format("frame_%04d.jpg", count - 1)).exists());
        assertEquals(0, info.getInt("direction"));
        assertEquals(0, info.getInt("orientation"));
        assertEquals("PANORAMA", info.getString("type"));

        // The database row has to agree with info.json on the frame count and path, and it has to
        // hold the original effect as the current one.
        DBManager db = new DBManager();
        ImageFolder folder = db.getImageFolder(item.getName());
        assertEquals(count, folder.getCount());
        assertEquals(item.getPath(), folder.getPath());
        assertTrue(db.getEffect(item.getName(), "original").isCurrent());
    }

    @Test
    public void leavingTheCameraEndsItsTiltChartThread() throws InterruptedException {
        // The activity keeps its tilt chart thread in the private field thread; after pause and
        // stop it must end within 1 s.
        Thread chart = ReflectionHelpers.getField(mActivity, "thread");
        mController.pause().stop();
        chart.join(1000);
        assertFalse(chart.isAlive());
    }

    @Test
    public void recordingUnderThreeSecondsIsCancelledAndLeavesNothing() {
        File item = startCapture();
        // Recording runs for half a second, then stops, and another half second lets the cancel
        // complete.
        run(500, 10);
        mActivity.findViewById(R.id.btn_camera_capture).performClick();
        run(500, 10);

        assertFalse(item.exists());
        assertEquals(mApp.getString(R.string.message_duration_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNull(new DBManager().getImageFolder(item.getName()));
        // the sensor task's stop reaches RecCamera, which logs the angle it got to
        assertTrue(ShadowLog.getLogsForTag("DEBUG").stream().anyMatch(log -> log.msg.startsWith("Last angle")));
    }
}
