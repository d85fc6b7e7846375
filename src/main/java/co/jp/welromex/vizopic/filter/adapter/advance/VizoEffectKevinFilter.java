/*
 * Warms the frame with white balance, then lifts reds and nudges greens through tone curves.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Kelvin: hot yellow-orange light, as under tungsten lamps.
 */
public class VizoEffectKevinFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectKevinFilter() {
        // 9000 K with tint -20 pushes warm and a little green; red maps 0 to 20 and 128 to 160.
        super(of(whiteBalance(9000f, -20f), curves(null, p(0, 20, 128, 160, 255, 255), p(0, 8, 128, 136, 255, 246), null)));
    }
}
