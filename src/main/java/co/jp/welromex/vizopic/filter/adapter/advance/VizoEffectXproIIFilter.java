package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Cross process: S-shaped reds and greens, flattened blues and a vignette.
 */
public class VizoEffectXproIIFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectXproIIFilter() {
        super(of(curves(null, p(0, 0, 64, 40, 192, 220, 255, 255), p(0, 0, 64, 50, 192, 210, 255, 255), p(0, 40, 255, 200)),
                saturation(1.15f), vignette(0.3f, 0.8f)));
    }
}
