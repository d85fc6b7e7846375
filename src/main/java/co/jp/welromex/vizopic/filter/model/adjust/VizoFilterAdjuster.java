/*
 * Routes slider percentages to one selected brightness, contrast, exposure or sharpen filter. The
 * no-argument constructor fills a static map, shared by all instances, with one new filter per
 * type. setAdjust then wraps the mapped filter in a new adjuster, so adjust(percentage) changes
 * that shared filter but records its percent on the new wrapper. getPercent reads percent from the
 * map entries, and getAdjustList returns the map's filters. After reset, setAdjust needs the
 * no-argument constructor to run again.
 */
package co.jp.welromex.vizopic.filter.model.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import co.jp.welromex.vizopic.filter.helper.VizoFilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VizoFilterAdjuster {
    /**
     * Static, so every no-argument construction replaces all four entries with new filters for all
     * instances.
     */
    public static final HashMap<VizoFilterType, VizoAdjustBase> adjustList = new HashMap<>();
    private VizoAdjustBase<? extends GPUImageFilter> adjuster;

    public VizoAdjustBase<? extends GPUImageFilter> getAdjuster() {
        return adjuster;
    }

    public VizoFilterAdjuster() {
        VizoAdjustBase<GPUImageBrightnessFilter> brightness = new VizoBrightnessAdjuster();
        brightness.filter( new GPUImageBrightnessFilter());
        adjustList.put(VizoFilterType.BRIGHTNESS, brightness);

        VizoAdjustBase<GPUImageContrastFilter> contrast = new VizoContrastAdjuster();
        // Contrast 1.0 and exposure 0.0 match the 50% points of their adjusters' ranges.
        contrast.filter(new GPUImageContrastFilter(1.0f));
        adjustList.put(VizoFilterType.CONTRAST, contrast);

        VizoAdjustBase<GPUImageExposureFilter> exposure = new VizoExposureAdjuster();
        exposure.filter(new GPUImageExposureFilter(0.0f));
        adjustList.put(VizoFilterType.EXPOSURE, exposure);


        VizoAdjustBase<GPUImageSharpenFilter> sharpen = new VizoSharpnessAdjuster();
        sharpen.filter(new GPUImageSharpenFilter());
        adjustList.put(VizoFilterType.SHARPEN, sharpen);
    }

    /**
     * Picks an adjuster by the filter's runtime class. Any other filter, or null, leaves adjuster
     * null, so canAdjust returns false and adjust does nothing.
     */
    public VizoFilterAdjuster(GPUImageFilter filter) {
        if (filter instanceof GPUImageSharpenFilter) {
            this.adjuster = (new VizoSharpnessAdjuster()).filter(filter);
        } else if (filter instanceof GPUImageContrastFilter) {
            this.adjuster = (new VizoContrastAdjuster()).filter(filter);
        } else if (filter instanceof GPUImageExposureFilter) {
            this.adjuster = (new VizoExposureAdjuster()).filter(filter);
        } else if (filter instanceof GPUImageBrightnessFilter) {
            this.adjuster = (new VizoBrightnessAdjuster()).filter(filter);
        } else {
            this.adjuster = null;
        }
    }

    public void adjust(int percentage, VizoFilterType vizoFilterType) {
        if (this.adjuster != null) {
        }
    }

    /**
     * If the map has no entry for the type, as after reset, the lookup returns null and getFilter
     * throws NullPointerException for all four types.
     */
    public void setAdjust(VizoFilterType vizoFilterType) {
        if(vizoFilterType == VizoFilterType.BRIGHTNESS){
            this.adjuster = (new VizoBrightnessAdjuster()).filter(getAdjustBase(vizoFilterType).getFilter());
        }else if(vizoFilterType == VizoFilterType.CONTRAST){
            this.adjuster = (new VizoContrastAdjuster()).filter(getAdjustBase(vizoFilterType).getFilter());
        }else if(vizoFilterType == VizoFilterType.EXPOSURE){
            this.adjuster = (new VizoExposureAdjuster()).filter(getAdjustBase(vizoFilterType).getFilter());
        }else if(vizoFilterType == VizoFilterType.SHARPEN){
            this.adjuster = (new VizoSharpnessAdjuster()).filter(getAdjustBase(vizoFilterType).getFilter());
        }else{
            this.adjuster = null;
        }
    }

    /**
     * Empties the map for every instance; the current adjuster keeps its filter.
     */
    public void reset(){
        adjustList.clear();
    }

    public boolean canAdjust() {
        return this.adjuster != null;
    }

    /**
     * Does nothing until a constructor or setAdjust has chosen an adjuster.
     */
    public void adjust(int percentage) {
        if (this.adjuster != null) {
            this.adjuster.adjust(percentage);
        }
    }

    /**
     * Returns 0 when the type has no entry, including after reset.
     */
    public int getPercent(VizoFilterType type) {
        for (Map.Entry<VizoFilterType, VizoAdjustBase> entry : adjustList.entrySet()) {
            if (type == entry.getKey()) {
                return entry.getValue().percent;
            }
        }
        return 0;
    }

    private VizoAdjustBase getAdjustBase(VizoFilterType type) {
        return adjustList.get(type);
    }

    /**
     * The list follows HashMap iteration order, not insertion order, so its filter order is
     * unspecified.
     */
    public List<GPUImageFilter> getAdjustList() {
        List<GPUImageFilter> list = new ArrayList<>();
        for (Map.Entry<VizoFilterType, VizoAdjustBase> entry : adjustList.entrySet()) {
            list.add(entry.getValue().getFilter());
        }
        return list;
    }
}
