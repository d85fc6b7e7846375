/*
 * Receives a zoom factor together with the viewport it applies to.
 */
package co.jp.welromex.vizopic.player.view.base.scale;

import android.graphics.RectF;

public interface VizoScalerListener {
    void onScaleChange(float scale, RectF rect);
}
