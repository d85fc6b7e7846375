/*
 * Base entry holder for one VizoImageFilterTools.FilterList, which stays null until the
 * constructor or setter supplies it. The field is protected, so subclasses such as EffectColor
 * assign it directly.
 */
package co.jp.welromex.vizopic.filter.entry;

import co.jp.welromex.vizopic.filter.helper.VizoImageFilterTools;

public class FilterList {
    protected VizoImageFilterTools.FilterList filterList ;
    public FilterList(){}
    public FilterList(VizoImageFilterTools.FilterList filterList){
        this.filterList = filterList;
    }

    public VizoImageFilterTools.FilterList getFilterList() {
        return filterList;
    }

    public void setFilterList(VizoImageFilterTools.FilterList filterList) {
        this.filterList = filterList;
    }
}
