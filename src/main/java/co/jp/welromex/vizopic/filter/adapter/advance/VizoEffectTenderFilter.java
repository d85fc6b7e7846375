package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Soft cream pastel: low contrast, lifted shadows and a gentle yellow warmth.
 */
public class VizoEffectTenderFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectTenderFilter() {
        super(of(contrast(0.8f), shadows(0.35f, 0.9f), curves(null, p(0, 16, 255, 255), p(0, 14, 255, 250), p(0, 0, 128, 116, 255, 232)),
                saturation(0.75f)));
    }
}
