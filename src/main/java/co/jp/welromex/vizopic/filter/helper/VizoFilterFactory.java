/*
 * Maps filter types to new GPUImage filters and builds the named list of color presets that a
 * picker can show. A caller takes a FilterList from getListColorFilter and uses the index of a
 * chosen name to read the matching VizoFilterType. It passes that type to createFilterForType to
 * get a fresh filter, and createVizo360Filter can wrap a list of such filters into one group
 * filter. Every member is static, and each createFilterForType call also writes the requested type
 * into one class-wide field shared by all callers.
 */
package co.jp.welromex.vizopic.filter.helper;

import android.content.Context;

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

public class VizoFilterFactory {

    /**
     * Static and class-wide, so one value is shared across all callers; it starts at NONE and is
     * overwritten on each createFilterForType call.
     */
    private static VizoFilterType filterType = VizoFilterType.NONE;

    /**
     * Builds a new list on every call, so changes a caller makes to the returned lists never reach
     * later calls. It holds 17 entries in display order. For example, index 3 pairs the name
     * "Warm" with WARM, and createFilterForType turns WARM into a new VizoEffectWarmFilter.
     */
    public static FilterList getListColorFilter(){
        // FilterList here resolves to the nested VizoFilterFactory.FilterList, not to the
        // entry-package class or the VizoImageFilterTools one. These types are not assignable to
        // each other.
        FilterList filterList = new FilterList();
        // The first entry is the no-effect choice. NONE has no case in createFilterForType, so
        // picking index 0 yields null, and callers must treat null as "apply nothing".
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
        // A display label need not match its constant: this one is backed by TOASTER2, which
        // createFilterForType maps to VizoEffectToasterFilter.
        filterList.addFilter("Toaster", VizoFilterType.TOASTER2);
        filterList.addFilter("Valencia", VizoFilterType.VALENCIA);
        filterList.addFilter("Walden", VizoFilterType.WALDEN);
        return filterList;
    }

    /**
     * Returns a new FilterList whose names and filters are both empty lists, so a caller iterating
     * it gets no entries. VizoImageFilterTools.getListAdjust is the variant that fills in
     * adjustment entries.
     */
    public static FilterList getListAdjust(Context context){
        return new FilterList();
    }



    /**
     * Picks the filter class with a switch over the enum and constructs a new instance on every
     * call. Because of that, a caller can change one returned filter's parameters without touching
     * any other. Types without a case, NONE among them, return null. A null argument throws
     * NullPointerException at the switch, as Java does for a switch on a null enum.
     */
    public static GPUImageFilter createFilterForType(VizoFilterType type) {

        // Assigned before the switch, so the field changes even when the call then returns null or
        // throws on a null type.
        filterType = type;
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
            // From here on the cases return stock GPUImage library filters made with their
            // no-argument constructors, so they start at the library's default parameter values.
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

            // Reached by every type not listed above. The null result means no filter, so it must
            // be checked before the filter is handed to a renderer or placed in a group.
            default:
                return null;
        }
    }

    /**
     * Two parallel public lists. addFilter appends to both, so the name at index i labels the type
     * at index i. Editing one list directly without the other breaks that pairing. Duplicate names
     * or types are kept as separate entries. Both are LinkedLists, so get(i) walks the list from
     * one end rather than indexing directly.
     */
    public static class FilterList {
        public List<String> names = new LinkedList<String>();
        public List<VizoFilterType> filters = new LinkedList<VizoFilterType>();

        /**
         * Appends without any checks. A null name or filter is stored as given, since LinkedList
         * accepts null, and repeating a pair adds a second entry.
         */
        public void addFilter(final String name, final VizoFilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }


    /**
     * Returns null for a null or empty list. Otherwise it returns one VizoEffectBaseGroupFilter
     * built from the given list. For example, [brightness, contrast] gives a single group filter
     * over those two, while [] gives null, so callers must handle a null result just as with
     * createFilterForType.
     */
    public static GPUImageFilter createVizo360Filter(List<GPUImageFilter> filters){

        // The null test comes first so that size() is never called on null; the short-circuit &&
        // keeps a null argument from throwing.
        if(filters!=null&&filters.size()>0){
            return new VizoEffectBaseGroupFilter(filters);
        }else{
            return null;
        }
    }
}
