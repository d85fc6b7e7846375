/*
 * Tints toward rose through red, green and blue curves, adds a touch of saturation, then a
 * coloured vignette.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Romance: warm rose tones with a soft pink-edged vignette.
 */
public class VizoEffectRomanceFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectRomanceFilter() {
        // The vignette blends toward RGB 0.35, 0.12, 0.16 instead of black, from 0.4 to 0.95 from
        // the centre.
        super(of(curves(null, p(0, 10, 128, 150, 255, 255), p(0, 0, 128, 118, 255, 240), p(0, 8, 128, 130, 255, 242)), saturation(1.05f),
                vignette(0.4f, 0.95f, 0.35f, 0.12f, 0.16f)));
    }
}
