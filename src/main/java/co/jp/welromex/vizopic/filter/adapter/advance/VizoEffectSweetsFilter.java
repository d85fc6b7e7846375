/*
 * Lifts red and blue equally through curves, leaving green untouched, then saturates and brightens
 * the result.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Sweets: candy-coloured pinks and purples, bright and saturated.
 */
public class VizoEffectSweetsFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSweetsFilter() {
        // Red maps 0 to 20 and blue 0 to 30; both map 128 to 150.
        super(of(curves(null, p(0, 20, 128, 150, 255, 255), null, p(0, 30, 128, 150, 255, 255)), saturation(1.2f), brightness(0.05f)));
    }
}
