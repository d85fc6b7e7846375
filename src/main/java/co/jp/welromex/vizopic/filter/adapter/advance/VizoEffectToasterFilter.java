package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Toaster: a burnt orange glow in the middle fading into dark brown corners.
 */
public class VizoEffectToasterFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectToasterFilter() {
        super(of(contrast(1.2f), curves(null, p(0, 36, 128, 172, 255, 255), p(0, 8, 128, 112, 255, 222), p(0, 0, 128, 86, 255, 186)),
                vignette(0.2f, 0.75f, 0.2f, 0.08f, 0.02f)));
    }
}
