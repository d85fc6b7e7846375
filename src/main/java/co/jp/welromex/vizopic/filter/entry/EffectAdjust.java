/*
 * Adds no state to FilterList; its constructors either leave the wrapped list null or hand one to
 * the parent.
 */
package co.jp.welromex.vizopic.filter.entry;

import co.jp.welromex.vizopic.filter.helper.VizoImageFilterTools;

/**
 * Adjust Filter
 */
public class EffectAdjust extends FilterList{
    public EffectAdjust() {
    }

    public EffectAdjust(VizoImageFilterTools.FilterList filterList){
        super(filterList);
    }
}
