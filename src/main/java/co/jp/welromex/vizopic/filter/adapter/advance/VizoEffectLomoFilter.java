/*
 * Hardens contrast and boosts saturation, bends red into an S, lifts and caps blue, then darkens
 * the corners.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Lomo: punchy saturated colour, hard contrast and heavy dark corners.
 */
public class VizoEffectLomoFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectLomoFilter() {
        // The two-argument vignette is black, starting 0.25 from the centre and reaching its end
        // at 0.7.
        super(of(contrast(1.35f), saturation(1.4f), curves(null, p(0, 0, 96, 80, 160, 180, 255, 255), null, p(0, 20, 255, 235)),
                vignette(0.25f, 0.7f)));
    }
}
