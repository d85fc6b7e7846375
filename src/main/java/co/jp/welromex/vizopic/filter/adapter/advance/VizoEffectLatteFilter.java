/*
 * Chains light sepia, a fading tone curve, lowered contrast and mild warming, applied in that
 * order.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Latte: creamy coffee browns with soft contrast.
 */
public class VizoEffectLatteFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectLatteFilter() {
        // The curve alone maps black to 20 and white to 240.
        super(of(sepia(0.3f), curve(0, 20, 128, 140, 255, 240), contrast(0.9f), whiteBalance(5800f, 0f)));
    }
}
