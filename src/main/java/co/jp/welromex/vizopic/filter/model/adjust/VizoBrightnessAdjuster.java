/*
 * Maps a percentage onto brightness from -1 to 1, so 50% gives 0.
 */
package co.jp.welromex.vizopic.filter.model.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

public class VizoBrightnessAdjuster extends VizoAdjustBase<GPUImageBrightnessFilter> {
    public void adjust(int percentage) {
        getFilter().setBrightness(range(percentage, -1.0f, 1.0f));
    }
}
