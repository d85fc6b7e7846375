package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * White cat: very bright and clean, cool whites and soft colour.
 */
public class VizoEffectWhiteCatFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectWhiteCatFilter() {
        super(of(exposure(0.35f), whiteBalance(4600f, 0f), curve(0, 20, 128, 150, 255, 255), saturation(0.8f)));
    }
}
