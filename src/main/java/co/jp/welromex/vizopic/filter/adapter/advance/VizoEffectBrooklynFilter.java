/*
 * Builds the Brooklyn look from VizoLook steps: curves with the first slot left null, followed by
 * contrast 0.9 and saturation 0.9.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Brooklyn: a faded, slightly green film look.
 */
public class VizoEffectBrooklynFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectBrooklynFilter() {
        super(of(curves(null, p(0, 28, 255, 236), p(0, 44, 128, 140, 255, 246), p(0, 36, 255, 222)), contrast(0.9f), saturation(0.9f)));
    }
}
