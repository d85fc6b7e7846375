/*
 * Builds the Evergreen look: curves in the second and third slots only, a white balance of 4800
 * and -40, and contrast 1.05.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Evergreen: deep forest greens, a little darker and cooler.
 */
public class VizoEffectEvergreenFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectEvergreenFilter() {
        super(of(curves(null, p(0, 0, 128, 116, 255, 236), p(0, 6, 128, 146, 255, 255), null), whiteBalance(4800f, -40f), contrast(1.05f)));
    }
}
