/*
 * Maps a percentage onto sharpness from -4 to 4, so 50% gives 0.
 */
package co.jp.welromex.vizopic.filter.model.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class VizoSharpnessAdjuster extends VizoAdjustBase<GPUImageSharpenFilter> {
    public void adjust(int percentage) {
        getFilter().setSharpness(range(percentage, -4.0f, 4.0f));
    }
}
