/*
 * Checks which filters FilterManager.getBitmapWithFilterApplied hands to GPUImage for each effect
 * index, with and without an adjuster. The shadowed GPUImage records the last filter it rendered.
 * renderedFilters reads that filter as a group so each test can compare its contents. setUp resets
 * the shadow before every test, so a test that renders nothing sees no filter.
 */
package co.jp.welromex.vizopic.filter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectWarmFilter;
import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import co.jp.welromex.vizopic.filter.helper.VizoFilterType;
import co.jp.welromex.vizopic.filter.helper.VizoImageFilterTools;
import co.jp.welromex.vizopic.filter.model.adjust.VizoFilterAdjuster;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowGPUImage.class)
public class FilterManagerTest {

    private FilterManager filterManager;
    private Bitmap frame;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        filterManager = new FilterManager(context);
        // An 8x4 frame is enough, because only the filters chosen are checked, not the pixels.
        frame = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        ShadowGPUImage.reset();
    }

    private List<GPUImageFilter> renderedFilters() {
        // A render always goes through a VizoEffectBaseGroupFilter, so the filters of that group
        // are what was applied.
        return ((VizoEffectBaseGroupFilter) ShadowGPUImage.getLastFilter()).getFilters();
    }

    @Test
    public void effectIndexRendersTheListedEffectThenTheAdjustments() {
        VizoFilterAdjuster adjuster = new VizoFilterAdjuster();
        int warm = filterManager.getEffectColor().filters.indexOf(VizoFilterType.WARM);

        Bitmap result = filterManager.getBitmapWithFilterApplied(frame, warm, adjuster);

        // An effect render returns a new bitmap, never the input itself.
        assertNotSame(frame, result);
        List<GPUImageFilter> filters = renderedFilters();
        // The group holds the warm effect first, then the adjuster's four filters in the order of
        // its own list (positions 1..4).
        assertEquals(5, filters.size());
        assertTrue(filters.get(0) instanceof VizoEffectWarmFilter);
        assertEquals(adjuster.getAdjustList(), filters.subList(1, 5));
    }

    @Test
    public void everyEntryOfTheEffectListRendersItsOwnEffect() {
        VizoImageFilterTools.FilterList list = filterManager.getEffectColor();
        assertEquals(17, list.filters.size());
        // Starts at 1 because index 0 is the plain original, which renders nothing without an
        // adjuster. Each other entry renders exactly one filter, of the class that
        // createFilterForType makes for that entry. Its name is used as the failure message.
        for (int i = 1; i < list.filters.size(); i++) {
            filterManager.getBitmapWithFilterApplied(frame, i, null);
            List<GPUImageFilter> filters = renderedFilters();
            assertEquals(1, filters.size());
            assertEquals(list.names.get(i), VizoImageFilterTools.createFilterForType(list.filters.get(i)).getClass(),
                    filters.get(0).getClass());
        }
    }

    @Test
    public void originalRendersOnlyTheAdjustmentsOrNothing() {
        // For -1 and 0 with no adjuster, the input bitmap comes back unchanged and GPUImage is
        // never called.
        assertSame(frame, filterManager.getBitmapWithFilterApplied(frame, -1, null));
        assertSame(frame, filterManager.getBitmapWithFilterApplied(frame, 0, null));
        assertNull(ShadowGPUImage.getLastFilter());

        VizoFilterAdjuster adjuster = new VizoFilterAdjuster();
        filterManager.getBitmapWithFilterApplied(frame, -1, adjuster);
        // With an adjuster, the original renders only the adjust filters.
        assertEquals(adjuster.getAdjustList(), renderedFilters());
    }
}
