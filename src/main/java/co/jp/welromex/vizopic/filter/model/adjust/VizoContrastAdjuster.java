/*
 * Maps a percentage onto contrast from 0 to 2, so 50% gives 1.0.
 */
package co.jp.welromex.vizopic.filter.model.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

public class VizoContrastAdjuster extends VizoAdjustBase<GPUImageContrastFilter> {
    public void adjust(int percentage) {
        getFilter().setContrast(range(percentage, 0.0f, 2.0f));
    }
}
