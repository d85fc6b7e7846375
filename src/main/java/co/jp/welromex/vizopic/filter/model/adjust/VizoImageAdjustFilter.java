package co.jp.welromex.vizopic.filter.model.adjust;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import co.jp.welromex.vizopic.filter.base.gpuimage.GPUImageBrightnessFilter;
import co.jp.welromex.vizopic.filter.base.gpuimage.GPUImageContrastFilter;
import co.jp.welromex.vizopic.filter.base.gpuimage.GPUImageExposureFilter;
import co.jp.welromex.vizopic.filter.base.gpuimage.GPUImageFilter;
import co.jp.welromex.vizopic.filter.base.gpuimage.GPUImageHueFilter;
import co.jp.welromex.vizopic.filter.base.gpuimage.GPUImageSaturationFilter;
import co.jp.welromex.vizopic.filter.base.gpuimage.GPUImageSharpenFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups six fresh filters that are separate from the ones in VizoFilterAdjuster's map.
 */
public class VizoImageAdjustFilter extends VizoEffectBaseGroupFilter {
    public VizoImageAdjustFilter() {
        super(initFilters());
    }

    /**
     * This must be static because it runs inside the super call, before the instance exists. The
     * list order is the order handed to the group.
     */
    private static List<GPUImageFilter> initFilters() {
        List<GPUImageFilter> vizoEffectBaseFilters = new ArrayList<>();
        vizoEffectBaseFilters.add(new GPUImageContrastFilter());
        vizoEffectBaseFilters.add(new GPUImageBrightnessFilter());
        vizoEffectBaseFilters.add(new GPUImageExposureFilter());
        vizoEffectBaseFilters.add(new GPUImageHueFilter());
        vizoEffectBaseFilters.add(new GPUImageSaturationFilter());
        vizoEffectBaseFilters.add(new GPUImageSharpenFilter());
        return vizoEffectBaseFilters;
    }
}
