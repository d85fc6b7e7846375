package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Old print: faded blacks, a brown sepia cast, muted colour and dark corners.
 */
public class VizoEffectNostalgiaFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectNostalgiaFilter() {
        super(of(curve(0, 45, 128, 132, 255, 222), sepia(0.45f), saturation(0.7f), vignette(0.35f, 0.9f, 0.18f, 0.1f, 0.04f)));
    }
}
