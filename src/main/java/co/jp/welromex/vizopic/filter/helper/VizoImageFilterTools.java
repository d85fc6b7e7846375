/*
 * Turns a VizoFilterType into a new GPUImage filter and supplies two named lists for pickers:
 * color presets and basic adjustments. A caller reads a type from a FilterList by the index of the
 * chosen name and passes it to createFilterForType, and createVizo360Filter can merge several
 * resulting filters into one group filter. Its nested FilterList is the type wrapped by the entry
 * classes EffectColor and EffectAdjust. All members are static, and no method here reads or writes
 * the class-wide type field.
 */
package co.jp.welromex.vizopic.filter.helper;

import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectAmaroFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectAntiqueFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectBlackCatFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectBrannanFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectBrooklynFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectCalmFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectCoolFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectCrayonFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectEarlyBirdFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectEmeraldFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectEvergreenFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectFairytaleFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectFreudFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectHealthyFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectHefeFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectHudsonFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectImageAdjustFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectInkwellFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectKevinFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectLatteFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectLomoFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectN1977Filter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectNashvilleFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectNostalgiaFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectPixarFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectRiseFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectRomanceFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSakuraFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSierraFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSketchFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSkinWhitenFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSunriseFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSunsetFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSutroFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectSweetsFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectTenderFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectToasterFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectValenciaFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectWaldenFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectWarmFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectWhiteCatFilter;
import co.jp.welromex.vizopic.filter.adapter.advance.VizoEffectXproIIFilter;
import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import java.util.LinkedList;
import java.util.List;

/**
 * Tools class to create {@link GPUImageFilter} by
 * {@link VizoFilterType}.
 */
public class VizoImageFilterTools {

    /**
     * Static, so one value is shared by every user of the class; it starts at NONE.
     */
    private static VizoFilterType filterType = VizoFilterType.NONE;


    /**
     * Creates a fresh list on each call, so callers may edit what they get back without affecting
     * other callers. It holds 17 entries; the order of addFilter calls is the display order, and
     * the same index selects the name and the type.
     */
    public static FilterList getListColorFilter(){
        FilterList filterList = new FilterList();
        // Index 0 is the no-effect option. NONE has no case in createFilterForType, so it maps to
        // null, and the caller must treat null as leaving the image unfiltered.
        filterList.addFilter("Original",VizoFilterType.NONE);
        filterList.addFilter("SkinWhiten",VizoFilterType.SKINWHITEN);
        filterList.addFilter("Skura",VizoFilterType.SAKURA);
        filterList.addFilter("Warm",VizoFilterType.WARM);
        filterList.addFilter("Nostalgia",VizoFilterType.NOSTALGIA);
        filterList.addFilter("Tender",VizoFilterType.TENDER);
        filterList.addFilter("Cool",VizoFilterType.COOL);
        filterList.addFilter("Emerald",VizoFilterType.EMERALD);
        filterList.addFilter("Amaro",VizoFilterType.AMARO);
        filterList.addFilter("Brannan",VizoFilterType.BRANNAN);
        filterList.addFilter("ErlyBird",VizoFilterType.EARLYBIRD);
        filterList.addFilter("Inkwell", VizoFilterType.INKWELL);
        filterList.addFilter("N1997", VizoFilterType.N1977);
        filterList.addFilter("Nashville", VizoFilterType.NASHVILLE);
        // The label shown and the constant behind it can differ. "Toaster" is backed by TOASTER2,
        // which createFilterForType turns into VizoEffectToasterFilter.
        filterList.addFilter("Toaster", VizoFilterType.TOASTER2);
        filterList.addFilter("Valencia", VizoFilterType.VALENCIA);
        filterList.addFilter("Walden", VizoFilterType.WALDEN);

        return filterList;
    }

    /**
     * Builds a new four-entry list of basic adjustments, each backed by a stock GPUImage library
     * filter in createFilterForType. For example, index 2 pairs "Exposure" with EXPOSURE, which
     * yields a new GPUImageExposureFilter. HUE, SATURATION and IMAGE_ADJUST have cases in
     * createFilterForType but are not offered in this list.
     */
    public static FilterList getListAdjust(){
        FilterList filterList = new FilterList();
        filterList.addFilter("Brightness",VizoFilterType.BRIGHTNESS);
        filterList.addFilter("Contrast",VizoFilterType.CONTRAST);
        filterList.addFilter("Exposure",VizoFilterType.EXPOSURE);
        filterList.addFilter("Sharpen",VizoFilterType.SHARPEN);
        return filterList;
    }

    /**
     * Pure mapping from type to a newly constructed filter, with no static state touched. Every
     * call returns a separate instance, so configuring one filter leaves the others as they were.
     * Unlisted types such as NONE return null, and a null argument throws NullPointerException at
     * the enum switch.
     */
    public static GPUImageFilter createFilterForType(VizoFilterType type) {

        switch (type) {
            case WHITECAT:
                return new VizoEffectWhiteCatFilter();
            case BLACKCAT:
                return new VizoEffectBlackCatFilter();
            case SKINWHITEN:
                return  new VizoEffectSkinWhitenFilter();
            case ROMANCE:
                return  new VizoEffectRomanceFilter();
            case SAKURA:
                return  new VizoEffectSakuraFilter();
            case AMARO:
                return new VizoEffectAmaroFilter();
            case WALDEN:
                return new VizoEffectWaldenFilter();
            case ANTIQUE:
                return new VizoEffectAntiqueFilter();
            case CALM:
                return new VizoEffectCalmFilter();
            case BRANNAN:
                return new VizoEffectBrannanFilter();
            case BROOKLYN:
                return new VizoEffectBrooklynFilter();
            case EARLYBIRD:
                return new VizoEffectEarlyBirdFilter();
            case FREUD:
                return new VizoEffectFreudFilter();
            case HEFE:
                return new VizoEffectHefeFilter();
            case HUDSON:
                return new VizoEffectHudsonFilter();
            case INKWELL:
                return new VizoEffectInkwellFilter();
            case KEVIN:
                return new VizoEffectKevinFilter();
            case LOMO:
                return new VizoEffectLomoFilter();
            case N1977:
                return new VizoEffectN1977Filter();
            case NASHVILLE:
                return new VizoEffectNashvilleFilter();
            case PIXAR:
                return new VizoEffectPixarFilter();
            case RISE:
                return new VizoEffectRiseFilter();
            case SIERRA:
                return new VizoEffectSierraFilter();
            case SUTRO:
                return new VizoEffectSutroFilter();
            case TOASTER2:
                return new VizoEffectToasterFilter();
            case VALENCIA:
                return new VizoEffectValenciaFilter();
            case XPROII:
                return new VizoEffectXproIIFilter();
            case EVERGREEN:
                return new VizoEffectEvergreenFilter();
            case HEALTHY:
                return new VizoEffectHealthyFilter();
            case COOL:
                return new VizoEffectCoolFilter();
            case EMERALD:
                return new VizoEffectEmeraldFilter();
            case LATTE:
                return new VizoEffectLatteFilter();
            case WARM:
                return new VizoEffectWarmFilter();
            case TENDER:
                return new VizoEffectTenderFilter();
            case SWEETS:
                return new VizoEffectSweetsFilter();
            case NOSTALGIA:
                return new VizoEffectNostalgiaFilter();
            case FAIRYTALE:
                return new VizoEffectFairytaleFilter();
            case SUNRISE:
                return new VizoEffectSunriseFilter();
            case SUNSET:
                return new VizoEffectSunsetFilter();
            case CRAYON:
                return new VizoEffectCrayonFilter();
            case SKETCH:
                return new VizoEffectSketchFilter();
            // These cases use the GPUImage library's own filters built with no-argument
            // constructors, so each starts at that filter's default parameter value until the
            // caller sets one.
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case EXPOSURE:
                return new GPUImageExposureFilter();
            case HUE:
                return new GPUImageHueFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case IMAGE_ADJUST:
                return new VizoEffectImageAdjustFilter();

            // Catches every type without a case above and returns null instead of throwing, so a
            // caller must check the result before applying it or adding it to a group.
            default:
                return null;
        }
    }

    /**
     * Wraps a non-empty list in a single VizoEffectBaseGroupFilter and returns null for null or
     * empty input. For example, one sharpen filter gives a group of one, while an empty list gives
     * null, so the result needs the same null check as createFilterForType.
     */
    public static GPUImageFilter createVizo360Filter(List<GPUImageFilter> filters){

        // The operand order matters: the null test short-circuits before size() is called, so a
        // null list returns null instead of throwing.
        if(filters!=null&&filters.size()>0){
            return new VizoEffectBaseGroupFilter(filters);
        }else{
            return null;
        }
    }

    /**
     * Same shape as VizoFilterFactory.FilterList but a separate type, and this is the one the
     * entry classes hold. The two public lists must stay the same length and index-aligned. Direct
     * edits that touch only one list break the name-to-type pairing, and LinkedList makes get(i) a
     * walk along the list.
     */
    public static class FilterList {
        public List<String> names = new LinkedList<String>();
        public List<VizoFilterType> filters = new LinkedList<VizoFilterType>();

        /**
         * Adds the name and the type at the same position in their lists. No null or duplicate
         * checks are made, so both kinds of input are stored as given.
         */
        public void addFilter(final String name, final VizoFilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }
}
