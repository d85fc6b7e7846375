/*
 * Builds the Fairy tale look: exposure 0.12, contrast 0.85, curves in the second and fourth slots,
 * and a vignette.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Fairy tale: a bright lavender dream fading into white edges.
 */
public class VizoEffectFairytaleFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectFairytaleFilter() {
        // The vignette's last three values, 1, 1, 1, give the white edges.
        super(of(exposure(0.12f), contrast(0.85f), curves(null, p(0, 12, 255, 255), null, p(0, 24, 128, 146, 255, 255)),
                vignette(0.4f, 0.95f, 1f, 1f, 1f)));
    }
}
