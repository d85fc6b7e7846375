package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Sunset: a violet sky fading into glowing orange, with deeper colour.
 */
public class VizoEffectSunsetFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSunsetFilter() {
        super(of(gradient(new GPUImageSoftLightBlendFilter(), 0xCC7A3CA8, 0xCCFF8A1E), saturation(1.2f), contrast(1.1f)));
    }
}
