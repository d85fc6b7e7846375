/*
 * Builds the Freud look by chaining a GPUImage haze filter with VizoLook white balance, curve and
 * saturation steps.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Freud: dreamlike violet haze over softened colour.
 */
public class VizoEffectFreudFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectFreudFilter() {
        // The haze is given distance -0.1 and slope 0.1, in the order of GPUImageHazeFilter's
        // constructor.
        super(of(new GPUImageHazeFilter(-0.1f, 0.1f), whiteBalance(5000f, 60f), curves(null, p(0, 20, 255, 240), null, p(0, 30, 255, 255)),
                saturation(0.8f)));
    }
}
