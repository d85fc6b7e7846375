package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Black cat: dark and moody, crushed shadows and held-back colour.
 */
public class VizoEffectBlackCatFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectBlackCatFilter() {
        super(of(curve(0, 0, 64, 26, 192, 196, 255, 238), contrast(1.2f), saturation(0.8f), vignette(0.35f, 0.85f)));
    }
}
