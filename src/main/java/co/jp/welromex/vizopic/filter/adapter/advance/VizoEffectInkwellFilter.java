package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Inkwell: black and white with deep blacks and bright whites.
 */
public class VizoEffectInkwellFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectInkwellFilter() {
        super(of(grey(), curve(0, 0, 64, 48, 192, 210, 255, 255), contrast(1.15f)));
    }
}
