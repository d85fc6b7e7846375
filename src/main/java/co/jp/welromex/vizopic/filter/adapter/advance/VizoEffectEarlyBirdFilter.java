package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Early bird: a washed-out orange dawn, faded blacks and a deep vignette.
 */
public class VizoEffectEarlyBirdFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectEarlyBirdFilter() {
        super(of(curves(null, p(0, 30, 128, 158, 255, 242), p(0, 18, 128, 124, 255, 220), p(0, 12, 128, 92, 255, 176)), saturation(0.75f),
                vignette(0.3f, 0.8f, 0.12f, 0.05f, 0f)));
    }
}
