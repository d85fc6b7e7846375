/*
 * Base for adjusters that map a percentage linearly onto a GPUImage filter setting. Each adjuster
 * wraps one filter, and records the last percentage and the mapped value so callers can read them
 * back. Subclasses call range from adjust and pass the result to their filter's typed setter.
 */
package co.jp.welromex.vizopic.filter.model.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class VizoAdjustBase<T extends GPUImageFilter> {
    private T filter;
    public int percent;
    public float value;

    public VizoAdjustBase<T> filter(GPUImageFilter filter) {
        // The cast is unchecked, so a filter of the wrong class is accepted here and fails only
        // when a subclass calls its typed setter.
        this.filter = (T) filter;
        return this;
    }

    public T getFilter() {
        return this.filter;
    }

    public abstract void adjust(int percentage);

    protected float range(int percentage, float start, float end) {
        this.percent = percentage;
        // Linear interpolation: 50% of -1..1 gives -1 + (2 * 50) / 100 = 0.
        this.value = start + (((end - start) * percentage) / 100.0f);
        return this.value;
    }

    protected int range(int percentage, int start, int end) {
        this.percent = percentage;
        // Integer division truncates: 33% of 0..10 gives (10 * 33) / 100 = 3.
        this.value = start + (((end - start) * percentage) / 100);
        return (int) this.value;
    }
}
