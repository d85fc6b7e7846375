package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Cherry-blossom pink: rosy reds, a pink cast in the shadows and a light, soft finish.
 */
public class VizoEffectSakuraFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSakuraFilter() {
        super(of(curves(p(0, 12, 255, 255), p(0, 30, 128, 156, 255, 255), p(0, 0, 128, 120, 255, 242), p(0, 28, 128, 142, 255, 250)),
                saturation(0.85f), smooth(8f)));
    }
}
