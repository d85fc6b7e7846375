package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Nashville: peach highlights over lavender-blue shadows, bright and a little faded.
 */
public class VizoEffectNashvilleFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectNashvilleFilter() {
        super(of(brightness(0.04f), curves(null, p(0, 40, 128, 168, 255, 255), p(0, 20, 128, 128, 255, 232), p(0, 92, 128, 142, 255, 196)),
                contrast(0.95f)));
    }
}
