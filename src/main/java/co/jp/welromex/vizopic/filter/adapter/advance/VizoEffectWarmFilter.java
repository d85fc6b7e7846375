/*
 * Warms the white balance, raises reds and lowers blues at mid-grey, then adds saturation.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Warm: golden light, reds raised and blues held back.
 */
public class VizoEffectWarmFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectWarmFilter() {
        // At 7200 K the balance is above the 5000 K neutral; blue maps 128 to 110 and caps white
        // at 228.
        super(of(whiteBalance(7200f, 0f), curves(null, p(0, 0, 128, 142, 255, 255), null, p(0, 0, 128, 110, 255, 228)), saturation(1.1f)));
    }
}
