/*
 * Builds the Calm look by chaining VizoLook steps: saturation 0.55, a white balance of 4700 and 0,
 * contrast 0.9, and shadows.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Calm: quiet, cool, low-saturation tones.
 */
public class VizoEffectCalmFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectCalmFilter() {
        super(of(saturation(0.55f), whiteBalance(4700f, 0f), contrast(0.9f), shadows(0.2f, 0.95f)));
    }
}
