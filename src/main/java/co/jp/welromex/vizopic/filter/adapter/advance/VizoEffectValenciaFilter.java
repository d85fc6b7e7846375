/*
 * Fades all tones with a composite curve, warms the highlights through per-channel curves, and
 * slightly lowers saturation.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Valencia: faded warmth with yellow highlights and soft, even contrast.
 */
public class VizoEffectValenciaFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectValenciaFilter() {
        // Blue drops to 100 at mid-grey and 196 at white while red reaches 255, so the bright
        // parts lean yellow.
        super(of(curves(p(0, 22, 255, 248), p(0, 10, 128, 140, 255, 255), p(0, 6, 128, 132, 255, 246), p(0, 8, 128, 100, 255, 196)),
                saturation(0.95f)));
    }
}
