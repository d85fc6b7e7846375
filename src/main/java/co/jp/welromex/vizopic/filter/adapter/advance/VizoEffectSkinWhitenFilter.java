package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Smooth, bright skin: an edge-keeping blur, lifted mid-tones and slightly softer colour.
 */
public class VizoEffectSkinWhitenFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSkinWhitenFilter() {
        super(of(smooth(5f), curve(0, 0, 96, 136, 192, 230, 255, 255), saturation(0.8f)));
    }
}
