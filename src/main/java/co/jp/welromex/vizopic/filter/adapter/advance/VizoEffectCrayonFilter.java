/*
 * Builds the Crayon look by chaining two GPUImage filters with a VizoLook saturation step.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Crayon: painted flat patches of strong colour in a few tones.
 */
public class VizoEffectCrayonFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectCrayonFilter() {
        // Kuwahara with radius 4 flattens areas into patches, and posterize keeps 8 levels per
        // colour channel before saturation 1.3 is applied.
        super(of(new GPUImageKuwaharaFilter(4), new GPUImagePosterizeFilter(8), saturation(1.3f)));
    }
}
