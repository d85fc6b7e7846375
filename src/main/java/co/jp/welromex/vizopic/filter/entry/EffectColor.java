/*
 * Pairs a VizoImageFilterTools.FilterList with one image source, an int resource id or a Uri. Each
 * constructor sets the list and one source directly and leaves the other source at 0 or null; the
 * setters can fill it in later.
 */
package co.jp.welromex.vizopic.filter.entry;

import android.net.Uri;

import co.jp.welromex.vizopic.filter.helper.VizoImageFilterTools;

public class EffectColor extends FilterList{
    private int reourceThumId;
    private Uri uriImage;

    public EffectColor(int resource,VizoImageFilterTools.FilterList  filterList){
        this.reourceThumId = resource;
        this.filterList = filterList;

    }
    public EffectColor(Uri uriImage, VizoImageFilterTools.FilterList filterList){
        this.filterList = filterList;
        this.uriImage = uriImage;
    }

    public int getReourceThumId() {
        return reourceThumId;
    }

    public void setReourceThumId(int reourceThumId) {
        this.reourceThumId = reourceThumId;
    }

    public Uri getUriImage() {
        return uriImage;
    }

    public void setUriImage(Uri uriImage) {
        this.uriImage = uriImage;
    }
}
