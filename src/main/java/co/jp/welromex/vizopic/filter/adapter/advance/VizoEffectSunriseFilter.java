/*
 * Blends a vertical colour gradient over the frame, then lifts shadows and adds a little
 * saturation to the blended result.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Sunrise: a soft orange-to-pink morning light laid over the frame.
 */
public class VizoEffectSunriseFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSunriseFilter() {
        // The alpha blend takes 0.35 as its mix; highlights 1 leaves bright parts as they are
        // while shadows 0.25 lifts the dark ones.
        super(of(gradient(new GPUImageAlphaBlendFilter(0.35f), 0xCCFFB347, 0x99FF8FB0), shadows(0.25f, 1f), saturation(1.05f)));
    }
}
