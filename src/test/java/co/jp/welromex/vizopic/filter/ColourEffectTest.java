/*
 * Drives the editor activity through the colour effect and adjust screens under Robolectric, with
 * a shadowed GPUImage. startEditor builds an item of FRAMES frames and opens the editor on its
 * effect tab. pickEffect then waits for the previews, taps one effect and waits until the save
 * button turns on. The tests check the files the render leaves in the effect folder, the effect
 * stored in the database after save or cancel, the size of re-rendered large frames, and the
 * filter group used after an adjust slider is released. Each test calls startEditor first, because
 * that call sets folder.
 */
package co.jp.welromex.vizopic.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.jp.welromex.vizopic.TestSupport.createItem;
import static co.jp.welromex.vizopic.TestSupport.idle;
import static co.jp.welromex.vizopic.TestSupport.tap;
import static co.jp.welromex.vizopic.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.AppStart;
import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.EditorViewActivity;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.filter.adapter.EffectsColorAdapter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectWarmFilter;
import co.jp.welromex.vizopic.filter.helper.VizoFilterType;
import co.jp.welromex.vizopic.filter.model.adjust.VizoFilterAdjuster;
import co.jp.welromex.vizopic.net.service.UploadManagerService;
import co.jp.welromex.vizopic.util.database.DBManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Colour effects and adjustments (jobs 12, 13) as the editor runs them: the effect list's previews,
 * a tap on an effect rendering every frame into the effect's folder, save storing it, and a released
 * adjust slider rendering the frames again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = ShadowGPUImage.class)
public class ColourEffectTest {

    /**
     * The number of frames in the test item. Each render must write, or count, this many frames.
     */
    private static final int FRAMES = 10;
    /**
     * The item name. It is both the folder name given to createItem and the database key for the
     * current effect.
     */
    private static final String NAME = "20260201_100000";
    private final DBManager db = new DBManager();
    /**
     * Assigned by startEditor, so it is only valid after that call.
     */
    private File folder;

    @Test
    public void pickingAnEffectRendersEveryFrameIntoItsFolderAndSaveKeepsIt() throws Exception {
        EditorViewActivity editor = startEditor();
        int warm = pickEffect(editor, VizoFilterType.WARM);
        // The effect folder is named from the effect's index in the list, passed through the app's
        // cache name format.
        String code = String.format(Locale.US, co.jp.welromex.vizopic.common.Config.FORMAT_CACHE_IMAGE_NAME, warm);
        File effectFolder = new File(folder, code);
        for (int i = 0; i < FRAMES; i++) {
            assertTrue(new File(effectFolder, String.format(Locale.US, "frame_%04d.jpg", i)).isFile());
        }
        // progress_left is hidden once the render has finished.
        assertEquals(View.GONE, editor.findViewById(R.id.progress_left).getVisibility());

        editor.findViewById(R.id.button_save).performClick();
        // Save asks for confirmation. Only the positive button of that dialog stores the effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving goes on off the test thread, so the test polls until the database shows the
        // picked effect id.
        waitFor(() -> db.getCurrentEffect(NAME).getEffectId() == warm);
        assertEquals(code, db.getCurrentEffect(NAME).getEffectCode());
        // Save also writes info.json into the effect folder next to the frames.
        assertTrue(new File(effectFolder, "info.json").isFile());
    }

    @Test
    public void cancellingAPickedEffectKeepsTheStoredOneAndBackReportsNoChange() throws Exception {
        EditorViewActivity editor = startEditor();
        pickEffect(editor, VizoFilterType.WARM);
        editor.findViewById(R.id.check_bock_full_screen).performClick();
        editor.findViewById(R.id.back_button).performClick();
        // Leaving after a cancel reports no change to the caller, and the stored effect stays at
        // -1, meaning none.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(-1, db.getCurrentEffect(NAME).getEffectId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargeFrameRendersAtTheEffectSizeAndAMissingOneIsNotWritten() throws Exception {
        EditorViewActivity editor = startEditor();
        // A 4K (portrait) frame 0, and a frame 5 that is gone, before the render reads them.
        File original = new File(folder, "original");
        // Replaces frame 0 with a 2160x3840 JPEG before the render reads it. NATIVE graphics mode
        // is needed so that real pixels are decoded and scaled.
        ImageIO.write(new BufferedImage(2160, 3840, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(original, "frame_0000.jpg"));
        assertTrue(new File(original, "frame_0005.jpg").delete());
        int warm = pickEffect(editor, VizoFilterType.WARM);
        File effectFolder = new File(folder, String.format(Locale.US,
                co.jp.welromex.vizopic.common.Config.FORMAT_CACHE_IMAGE_NAME, warm));

        // A portrait item renders at 540x960.
        BufferedImage first = ImageIO.read(new File(effectFolder, "frame_0000.jpg"));
        assertEquals(540, first.getWidth());
        assertEquals(960, first.getHeight());
        // A frame missing from "original" is skipped rather than written to the effect folder.
        assertFalse(new File(effectFolder, "frame_0005.jpg").exists());
    }

    @Test
    public void releasingTheAdjustSliderRendersTheFramesAgainWithTheAdjustment() throws Exception {
        EditorViewActivity editor = startEditor();
        pickEffect(editor, VizoFilterType.WARM);
        // Switches to the adjust tab and taps its first tool, which is the brightness slider
        // checked below.
        editor.findViewById(R.id.radio_effect_adjust).performClick();
        idle(300);
        RecyclerView tools = editor.findViewById(R.id.list_view_adjust);
        tap(tools, tools.findViewHolderForAdapterPosition(0).itemView);
        idle(600);

        // The render count is taken before the drag, so the wait below needs FRAMES new renders
        // caused by the release.
        int rendered = ShadowGPUImage.getRenderCount();
        SeekBar slider = editor.findViewById(R.id.adjust_seek_bar);
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Presses at the middle of the slider, drags to 90 % of its width, and lifts there. The
        // frames are rendered again only once the slider is released.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.9f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth() * 0.9f, y, 0));
        waitFor(() -> ShadowGPUImage.getRenderCount() >= rendered + FRAMES);

        // Brightness runs -1..1 over the slider, so 90 % of it is about 0.8.
        GPUImageFilter brightness = VizoFilterAdjuster.adjustList.get(VizoFilterType.BRIGHTNESS).getFilter();
        // At 90 % along, the brightness is -1 + 2 × 0.9 = 0.8. The check allows ±0.1.
        assertEquals(0.8f, (float) ReflectionHelpers.getField(brightness, "brightness"), 0.1f);
        // The last render used a group with the warm effect first and the shared brightness filter
        // among the rest.
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) ShadowGPUImage.getLastFilter()).getFilters();
        assertTrue(filters.get(0) instanceof VizoEffectWarmFilter);
        assertTrue(filters.contains(brightness));
    }

    private EditorViewActivity startEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up the app as a phone, and sets UploadManagerService's static currentStatus to 0
        // before the editor starts.
        AppStart.setUpPhone(app);
        ReflectionHelpers.setStaticField(UploadManagerService.class, "currentStatus", 0);
        folder = createItem(NAME, FRAMES, 0, false, null);
        // The editor finds its item through the GalleryItem passed under "ITEM".
        Intent intent = new Intent(app, EditorViewActivity.class).putExtra("ITEM", new GalleryItem(NAME, null, 0));
        EditorViewActivity editor = Robolectric.buildActivity(EditorViewActivity.class, intent).setup().get();
        // Lets the editor's startup work on the main looper finish before the effect tab is
        // opened.
        idle(600);
        editor.findViewById(R.id.btn_effect).performClick();
        return editor;
    }

    /** Taps the effect in the list once the previews are made and waits until its render ends. */
    private int pickEffect(EditorViewActivity editor, VizoFilterType type) {
        RecyclerView list = editor.findViewById(R.id.list_view_effect_color);
        EffectsColorAdapter adapter = (EffectsColorAdapter) list.getAdapter();
        // The previews task has rendered the first frame through every effect of the list.
        waitFor(() -> adapter.getSelectedItemCount() == 17);
        idle(300);
        // The position in the adapter equals the effect's index in FilterManager's list. That
        // index is also the id the tests check in the database and in the folder name.
        int index = new FilterManager(editor).getEffectColor().filters.indexOf(type);
        list.scrollToPosition(index);
        idle(200);
        // The row is scrolled into view first, so that a view holder exists at that position.
        tap(list, list.findViewHolderForAdapterPosition(index).itemView);
        View save = editor.findViewById(R.id.button_save);
        // The save button becomes enabled only once the render of the picked effect has ended.
        waitFor(save::isEnabled);
        return index;
    }
}
