package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Sierra: faded and warm with low contrast and a soft vignette.
 */
public class VizoEffectSierraFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSierraFilter() {
        super(of(curve(0, 40, 128, 136, 255, 228), whiteBalance(5800f, 0f), saturation(0.85f), vignette(0.45f, 1f)));
    }
}
