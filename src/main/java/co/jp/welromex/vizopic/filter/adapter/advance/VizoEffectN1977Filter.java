/*
 * Fades the frame through four tone curves, one per channel plus composite, then flattens it
 * slightly.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * 1977: a washed red-magenta tint over faded, slightly flat tones.
 */
public class VizoEffectN1977Filter extends VizoEffectBaseGroupFilter {
    public VizoEffectN1977Filter() {
        // The composite maps 0 to 30 and 255 to 240; red rises most, 0 to 60 and 128 to 170.
        super(of(curves(p(0, 30, 255, 240), p(0, 60, 128, 170, 255, 255), p(0, 10, 128, 112, 255, 226), p(0, 42, 128, 132, 255, 226)),
                contrast(0.9f)));
    }
}
