package co.jp.welromex.vizopic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.extract.VideoExtractor;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import javax.imageio.ImageIO;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.robolectric.RuntimeEnvironment;

import stubs.server.ChannelServer;

/** What the screen tests share: running the main looper, items as the camera leaves them, taps. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper for millis of its time, 20 ms at a time. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs the main looper while the app's own threads work, until condition holds (asked no more once it
     * does), for up to 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(20);
        }
    }

    /** A client of the channel server with a session from api/login, as a phone has after its first 401. */
    public static OkHttpClient loggedIn(ChannelServer server) throws IOException {
        OkHttpClient http = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(new CookieManager())).build();
        http.newCall(new Request.Builder().url(server.url() + "api/login").post(RequestBody.create(null, "{\"type\":0}"))
                .build()).execute().close();
        return http;
    }

    /** The next screen the app started, if any. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger's tap (down, then up 50 ms later) at the middle of a row of the list. */
    public static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A captured panorama of {@code frames} black 54x96 frames taken in the orientation, at the place (or none), as
     * CameraActivity leaves it. Returns its folder.
     */
    public static File createItem(String name, int frames, int orientation, boolean uploaded, LocationContent place)
            throws IOException {
        PlayerInfo info = new PlayerInfo();
        info.setImageCount(frames);
        info.setOrientation(orientation);
        info.setLocationContent(place);
        return createItem(name, uploaded, info, new CameraInfo(orientation, 0),
                i -> new BufferedImage(54, 96, BufferedImage.TYPE_INT_RGB));
    }

    /**
     * A captured panorama as CameraActivity leaves it: info's image count of frames (frame i drawn by frame) and
     * info.json in original/, its FILE row with camera and its EFFECT row, waited for. Returns its folder.
     */
    public static File createItem(String name, boolean uploaded, PlayerInfo info, CameraInfo camera,
            IntFunction<BufferedImage> frame) throws IOException {
        int frames = info.getImageCount();
        File folder = new File(StorageManager.create(RuntimeEnvironment.getApplication()).getImageRootPath(), name);
        File original = new File(folder, "original");
        original.mkdirs();
        for (int i = 0; i < frames; i++) {
            ImageIO.write(frame.apply(i), "jpg", new File(original, String.format(Locale.US, "frame_%04d.jpg", i)));
        }
        info.setExtractype(VideoExtractor.ExtractType.PANORAMA);
        StorageManager.savePlayerInfo(original.getPath(), info);
        ImageFolder imageFolder = new ImageFolder();
        imageFolder.setName(name);
        imageFolder.setPath(folder.getPath());
        imageFolder.setCount(frames);
        imageFolder.setUploaded(uploaded);
        imageFolder.setType(VideoExtractor.ExtractType.PANORAMA);
        imageFolder.setCameraInfo(camera);
        DBManager db = new DBManager();
        db.insert(imageFolder);
        Effects effects = new Effects();
        effects.setEffectId(-1);
        effects.setFolderId(name);
        effects.setEffectCode("original");
        effects.setCurrent(true);
        db.insertEffect(effects);
        waitFor(() -> db.getCurrentEffect(name).getId() != 99999L && db.getImageFolder(name) != null);
        return folder;
    }
}
