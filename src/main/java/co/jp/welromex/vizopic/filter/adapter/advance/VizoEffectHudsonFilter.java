/*
 * Builds the Hudson look: exposure 0.12, a white balance of 4200, curves in the third and fourth
 * slots, and a vignette whose last three values are 0, 0.02 and 0.08.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Hudson: icy blue, bright and crisp, with a cool vignette.
 */
public class VizoEffectHudsonFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectHudsonFilter() {
        super(of(exposure(0.12f), whiteBalance(4200f, 0f), curves(null, null, p(0, 0, 128, 134, 255, 255), p(0, 20, 128, 150, 255, 255)),
                vignette(0.35f, 0.9f, 0f, 0.02f, 0.08f)));
    }
}
