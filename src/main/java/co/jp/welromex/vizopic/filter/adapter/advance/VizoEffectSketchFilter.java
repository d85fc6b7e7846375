package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Sketch: a pencil drawing of the frame's edges on white paper.
 */
public class VizoEffectSketchFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectSketchFilter() {
        super(of(new GPUImageSketchFilter()));
    }
}
