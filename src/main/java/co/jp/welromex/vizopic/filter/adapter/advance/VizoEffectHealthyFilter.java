/*
 * Builds the Healthy look: a smoothing step of 6, a single curve in the second slot, brightness
 * 0.04 and saturation 1.1.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Healthy: rosy, glowing skin that has been gently smoothed.
 */
public class VizoEffectHealthyFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectHealthyFilter() {
        super(of(smooth(6f), curves(null, p(0, 6, 128, 148, 255, 255), null, null), brightness(0.04f), saturation(1.1f)));
    }
}
