package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Nashville: peach highlights over lavender-blue shadows, bright and a little faded.
 */
public class VizoEffectNashvilleFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectNashvilleFilter() {
        super(of(brightness(0.04f), curves(null, p(0, 26, 128, 160, 255, 252), p(0, 14, 128, 132, 255, 240), p(0, 70, 128, 128, 255, 196)),
                contrast(0.95f)));
    }
}
