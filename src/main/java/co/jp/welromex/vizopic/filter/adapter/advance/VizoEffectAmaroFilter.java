package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Amaro: bright, airy centre, lifted blue shadows and a light vignette.
 */
public class VizoEffectAmaroFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectAmaroFilter() {
        super(of(exposure(0.15f), curves(p(0, 18, 128, 150, 255, 255), null, null, p(0, 48, 128, 140, 255, 238)), saturation(1.1f),
                vignette(0.4f, 0.95f)));
    }
}
