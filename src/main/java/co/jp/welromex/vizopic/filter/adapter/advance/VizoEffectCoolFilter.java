/*
 * Builds the Cool look: a white balance of 4300 and 0, curves in the second and fourth slots with
 * the others null, and saturation 1.05.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Cool: blue daylight, blues raised and reds held back.
 */
public class VizoEffectCoolFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectCoolFilter() {
        super(of(whiteBalance(4300f, 0f), curves(null, p(0, 0, 128, 116, 255, 240), null, p(0, 12, 128, 146, 255, 255)), saturation(1.05f)));
    }
}
