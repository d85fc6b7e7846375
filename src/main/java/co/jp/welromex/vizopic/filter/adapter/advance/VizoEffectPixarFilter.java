/*
 * Boosts colour with vibrance and saturation, then draws the boosted frame through a smoothing
 * toon filter that adds outlines.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Pixar: vivid cartoon colour with smoothed, outlined shapes.
 */
public class VizoEffectPixarFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectPixarFilter() {
        // The toon step comes last, so its outlines are drawn over colour already raised by
        // vibrance 0.6 and saturation 1.2; it uses the library's default settings.
        super(of(new GPUImageVibranceFilter(0.6f), saturation(1.2f), new GPUImageSmoothToonFilter()));
    }
}
