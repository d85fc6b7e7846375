package co.jp.welromex.vizopic.filter.base;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import java.util.List;

/**
 * Applies the filters of a list one after another, each drawing the previous one's output.
 * A filter that is itself a group is drawn through its own filters in place.
 */
public class VizoEffectBaseGroupFilter extends GPUImageFilterGroup {

    public VizoEffectBaseGroupFilter(List<GPUImageFilter> filters) {
        super(filters);
    }
}
