/*
 * Drains colour to 0.55 saturation, darkens and tints each channel with curves, then adds a tinted
 * vignette.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Sutro: dark, smoky purple-brown tones with burnt edges.
 */
public class VizoEffectSutroFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSutroFilter() {
        // Desaturation runs before the curves, so their per-channel tint is not muted by it; the
        // vignette tints toward 0.1, 0.02, 0.1.
        super(of(saturation(0.55f), curves(p(0, 0, 128, 112, 255, 236), p(0, 10, 128, 132, 255, 240), p(0, 0, 128, 116, 255, 222), p(0, 14, 128, 130, 255, 226)),
                vignette(0.25f, 0.75f, 0.1f, 0.02f, 0.1f)));
    }
}
