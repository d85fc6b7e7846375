/*
 * Builds the Emerald look from VizoLook steps: three curve slots set after a null first slot,
 * followed by contrast 1.1 and saturation 1.15.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Emerald: greens and teals pushed up with crisper contrast.
 */
public class VizoEffectEmeraldFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectEmeraldFilter() {
        super(of(curves(null, p(0, 0, 128, 112, 255, 238), p(0, 10, 128, 150, 255, 255), p(0, 8, 128, 136, 255, 244)), contrast(1.1f), saturation(1.15f)));
    }
}
