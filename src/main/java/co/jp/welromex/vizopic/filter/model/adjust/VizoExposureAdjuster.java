/*
 * Maps a percentage onto exposure from -10 to 10, so 50% gives 0.
 */
package co.jp.welromex.vizopic.filter.model.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

public class VizoExposureAdjuster extends VizoAdjustBase<GPUImageExposureFilter> {
    public void adjust(int percentage) {
        getFilter().setExposure(range(percentage, -10.0f, 10.0f));
    }
}
