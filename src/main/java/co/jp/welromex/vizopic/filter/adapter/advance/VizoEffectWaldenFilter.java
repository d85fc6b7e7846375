package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Walden: bright and washed out, yellow lights and pale blue shadows.
 */
public class VizoEffectWaldenFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectWaldenFilter() {
        super(of(exposure(0.3f), curves(null, p(0, 20, 255, 250), p(0, 22, 255, 255), p(0, 70, 128, 140, 255, 215)), saturation(0.8f)));
    }
}
