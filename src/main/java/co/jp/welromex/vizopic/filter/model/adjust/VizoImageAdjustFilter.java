/*
 * Builds a group filter from contrast, brightness, exposure, hue, saturation and sharpen filters
 * with their starting settings. The list is handed to the base group constructor. initFilters is
 * static because it runs inside the super call, before the instance exists.
 */
package co.jp.welromex.vizopic.filter.model.adjust;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import java.util.ArrayList;
import java.util.List;

public class VizoImageAdjustFilter extends VizoEffectBaseGroupFilter {
    public VizoImageAdjustFilter() {
        super(initFilters());
    }

    /**
     * Each call creates new filter objects, so no two instances share filters. Contrast starts at
     * 1.0, and exposure and hue start at 0.0.
     */
    private static List<GPUImageFilter> initFilters() {
        List<GPUImageFilter> vizoEffectBaseFilters = new ArrayList<>();
        vizoEffectBaseFilters.add(new GPUImageContrastFilter(1.0f));
        vizoEffectBaseFilters.add(new GPUImageBrightnessFilter());
        vizoEffectBaseFilters.add(new GPUImageExposureFilter(0.0f));
        vizoEffectBaseFilters.add(new GPUImageHueFilter(0.0f));
        vizoEffectBaseFilters.add(new GPUImageSaturationFilter());
        vizoEffectBaseFilters.add(new GPUImageSharpenFilter());
        return vizoEffectBaseFilters;
    }
}
