package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Brannan: hard, metallic contrast with a yellow-green cast and drained colour.
 */
public class VizoEffectBrannanFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectBrannanFilter() {
        super(of(contrast(1.3f), curves(null, p(0, 45, 128, 150, 255, 232), p(0, 30, 128, 152, 255, 240), p(0, 20, 128, 100, 255, 170)),
                saturation(0.6f)));
    }
}
