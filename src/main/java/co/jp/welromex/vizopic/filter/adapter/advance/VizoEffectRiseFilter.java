package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Rise: a soft warm glow with gently lifted shadows.
 */
public class VizoEffectRiseFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectRiseFilter() {
        super(of(whiteBalance(6200f, 0f), shadows(0.3f, 0.9f), curve(0, 16, 128, 142, 255, 252), saturation(0.95f)));
    }
}
