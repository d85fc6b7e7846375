/*
 * Runs the gallery, editor and caption screens under Robolectric over items that
 * TestSupport.createItem writes to storage and to the DBManager database. Each test seeds its
 * items, builds the activity, then acts through clicks, touch drags and lifecycle calls, and waits
 * with TestSupport.waitFor or advances the looper with idle before asserting. State that no view
 * shows, such as the gallery's item list, the caption menu and the progress wheel's target, is
 * read by reflection. Screens are linked through intents read from the shadows, and results are
 * handed back with receiveResult. The view-count test alone starts a local ChannelServer and stops
 * it in finally.
 */
package co.jp.welromex.vizopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static co.jp.welromex.vizopic.TestSupport.idle;
import static co.jp.welromex.vizopic.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.TestSupport;
import co.jp.welromex.vizopic.camera.CameraInfo;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.filter.ShadowGPUImage;
import co.jp.welromex.vizopic.net.service.UploadManagerService;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.view.PlayerViewEditor;
import co.jp.welromex.vizopic.player.view.trim.TrimRangeSeekBar;
import co.jp.welromex.vizopic.util.References;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.view.VizoButtonFilter;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ChannelServer;

/**
 * Gallery (job 10, with its view counts from the channel server), editor delete and trim (jobs 14,
 * 15) and the caption screen (job 17), each run as its user runs it, over items stored as the
 * camera leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = ShadowGPUImage.class)
public class GalleryEditorTest {

    /**
     * Frame count given to every item that the local createItem helper makes; the caption test
     * passes it too.
     */
    private static final int FRAMES = 10;
    private Application app;
    /**
     * Shared by the tests to seed rows and to check them after a screen has acted.
     */
    private final DBManager db = new DBManager();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.setUpPhone(app);
        // A static field keeps its value from one test to the next, so each test starts with
        // currentStatus at 0.
        ReflectionHelpers.setStaticField(UploadManagerService.class, "currentStatus", 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryListsItemsUnderEachFilterAndANewCaptureFirst() throws IOException {
        // One uploaded item and one not, so each filter below lists a different one of them.
        createItem("20260101_100000", true);
        createItem("20260102_100000", false);
        ActivityController<VizoMyGalleryActivity> controller = Robolectric.buildActivity(VizoMyGalleryActivity.class).setup();
        VizoMyGalleryActivity gallery = controller.get();
        RecyclerView list = gallery.findViewById(R.id.list_chanel);
        // The list loads asynchronously, so the test waits until both rows are in the adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        VizoButtonFilter filter = gallery.findViewById(R.id.btn_filter);
        // Lets the rows lay out so that a view holder exists at position 0.
        idle(100);
        View first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.preview_image);
        filter.performClick();
        // A tap on a row while the filter's list loads opens nothing.
        first.performClick();
        // getNextStartedActivity returns null here because the tap started nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The label switches to the cloud filter at once, before its list has loaded.
        assertEquals(gallery.getString(R.string.filter_cloud), filter.getText().toString());
        // Waiting for both the button to be enabled again and a single row means the cloud list,
        // holding only the uploaded item, is in place.
        waitFor(() -> filter.isEnabled() && list.getAdapter().getItemCount() == 1);
        assertEquals("20260101_100000", listed(gallery, 0));
        // The second press lists only the item that was not uploaded; the third press lists both
        // again.
        filter.performClick();
        waitFor(() -> filter.isEnabled() && list.getAdapter().getItemCount() == 1);
        assertEquals("20260102_100000", listed(gallery, 0));
        filter.performClick();
        waitFor(() -> filter.isEnabled() && list.getAdapter().getItemCount() == 2);

        // The camera hands a new capture (of a single frame) over under "key_new_item" and the
        // gallery shows it first, its own (red) frame on the row that showed a black one.
        PlayerInfo info = new PlayerInfo();
        // One frame only, so the row's preview can only be this red frame.
        info.setImageCount(1);
        // A 54 by 96 image filled with pure red, later checked at the row's centre pixel.
        BufferedImage red = new BufferedImage(54, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = red.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 54, 96);
        // The supplier returns the same red image for every frame index.
        TestSupport.createItem("20251231_100000", false, info, new CameraInfo(0, 0), i -> red);
        // "key_new_item" is the name the camera leaves for the gallery to pick up.
        new References(app).setString("key_new_item", "20251231_100000");
        // Runs the gallery through pause to resume without recreating it, so the new item is added
        // to the list the gallery already holds.
        controller.pause().stop().restart().start().resume();
        assertEquals(3, list.getAdapter().getItemCount());
        // The new item is dated before both seeded ones yet sits at position 0, so it was put
        // first rather than sorted in.
        assertEquals("20251231_100000", listed(gallery, 0));
        idle(100);
        ImageView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.preview_image);
        Bitmap shown = ((BitmapDrawable) row.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Red above 200 and green below 60 allows for scaling and colour conversion while still
        // rejecting a black frame (0, 0, 0).
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);

        gallery.findViewById(R.id.btn_settings).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        // The settings screen is built from the intent the gallery started, so it gets the same
        // extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        settings.findViewById(R.id.setting_term).performClick();
        // The terms row opens the same link_term resource that the welcome screen uses.
        assertEquals(settings.getString(R.string.link_term), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.setting_rate).performClick();
        // Rate shows an alert dialog instead of starting an activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aNewCaptureTakesTheEmptyPanelsPlaceUnlessTheFilterLeavesItOut() throws IOException {
        ActivityController<VizoMyGalleryActivity> controller = Robolectric.buildActivity(VizoMyGalleryActivity.class).setup();
        VizoMyGalleryActivity gallery = controller.get();
        RecyclerView list = gallery.findViewById(R.id.list_chanel);
        View empty = gallery.findViewById(R.id.layout_empty);
        // With no items stored, the empty panel is what the gallery first shows.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        createItem("20260107_100000", false);
        new References(app).setString("key_new_item", "20260107_100000");
        // The same pause-to-resume pass as in the previous test, which picks up "key_new_item".
        controller.pause().stop().restart().start().resume();
        assertEquals(1, list.getAdapter().getItemCount());
        // The panel is hidden and the list shown as soon as the first item arrives.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Under CLOUD the next capture, not uploaded, stays out.
        VizoButtonFilter filter = gallery.findViewById(R.id.btn_filter);
        filter.performClick();
        // No item is uploaded, so under CLOUD the list is empty and the panel comes back.
        waitFor(() -> filter.isEnabled() && empty.getVisibility() == View.VISIBLE);
        createItem("20260108_100000", false);
        new References(app).setString("key_new_item", "20260108_100000");
        controller.pause().stop().restart().start().resume();
        // The new capture is not uploaded, so the CLOUD filter leaves it out and the panel stays.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void pullToRefreshEndsWithTheServersViewCounts() throws IOException {
        // Points the app at the local server through the "vizopic.server" property; the finally
        // block clears it again so that other tests do not see it.
        ChannelServer server = ChannelServer.startLocal("2.5.3");
        System.setProperty("vizopic.server", server.url());
        try {
            // Contents 1 and 2 on the channel; this phone's upload is content 2.
            server.seed(Paths.get("stubs/server/seed"));
            createItem("20260106_100000", true);
            // Setting the content id in the database is what makes this item content 2 on the
            // channel.
            ImageFolder uploaded = db.getImageFolder("20260106_100000");
            uploaded.setContentId("2");
            db.updateImageFolder(uploaded);
            // Holds until the update can be read back, so the gallery opens on the stored id.
            waitFor(() -> "2".equals(db.getImageFolder("20260106_100000").getContentId()));
            VizoMyGalleryActivity gallery = Robolectric.buildActivity(VizoMyGalleryActivity.class).setup().get();
            RecyclerView list = gallery.findViewById(R.id.list_chanel);
            String format = gallery.getString(R.string.label_view_number);
            // label_view_number formatted with 0 is the first count shown, before anybody has
            // viewed the content.
            waitFor(() -> list.getAdapter().getItemCount() == 1 && viewsShown(list).equals(String.format(format, 0)));

            // Somebody views it on the channel; a pull fetches the new count.
            TestSupport.loggedIn(server).newCall(new Request.Builder().url(server.url() + "api/access_channel")
                    .post(RequestBody.create(null, "{\"content-id\":2}")).build()).execute().close();
            // A single access_channel call raises the count that the pull shows from 0 to 1.
            pull(gallery);
            assertEquals(String.format(format, 1), viewsShown(list));

            // The content leaves the channel; the next pull shows no count for it.
            TestSupport.loggedIn(server).newCall(new Request.Builder().url(server.url() + "api/delete_content/2")
                    .post(RequestBody.create(null, "")).build()).execute().close();
            pull(gallery);
            // Once delete_content/2 has run, the pull leaves the row's count text empty.
            assertEquals("", viewsShown(list));
        } finally {
            server.stop();
            System.clearProperty("vizopic.server");
        }
    }

    @Test
    public void editorDeleteRemovesFilesAndRowsAndTheGalleryDropsTheItem() throws IOException {
        // The folder is kept so its removal can be checked after the delete.
        File folder = createItem("20260103_100000", false);
        VizoMyGalleryActivity gallery = Robolectric.buildActivity(VizoMyGalleryActivity.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.list_chanel);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        idle(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.preview_image).performClick();
        // The gallery opens the editor for a result, so the intent is taken from the for-result
        // record; it is needed again to deliver the result.
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;

        EditorViewActivity editor = startEditor(open);
        editor.findViewById(R.id.btn_delete).performClick();
        // Confirms the delete through the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(editor.isFinishing());
        // ACTION_DELETE is the result code that tells the gallery to drop the item.
        assertEquals(VizoMyGalleryActivity.ACTION_DELETE, shadowOf(editor).getResultCode());
        assertFalse(folder.exists());
        // The row is removed asynchronously, so the test waits for it.
        waitFor(() -> db.getImageFolder("20260103_100000") == null);

        // Delivers the editor's result to the gallery as if the editor had returned, and the
        // gallery removes the row.
        shadowOf(gallery).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void trimRangeLimitsFramesPlayedAndIsSavedWithTheEffect() throws IOException {
        createItem("20260104_100000", false);
        // The editor is opened directly with a GalleryItem for the stored name, without going
        // through the gallery.
        GalleryItem item = new GalleryItem("20260104_100000", null, 0);
        EditorViewActivity editor = startEditor(new Intent(app, EditorViewActivity.class).putExtra("ITEM", item));
        editor.findViewById(R.id.btn_effect).performClick();
        editor.findViewById(R.id.radio_effect_crop).performClick();
        // Lets the crop panel and the seek bar lay out, so that getWidth returns a real width.
        idle(500);

        TrimRangeSeekBar bar = editor.findViewById(R.id.range_seek_bar_trim);
        // end is the bar's last pixel. For a width of 1000, end is 999: the left thumb moves from
        // 1 to 299.7 and the right thumb from 999 to 699.3.
        float end = bar.getWidth() - 1;
        drag(bar, 1, end * 0.3f);
        drag(bar, end, end * 0.7f);
        idle(200);
        editor.findViewById(R.id.button_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Save writes the effect asynchronously; a trimMin above 0 shows that the dragged range
        // was stored.
        waitFor(() -> db.getCurrentEffect("20260104_100000").getTrimMin() > 0);
        // Save leaves edit mode with the bottom tool bar back.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_edit_bottom).getVisibility());
        Effects saved = db.getCurrentEffect("20260104_100000");
        assertTrue(saved.getTrimMin() > 0 && saved.getTrimMin() < saved.getTrimMax());

        PlayerViewEditor player = editor.findViewById(R.id.player_view);
        // Scrubbing right and then left across the player reaches both ends of what it will play.
        drag(player, 10, player.getWidth() - 10);
        int first = player.getCurrentImageIndex();
        drag(player, player.getWidth() - 10, 10);
        int second = player.getCurrentImageIndex();
        // The lowest frame reached equals trimMin and the highest stays within trimMax, so
        // playback is confined to the saved range.
        assertEquals(saved.getTrimMin(), Math.min(first, second));
        assertTrue(Math.max(first, second) <= saved.getTrimMax());
    }

    @Test
    public void captionCountsWeightedLengthBlocksShareAndReturnsTheCaption() throws IOException {
        LocationContent place = new LocationContent();
        place.setName("Old Bay");
        // An item with FRAMES frames and a place named "Old Bay", which Clear later removes.
        TestSupport.createItem("20260105_100000", FRAMES, 0, false, place);
        // The screen gets the folder row and the play info read from that folder's path as its
        // extras.
        PlayerInfo info = StorageManager.getPlayInfo(db.getImageFolder("20260105_100000").getPath());
        Intent intent = new Intent(app, VizoAddCaptionActivity.class)
                .putExtra("CONTENT", db.getImageFolder("20260105_100000")).putExtra("PLAY_INFO", info);
        ActivityController<VizoAddCaptionActivity> controller =
                Robolectric.buildActivity(VizoAddCaptionActivity.class, intent).setup();
        VizoAddCaptionActivity caption = controller.get();
        EditText text = caption.findViewById(R.id.text_caption);
        TextView count = caption.findViewById(R.id.text_count);
        // The menu is read by reflection because its first item, Share, is what the test checks.
        Menu menu = ReflectionHelpers.getField(caption, "menu");

        // Twitter's weighting: a Latin letter counts 1, a Japanese character 2, against 280.
        text.setText("Bay ベイ");
        ProgressWheel wheel = caption.findViewById(R.id.progressbar_count);
        // "Bay ベイ" has three Latin letters, a space and two Japanese characters, so 3 + 1 + 2 × 2
        // = 8. mTargetProgress is in degrees, so dividing by 360 gives 8 / 280.
        assertEquals(8f / 280, (float) ReflectionHelpers.getField(wheel, "mTargetProgress") / 360, 1e-4);
        // 141 'あ' weigh 282, which is 2 over the 280 limit, so the count shows "-2".
        text.setText(new String(new char[141]).replace('\0', 'あ'));
        assertEquals("-2", count.getText().toString());
        // Share stays disabled while the caption is over the limit.
        assertFalse(menu.getItem(0).isEnabled());
        // The screen turns: the caption comes back before the menu, which keeps Share blocked.
        controller.recreate();
        // Lets the recreated screen restore the caption and build its menu before they are read.
        idle(100);
        // recreate made a new activity, so every view and the menu are looked up again.
        caption = controller.get();
        text = caption.findViewById(R.id.text_caption);
        count = caption.findViewById(R.id.text_count);
        menu = ReflectionHelpers.getField(caption, "menu");
        assertFalse(menu.getItem(0).isEnabled());
        // 140 'あ' weigh exactly 280, which is still allowed: Share is enabled and the counter is
        // hidden.
        text.setText(new String(new char[140]).replace('\0', 'あ'));
        assertTrue(menu.getItem(0).isEnabled());
        assertEquals(View.GONE, count.getVisibility());

        // The place is cleared, and the share returns none.
        caption.findViewById(R.id.btn_clear).performClick();
        // Share is triggered as a menu item click, the way the action bar would send it.
        shadowOf(caption).clickMenuItem(R.id.action_share);
        assertEquals(EditorViewActivity.ADD_CAPTION_FOR_SHARE_VIZO_CHANNEL, shadowOf(caption).getResultCode());
        // The returned caption is the text as typed, under the CAPTION extra.
        assertEquals(text.getText().toString(),
                shadowOf(caption).getResultIntent().getStringExtra(VizoAddCaptionActivity.CAPTION));
        PlayerInfo returned = shadowOf(caption).getResultIntent().getParcelableExtra("PLAY_INFO");
        // Clear removed the place, so the returned play info carries no location.
        assertNull(returned.getLocationContent());
        assertTrue(caption.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    private static File createItem(String name, boolean uploaded) throws IOException {
        // Makes an item with FRAMES frames and no place.
        return TestSupport.createItem(name, FRAMES, 0, uploaded, null);
    }

    private static String listed(VizoMyGalleryActivity gallery, int position) {
        // The gallery's own item list holds the order the rows show, and it is read by reflection.
        java.util.List<GalleryItem> items = ReflectionHelpers.getField(gallery, "mGalleryItems");
        return items.get(position).getName();
    }

    /** What the refresh layout does when a pull passes its distance (its animations do not run on the host). */
    private static void pull(VizoMyGalleryActivity gallery) {
        SwipeRefreshLayout refresh = gallery.findViewById(R.id.refresh_layout);
        // setRefreshing(true) followed by a direct onRefresh call is what the layout does when a
        // pull passes its distance; the gallery ends the refresh when its data is in.
        refresh.setRefreshing(true);
        gallery.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // Lets the rows rebind with the new counts before they are read.
        idle(100);
    }

    private static String viewsShown(RecyclerView list) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Returns an empty string when no row is laid out at position 0.
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.text_view_number)).getText().toString();
    }

    private static EditorViewActivity startEditor(Intent intent) {
        EditorViewActivity editor = Robolectric.buildActivity(EditorViewActivity.class, intent).setup().get();
        // Gives the editor time to load the item before the test acts on it.
        idle(600);
        return editor;
    }

    /** A one-finger drag across a view, in steps, as a finger moves. */
    private static void drag(View view, float fromX, float toX) {
        // Drags along the vertical middle of the view.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Sends 20 moves 10 ms apart, each at fraction i / 20 of the way. From 1 to 300, for
        // example, move 10 lands at 150.5, and the final up comes at 220 ms.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 20, y, 0));
            // Runs what each move posted before the next one, as between real touch events.
            idle(20);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        idle(200);
    }
}
