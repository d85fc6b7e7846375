/*
 * Robolectric tests that drive several screens end to end against a local ChannelServer: the
 * splash on a later run, the terms page opened from the welcome screen, a channel item's detail
 * screen, and the editor's place and banner flow. setUp starts the server, points the app at it
 * through the vizopic.server system property and sets key_term_show. tearDown stops the server,
 * clears that property and resets the paused AsyncTask shadow. Items are seeded through
 * TestSupport and DBManager. Each test follows the Intent one screen starts by building the next
 * activity from it, and uses waitFor or idle where work runs off the main looper.
 */
package co.jp.welromex.vizopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static co.jp.welromex.vizopic.TestSupport.createItem;
import static co.jp.welromex.vizopic.TestSupport.idle;
import static co.jp.welromex.vizopic.TestSupport.loggedIn;
import static co.jp.welromex.vizopic.TestSupport.next;
import static co.jp.welromex.vizopic.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;


import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.tutorial.BannerFragment;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.filter.ShadowGPUImage;
import co.jp.welromex.vizopic.net.entry.Channel;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ChannelServer;

/**
 * Later runs of the splash (job 1), the web page (3), the banner (5), the update prompt (6), the
 * channel item (8) and the editor's location (16), each opened as the screen before it opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = ShadowGPUImage.class)
public class JobScreensTest {

    /**
     * Frame count for the seeded gallery items and for the published zip; the detail test waits
     * for frame index FRAMES - 1, which is 3, to be on disk.
     */
    private static final int FRAMES = 4;
    /**
     * One blank 54x96 RGB image, written as every frame of the published zip; its pixels are never
     * checked.
     */
    private static final BufferedImage FRAME = new BufferedImage(54, 96, BufferedImage.TYPE_INT_RGB);
    /**
     * Database access used both to seed items and to read back image folders and channel items
     * after the screens have run.
     */
    private final DBManager db = new DBManager();
    private Application app;
    private ChannelServer server;

    @Before
    public void setUp() throws Exception {
        // The phone setup and the preference below must be in place before any screen is built.
        app = RuntimeEnvironment.getApplication();
        AppStart.setUpPhone(app);
        server = ChannelServer.startLocal("2.10.0");
        // The server URL is set as a system property and cleared in tearDown, so no later test
        // reaches a stopped server.
        System.setProperty("vizopic.server", server.url());
        new References(app).setBoolean("key_term_show", true);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("vizopic.server");
        // Undoes overrideExecutor from the tests that pause AsyncTasks, so the next test gets the
        // normal executor back.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void laterRunUpdatesOrientationsOnceWithItsProgressThenOpensTheChannel() throws Exception {
        // Two items exist before the splash runs. The assertions at the end expect only the second
        // to finish with screen orientation 1 and the first with 0.
        createItem("20260101_100000", FRAMES, 1, false, null);
        createItem("20260102_100000", FRAMES, 2, false, null);
        // The splash's AsyncTasks run when told (here, to see the update's progress layout while it
        // runs; AsyncTask's serial executor may still hold an earlier test's task).
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // setup() runs create through resume, so the splash's tasks are queued on the paused
        // executor and do not run yet.
        VizoSplashActivity splash = Robolectric.buildActivity(VizoSplashActivity.class).setup().get();
        // The first runAll lets the queued work start. After idling, the loading layout must
        // already be visible, which shows the progress view appears before the update ends.
        background.runAll();
        idle(50);
        View loading = splash.findViewById(R.id.layout_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The bar is read before the main looper idles again, so the value seen is the one reached
        // when the background work ends, before the layout is hidden.
        background.runAll();
        assertEquals(50, ((ProgressBar) splash.findViewById(R.id.progress_update_data)).getProgress());
        idle(50);
        assertEquals(View.GONE, loading.getVisibility());
        // next() returns the Intent the splash started. The update must end in the channel screen
        // and set key_updated.
        assertEquals(VizoChanelActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(new References(app).getBoolean("key_updated", false));
        // The orientation is written off the main thread, so the test waits for the second item
        // before it checks the first item and the second item's stored play info.
        waitFor(() -> db.getImageFolder("20260102_100000").getCameraInfo().getScreenOrientation() == 1);
        assertEquals(0, db.getImageFolder("20260101_100000").getCameraInfo().getScreenOrientation());
        assertEquals(1, StorageManager.getPlayInfo(db.getImageFolder("20260102_100000").getPath()).getOrientation());
    }

    @Test
    public void laterRunOpensTheChannelWithCachedItemsAndANewerServerVersionPromptsTheStore() {
        // With key_updated already true, the splash is expected to open the channel screen without
        // the progress layout step.
        new References(app).setBoolean("key_updated", true);
        for (int id = 1; id <= 2; id++) {
            // Each item is built from JSON with id 1 or 2, three thumbnails, and paths under
            // content/thumb and content/org.
            db.insertChannelItem(new Gson().fromJson("{\"id\":" + id + ",\"img_name_format\":\"f_%s.jpg\",\"thumb_nums\":3,"
                    + "\"thumb_path\":\"content/thumb/" + id + "\",\"org_path\":\"content/org/" + id + "\"}", ChannelItem.class));
        }
        // The inserts may complete on another thread; waiting here makes sure the splash reads
        // both items.
        waitFor(() -> db.getChannelItems().size() == 2);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        VizoSplashActivity splash = Robolectric.buildActivity(VizoSplashActivity.class).setup().get();
        background.runAll();
        idle(50);
        assertTrue(splash.isFinishing());
        Intent open = next();
        assertEquals(VizoChanelActivity.class.getName(), open.getComponent().getClassName());
        // The cached items travel in the Intent as a parcelable list. Its first element is id 2,
        // the item inserted last, so the list is not in insertion order.
        List<ChannelItem> cached = open.getParcelableArrayListExtra(VizoChanelActivity.CHANNEL_ITEMS);
        assertEquals(2, cached.size());
        assertEquals(2, cached.get(0).getId());

        // The server (2.10.0) is newer than the app (2.5.3): the channel screen prompts the update.
        VizoChanelActivity channel = Robolectric.buildActivity(VizoChanelActivity.class, open).setup().get();
        // The dialog appears only after the server answers, so the wait needs a dialog whose
        // message is message_update_app, not just any dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && channel.getString(R.string.message_update_app).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Accepting the prompt must start a VIEW Intent to the store's details page and finish the
        // channel screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent store = shadowOf(channel).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertTrue(channel.isFinishing());
    }

    @Test
    public void termsPageLoadsUnderItsTitleAndRetriesAfterALoadError() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The terms link starts WebViewActivity, and its Intent is used to build that page.
        welcome.findViewById(R.id.link_term).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next()).setup().get();
        String url = welcome.getString(R.string.link_term);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(welcome.getString(R.string.title_term_of_service_after), page.getTitle().toString());
        // Both the title and the loaded URL must come from string resources:
        // title_term_of_service_after and link_term.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A link followed on the page fails to load; Retry loads the Intent's page again.
        String link = url + "/privacy";
        // Loading a different URL first lets the test show that Retry returns to the Intent's page
        // rather than to the last URL loaded.
        web.loadUrl(link);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The failure is delivered directly to the page's own WebViewClient, as a host lookup
        // error for the followed link.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", link);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_error_network).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progress_load_web).getVisibility());
        // On error the WebView is cleared with an empty document, and both the web view and the
        // progress bar are hidden behind the error layout.
        assertEquals("<html><body></body></html>", shadowOf(web).getLastLoadData().data);
        // Retry must reverse all three visibilities and reload url, not link.
        page.findViewById(R.id.button_retry).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.layout_error_network).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_load_web).getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void channelItemDownloadsItsFramesCountsTheViewAndOpensItsPlaceOnAMap() throws Exception {
        // The content is published through the server API, so the detail screen has a real item to
        // download.
        ChannelItem item = publishChannelItem();
        // The extras the channel list's item click passes.
        Intent intent = new Intent(app, VizoChanelViewDetailActivity.class).putExtra("channel_item", item);
        ActivityController<VizoChanelViewDetailActivity> controller =
                Robolectric.buildActivity(VizoChanelViewDetailActivity.class, intent).setup();
        // An item of orientation 1 asks for landscape, and the screen turns without being rebuilt.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        // Only the orientation field changes in a copy of the current configuration, as a rotation
        // would do.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        VizoChanelViewDetailActivity detail = controller.get();
        View loading = detail.findViewById(R.id.layout_loading);
        // shown latches to true once the loading layout is seen visible, because it may show and
        // hide between polls. The wait then needs it hidden again and the last frame present.
        boolean[] shown = {false};
        // Downloaded frames are stored in the net folder, under a directory named by the item's
        // code, in org.
        File org = new File(new File(StorageManager.create(app).getNetFolder(), item.getCode()), "org");
        waitFor(() -> (shown[0] |= loading.getVisibility() == View.VISIBLE) && loading.getVisibility() == View.GONE
                && new File(org, item.getImageName(FRAMES - 1)).isFile());
        // The view is counted through access_channel. Waiting for the first call and then sleeping
        // 300 ms checks that no second call follows.
        waitFor(() -> server.requests("api/access_channel") >= 1);
        Thread.sleep(300);
        assertEquals(1, server.requests("api/access_channel"));
        // The count shown is the item's count plus the one view just recorded.
        assertEquals(String.valueOf(item.getNumberViews() + 1),
                ((TextView) detail.findViewById(R.id.text_view_number)).getText().toString());

        // The network drops and comes back; the cached frames need none, and no banner stays.
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onLost(network);
            callback.onAvailable(network);
        }
        assertEquals(View.GONE, detail.findViewById(R.id.layout_no_net_work_connection).getVisibility());

        // The location icon must open a geo URI built from the coordinates in the published
        // info.json, 35.6 and 139.7.
        detail.findViewById(R.id.icon_location_share_byuser).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("geo:35.6,139.7"));
    }

    @Test
    public void editorShowsThePlaceAndItsChangeTakesThePickedPlace() throws Exception {
        // The item is created with a location named Old Bay, which the editor must show once it
        // loads.
        createItem("20260103_100000", FRAMES, 0, false,
                new Gson().fromJson("{\"name\":\"Old Bay\"}", LocationContent.class));
        // A resolver is registered for the place-picker action, under the services package, so the
        // editor can start the picker Intent.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PlacePicker.ACTION_PICK_PLACE), picker);
        Intent open = new Intent(app, EditorViewActivity.class).putExtra("ITEM", new GalleryItem("20260103_100000", null, 0));
        EditorViewActivity editor = Robolectric.buildActivity(EditorViewActivity.class, open).setup().get();
        TextView name = editor.findViewById(R.id.location_name);
        waitFor(() -> "Old Bay".equals(name.getText().toString()));

        // The location button opens the place panel; Change then starts the picker for a result.
        editor.findViewById(R.id.btn_location).performClick();
        editor.findViewById(R.id.btn_change_location).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, pick.getAction());
        // The result carries latitude, longitude, name and address. The labels and mPlayerInfo's
        // location must take them as soon as the result arrives.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 43.1).putExtra(PlacePicker.EXTRA_LONGITUDE, 141.3)
                .putExtra(PlacePicker.EXTRA_NAME, "New Hill").putExtra(PlacePicker.EXTRA_ADDRESS, "2 Ridge"));
        assertEquals("New Hill", name.getText().toString());
        assertEquals("2 Ridge", ((TextView) editor.findViewById(R.id.location_address)).getText().toString());
        // mPlayerInfo is private, so it is read by reflection.
        PlayerInfo info = ReflectionHelpers.getField(editor, "mPlayerInfo");
        assertEquals("New Hill", info.getLocationContent().getName());

        // The editor's banner: its open was the first showBanner call; the fifth opens the banner.
        assertEquals(1, new References(app).getInt("show_banner_value", 0));
        // Calls 2 through 5 reach the fifth call, which resets show_banner_value to 0 and starts
        // BannerFragment as an activity.
        for (int i = 2; i <= 5; i++) {
            editor.showBanner();
        }
        assertEquals(0, new References(app).getInt("show_banner_value", -1));
        Intent bannerIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(BannerFragment.class.getName(), bannerIntent.getComponent().getClassName());
        // The same Intent is built into the banner twice, so Close and Show details are each
        // tested on a fresh instance.
        BannerFragment banner = Robolectric.buildActivity(BannerFragment.class, bannerIntent).setup().get();
        banner.findViewById(R.id.btn_close).performClick();
        assertTrue(banner.isFinishing());
        banner = Robolectric.buildActivity(BannerFragment.class, bannerIntent).setup().get();
        banner.findViewById(R.id.btn_show_details).performClick();
        Intent store = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("details?id="));
        assertTrue(banner.isFinishing());
    }

    /** Shares a landscape content with a place in its info.json to the channel, as a phone did, and reads it back. */
    private ChannelItem publishChannelItem() throws Exception {
        // The zip holds FRAMES frames named frame_0000.jpg upward, then an info.json with
        // orientation 1 and a place. The orientation and map assertions depend on that file.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < FRAMES; i++) {
                out.putNextEntry(new ZipEntry(String.format(Locale.US, "frame_%04d.jpg", i)));
                ImageIO.write(FRAME, "jpg", out);
            }
            out.putNextEntry(new ZipEntry("info.json"));
            out.write("{\"orientation\":1,\"location\":{\"name\":\"Bay\",\"lat\":35.6,\"lon\":139.7}}".getBytes());
        }
        // Uses a client already logged in to the server, so create_content is accepted.
        OkHttpClient http = loggedIn(server);
        String api = server.url() + "api/";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("sns-type", "channel")
                .addFormDataPart("image-data", "item.zip", RequestBody.create(null, zip.toByteArray())).build();
        http.newCall(new Request.Builder().url(api + "create_content").post(body).build()).execute().close();
        // Reads the first page of the channel. With one item published, item 0 is the one just
        // created.
        String json = http.newCall(new Request.Builder().url(api + "v2/get_channel?last_id=0&filter_country=&sort=0"
                + "&last_sort_value=0").build()).execute().body().string();
        return new Gson().fromJson(json, Channel.class).getItems().get(0);
    }
}
