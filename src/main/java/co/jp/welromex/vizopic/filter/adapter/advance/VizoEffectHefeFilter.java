/*
 * Builds the Hefe look: contrast and saturation both 1.25, curves in the second and fourth slots,
 * and a two-value vignette of 0.3 and 0.8.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Hefe: rich, contrasty golden colour with a dark vignette.
 */
public class VizoEffectHefeFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectHefeFilter() {
        super(of(contrast(1.25f), saturation(1.25f), curves(null, p(0, 0, 128, 140, 255, 255), null, p(0, 0, 128, 112, 255, 232)),
                vignette(0.3f, 0.8f)));
    }
}
