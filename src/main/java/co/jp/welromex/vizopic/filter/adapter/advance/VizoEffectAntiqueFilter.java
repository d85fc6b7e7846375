/*
 * Builds the Antique look from VizoLook steps: sepia 0.85, contrast 0.9, a single curve(0, 25,
 * 255, 235), and a vignette with trailing values 0.15, 0.1 and 0.05.
 */
package co.jp.welromex.vizopic.filter.adapter.advance;

import co.jp.welromex.vizopic.filter.base.VizoEffectBaseGroupFilter;

import static co.jp.welromex.vizopic.filter.adapter.advance.VizoLook.*;

/**
 * Antique: strong sepia, flattened contrast and darkened edges.
 */
public class VizoEffectAntiqueFilter extends VizoEffectBaseGroupFilter {
    public VizoEffectAntiqueFilter() {
        super(of(sepia(0.85f), contrast(0.9f), curve(0, 25, 255, 235), vignette(0.3f, 0.85f, 0.15f, 0.1f, 0.05f)));
    }
}
