package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.model.adjust.VizoImageAdjustFilter;

/**
 * Image adjust: contrast, brightness, exposure, hue, saturation and sharpen in one group, each at
 * its neutral value until set.
 */
public class VizoEffectImageAdjustFilter extends VizoImageAdjustFilter {
}
