/*
 * Robolectric tests of sharing and uploading, from the editor and from a channel item's detail
 * screen, run against a local ChannelServer. setUp starts the server, points the app at it, resets
 * UploadManagerService's static status, and installs the TWITTER and PINTEREST packages the tests
 * expect Intents for. Helpers create a captured item on disk, publish content with a
 * cookie-keeping OkHttp client, open the screens, tap share sheet entries, and drive
 * ChooseThumbnailActivity with its result back into the calling screen. Tests check the server's
 * request counts, its channel listing, or the VIEW Intents the screen started.
 */
package co.jp.welromex.vizopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static co.jp.welromex.vizopic.TestSupport.idle;
import static co.jp.welromex.vizopic.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.TestSupport;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.filter.ShadowGPUImage;
import co.jp.welromex.vizopic.net.entry.Channel;
import co.jp.welromex.vizopic.net.service.UploadManagerService;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.database.entry.Upload;
import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.view.VizoShareView;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ChannelServer;

/**
 * Share and upload (job 18) against the replacement channel server, from the editor and from a
 * channel item. The display is large enough for the 960x540 thumbnails' drawing cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = ShadowGPUImage.class)
public class ShareUploadTest {

    /**
     * Six frames per item. The listing's org_nums must equal this, and openChannelItem waits for
     * frame FRAMES - 1.
     */
    private static final int FRAMES = 6;
    /**
     * Package names that sharedTo matches started VIEW Intents against.
     */
    private static final String TWITTER = "com.twitter.android";
    private static final String PINTEREST = "com.pinterest";
    private ChannelServer server;
    private Application app;
    /**
     * The cookie jar keeps the server's session, so the login() call before each request
     * authenticates that request.
     */
    private final OkHttpClient http = new OkHttpClient.Builder()
            .cookieJar(new JavaNetCookieJar(new CookieManager())).build();

    @Before
    public void setUp() throws Exception {
        server = ChannelServer.startLocal("2.5.3");
        System.setProperty("vizopic.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AppStart.setUpPhone(app);
        // currentStatus is static and outlives a single test in the process. Setting it to 0 keeps
        // checkUpload from reporting an earlier test's state.
        ReflectionHelpers.setStaticField(UploadManagerService.class, "currentStatus", 0);
        // Each package is registered with matching package names on both PackageInfo and its
        // ApplicationInfo.
        for (String name : new String[] {TWITTER, PINTEREST}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
    }

    @After
    public void tearDown() throws IOException {
        // The property is cleared along with stopping the server, so no later test reaches a
        // stopped server.
        server.stop();
        System.clearProperty("vizopic.server");
    }

    @Test
    public void channelShareWithCaptionIsListedByTheServer() throws Exception {
        // Entry 0 is the channel share. After the confirmation dialog, the editor starts the
        // caption screen for a result.
        EditorViewActivity editor = startEditor(createItem());
        tapShareEntry(editor, R.id.vizo_share_view, 0);
        idle(600);
        confirm();

        // The caption screen is built from that Intent, and its result code and data are handed
        // back to the editor by hand.
        Intent captionIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        VizoAddCaptionActivity caption = Robolectric.buildActivity(VizoAddCaptionActivity.class, captionIntent)
                .setup().get();
        ((EditText) caption.findViewById(R.id.text_caption)).setText("Sunset over the bay");
        shadowOf(caption).clickMenuItem(R.id.action_share);
        shadowOf(editor).receiveResult(captionIntent, shadowOf(caption).getResultCode(),
                shadowOf(caption).getResultIntent());
        // The test waits on the service's static status, then idles so the editor's UI can react
        // to it.
        waitFor(() -> UploadManagerService.checkUpload() == UploadManagerService.STATUS_FINISH);
        idle(100);
        // The upload panel's Close, tapped on its label, closes the panel.
        View panel = editor.findViewById(R.id.layout_upload);
        assertEquals(View.VISIBLE, panel.getVisibility());
        View label = (View) editor.findViewById(R.id.btn_close_upload).getParent();
        // The touch is sent to the centre of the Close button's parent, in window coordinates,
        // through the decor view. This makes a tap on the label go through the normal touch path
        // instead of performClick.
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float x = at[0] + label.getWidth() / 2f;
        float y = at[1] + label.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        assertEquals(View.GONE, panel.getVisibility());

        // The upload was the run's first server call: answered 401, it went again after the login, whole.
        assertEquals(2, server.requests("api/create_content"));
        // get() logs the test client in, then reads the listing. It must hold one item with the
        // caption as description and FRAMES originals.
        JsonArray items = JsonParser.parseString(get("api/v2/get_channel?last_id=0&filter_country=&sort=0&last_sort_value=0"))
                .getAsJsonObject().getAsJsonArray("data");
        assertEquals(1, items.size());
        assertEquals("Sunset over the bay", items.get(0).getAsJsonObject().get("description").getAsString());
        assertEquals(FRAMES, items.get(0).getAsJsonObject().get("org_nums").getAsInt());
    }

    @Test
    public void networkShareUploadsWithTheChosenThumbnailAndHandsTheLinkToTheApp() throws Exception {
        GalleryItem item = createItem();
        EditorViewActivity editor = startEditor(item);
        // The app starts at the channel screen, whose first request logs in; the editor comes later.
        editor.mAPIService.getListCountries();
        waitFor(() -> server.requests("api/get_country") == 2);
        // Entry 6 in the editor's sheet asks for confirmation, then starts the thumbnail chooser.
        tapShareEntry(editor, R.id.vizo_share_view, 6);
        confirm();

        // Position 0, the one-frame v1, is taken without a tap.
        chooseThumbnail(editor, 0, "v1");
        waitFor(() -> UploadManagerService.checkUpload() == UploadManagerService.STATUS_FINISH);
        ImageFolder folder = new DBManager().getImageFolder(item.getName());
        // The Upload row appears after the service finishes. Waiting for it before tapping
        // button_share makes the share use the stored URL.
        waitFor(() -> new DBManager().checkUploaded(folder.getId(), -1) != null);
        editor.findViewById(R.id.button_share).performClick();

        Upload upload = new DBManager().checkUploaded(folder.getId(), -1);
        assertTrue(upload.getUrl().startsWith(server.url()));
        // The TWITTER Intent's data must contain the upload URL in its URL-encoded form.
        assertTrue(sharedTo(editor, TWITTER).getDataString().contains(VizoShareView.urlEncode(upload.getUrl())));
    }

    @Test
    public void channelItemUploadsTheChosenThumbnailAndSharesItsLink() throws Exception {
        ChannelItem item = publishChannelItem();
        VizoChanelViewDetailActivity detail = openChannelItem(item);
        // The channel entry is hidden here, so Twitter is the sixth entry.
        tapShareEntry(detail, R.id.vizo_share_view, 5);

        // The session has ended meanwhile: the thumbnail upload, answered 401, goes again after the
        // login, to the same item.
        server.logoutAll();
        chooseThumbnail(detail, 2, "v3");
        Intent[] shared = new Intent[1];
        waitFor(() -> (shared[0] = sharedTo(detail, TWITTER)) != null);

        // Two create_content_thumb calls are expected: the rejected one and its retry. The shared
        // link is the item's id with t=0.
        assertEquals(2, server.requests("api/create_content_thumb"));
        assertTrue(shared[0].getDataString().contains(VizoShareView.urlEncode(server.url() + "v/" + item.getId() + "?t=0")));
    }

    @Test
    public void channelItemPinsItsRenderedThumbnailToPinterest() throws Exception {
        VizoChanelViewDetailActivity detail = openChannelItem(publishChannelItem());
        tapShareEntry(detail, R.id.vizo_share_view, 2);
        Intent[] pin = new Intent[1];
        waitFor(() -> (pin[0] = sharedTo(detail, PINTEREST)) != null);

        // The pinned image is the 960x540 thumbnail, not the 54x96 frame it shows.
        BufferedImage image = ImageIO.read(new URL(Uri.parse(pin[0].getDataString()).getQueryParameter("media")));
        assertEquals(960, image.getWidth());
    }

    // ---------------------------------------------------------------------------------------------

    /** Picks thumbnail position (0 one frame "v1", 1 three frames "v2", 2 cover flow "v3") in the chooser the screen started. */
    private void chooseThumbnail(BaseActivity from, int position, String code) {
        // The calling screen started the chooser for a result; that Intent is built into a new
        // chooser activity.
        Intent chooserIntent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(ChooseThumbnailActivity.class.getName(), chooserIntent.getComponent().getClassName());
        ChooseThumbnailActivity chooser = Robolectric.buildActivity(ChooseThumbnailActivity.class, chooserIntent)
                .setup().get();
        RecyclerView list = chooser.findViewById(R.id.list_thumbnail);
        // All three thumbnail kinds must be listed before any tap.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        idle(100);
        // Position 0 needs no tap; every other position is tapped first.
        if (position > 0) {
            tap(list, position);
        }
        chooser.findViewById(R.id.btn_done).performClick();
        assertEquals(ChooseThumbnailActivity.SELECT_THUMBNAIL, shadowOf(chooser).getResultCode());
        // The choice is stored in References. Its code and a non-empty file are checked before the
        // result goes back to the screen with null data.
        VizoThumbnailItem picked = new References(app).getThumbnailItem();
        assertEquals(code, picked.getCode());
        assertTrue(picked.getFile().length() > 0);
        shadowOf(from).receiveResult(chooserIntent, ChooseThumbnailActivity.SELECT_THUMBNAIL, null);
    }

    private static void confirm() {
        // Accepts whatever dialog was shown last, then idles so its action can run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The page of the app (packageName) the screen opened, if any (other screens it started are skipped). */
    private static Intent sharedTo(BaseActivity activity, String packageName) {
        // Drains the started Intents in order and drops those that are not VIEW Intents for
        // packageName. Dropped Intents are gone for later calls, and null means none matched.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && packageName.equals(i.getPackage())) {
                return i;
            }
        }
        return null;
    }

    /** A captured item as CameraActivity leaves it, of FRAMES frames, the camera's info in orientation 1. */
    private GalleryItem createItem() throws IOException {
        // One fixed name, so each test has at most one editor item.
        String name = "20260101_120000";
        PlayerInfo info = new PlayerInfo();
        info.setImageCount(FRAMES);
        // The item gets FRAMES frames produced by frame(i), with CameraInfo(1, 0) as its camera
        // info.
        TestSupport.createItem(name, false, info, new CameraInfo(1, 0), ShareUploadTest::frame);
        return new GalleryItem(name, null, 0);
    }

    private static BufferedImage frame(int i) {
        BufferedImage image = new BufferedImage(54, 96, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(new Color(40 * i, 120, 200));
        image.getGraphics().fillRect(0, 0, 54, 96);
        return image;
    }

    /** Opens the channel item as the channel list does and waits until its frames are downloaded. */
    private VizoChanelViewDetailActivity openChannelItem(ChannelItem item) {
        // Uses the same extra key as the channel list's item click.
        Intent intent = new Intent(app, VizoChanelViewDetailActivity.class).putExtra("channel_item", item);
        VizoChanelViewDetailActivity detail = Robolectric.buildActivity(VizoChanelViewDetailActivity.class, intent)
                .setup().get();
        // Waits for the last frame in the item's net org folder, then idles so the screen can
        // finish its work after the download.
        waitFor(() -> new File(new File(new File(StorageManager.create(app).getNetFolder(), item.getCode()), "org"),
                item.getImageName(FRAMES - 1)).isFile());
        idle(500);
        return detail;
    }

    private EditorViewActivity startEditor(GalleryItem item) {
        Intent intent = new Intent(app, EditorViewActivity.class).putExtra("ITEM", item);
        // Only create() runs at first, so the bind the editor asked for can be answered before
        // start.
        ActivityController<EditorViewActivity> controller = Robolectric.buildActivity(EditorViewActivity.class, intent)
                .create();
        // What the system does on bindService: the service gets the bind Intent, the screen its Messenger.
        EditorViewActivity editor = controller.get();
        // The service is built directly, and onBind gets an Intent carrying the editor's private
        // mResultReceiver under RECEIVER.
        UploadManagerService service = Robolectric.buildService(UploadManagerService.class).create().get();
        Intent bind = new Intent(editor, UploadManagerService.class).putExtra(UploadManagerService.RECEIVER,
                (ResultReceiver) ReflectionHelpers.getField(editor, "mResultReceiver"));
        // get(0) takes the first connection recorded for the app, which must be the editor's.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceConnected(new ComponentName(app, UploadManagerService.class), service.onBind(bind));
        // The rest of the lifecycle runs after the connection, so the later steps find the service
        // bound.
        controller.start().resume().visible();
        idle(500);
        return editor;
    }

    /** Opens the share sheet and taps its entry at position. */
    private void tapShareEntry(BaseActivity activity, int shareViewId, int position) {
        // Opens the sheet, then taps inside the share view's recycle_share list; the idles give
        // each step time to settle.
        activity.findViewById(R.id.btn_share).performClick();
        idle(400);
        tap(activity.findViewById(shareViewId).findViewById(R.id.recycle_share), position);
        idle(700);
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position that
        // has not been laid out.
        list.scrollToPosition(position);
        idle(100);
        TestSupport.tap(list, list.findViewHolderForAdapterPosition(position).itemView);
        idle(100);
    }

    /** Uploads a content of FRAMES frames to the channel, as a phone did before, and reads it back as a ChannelItem. */
    private ChannelItem publishChannelItem() throws IOException {
        // Same kind of frames as the editor item, plus an info.json serialised from a default
        // PlayerInfo.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < FRAMES; i++) {
                out.putNextEntry(new ZipEntry(String.format(Locale.US, "frame_%04d.jpg", i)));
                ImageIO.write(frame(i), "jpg", out);
            }
            out.putNextEntry(new ZipEntry("info.json"));
            out.write(new Gson().toJson(new PlayerInfo()).getBytes());
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image-data", "item.zip", RequestBody.create(MediaType.parse("application/zip"), zip.toByteArray()))
                .addFormDataPart("sns-type", "channel").addFormDataPart("description", "From a phone").build();
        // Logging in first means the cookie jar carries the session into create_content.
        login();
        http.newCall(new Request.Builder().url(server.url() + "api/create_content").post(body).build()).execute().close();
        String json = get("api/v2/get_channel?last_id=0&filter_country=&sort=0&last_sort_value=0");
        return new Gson().fromJson(json, Channel.class).getItems().get(0);
    }

    private void login() throws IOException {
        http.newCall(new Request.Builder().url(server.url() + "api/login").post(RequestBody.create(
                MediaType.parse("application/json"), "{\"device_id\":\"test\",\"type\":0}")).build()).execute().close();
    }

    /**
     * Logs in before every read, so a read made after logoutAll still succeeds.
     */
    private String get(String path) throws IOException {
        login();
        try (Response response = http.newCall(new Request.Builder().url(server.url() + path).build()).execute()) {
            return response.body().string();
        }
    }
}
