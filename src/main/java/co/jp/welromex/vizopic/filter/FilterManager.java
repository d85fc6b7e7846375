package co.jp.welromex.vizopic.filter;

import android.content.Context;
import android.graphics.Bitmap;

import co.jp.welromex.vizopic.filter.helper.VizoFilterType;
import co.jp.welromex.vizopic.filter.helper.VizoImageFilterTools;
import co.jp.welromex.vizopic.filter.model.adjust.VizoFilterAdjuster;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the effect and adjust lists and renders a frame through an effect and the
 * adjustments.
 */
public class FilterManager {

    /**
     * NONE keeps the original frames; EFFECT_COLOR renders them through a filter.
     */
    public enum EditType {
        NONE,
        EFFECT_COLOR
    }

    private Context mContext;

    public FilterManager(Context context) {
        mContext = context;
    }

    public VizoImageFilterTools.FilterList getAdjustList() {
        return VizoImageFilterTools.getListAdjust();
    }

    /**
     * The position in this list is the effect id; position 0 is the original.
     */
    public VizoImageFilterTools.FilterList getEffectColor() {
        return VizoImageFilterTools.getListColorFilter();
    }

    /**
     * Renders the bitmap through the effect at indexFilter of the effect list (none for the
     * original, id -1 or 0) followed by the adjuster's filters. The bitmap comes back as it is
     * when there is nothing to apply. Called from a worker thread for each frame.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, int indexFilter, VizoFilterAdjuster adjuster) {
        List<GPUImageFilter> filters = new ArrayList<>();
        List<VizoFilterType> types = getEffectColor().filters;
        if (indexFilter > 0 && indexFilter < types.size()) {
            GPUImageFilter effect = VizoImageFilterTools.createFilterForType(types.get(indexFilter));
            if (effect != null) {
                filters.add(effect);
            }
        }
        if (adjuster != null) {
            filters.addAll(adjuster.getAdjustList());
        }
        GPUImageFilter filter = VizoImageFilterTools.createVizo360Filter(filters);
        if (bitmap == null || filter == null) {
            return bitmap;
        }
        // A GPUImage per frame: the library queues every filter it is given for a screen that
        // this off-screen use never draws.
        GPUImage gpuImage = new GPUImage(mContext);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
