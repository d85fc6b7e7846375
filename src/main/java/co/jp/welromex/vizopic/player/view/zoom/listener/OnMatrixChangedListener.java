package co.jp.welromex.vizopic.player.view.zoom.listener;

import android.graphics.RectF;

/**
 * Callback for when the Matrix displaying the Drawable has changed.
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displaying the Drawable has changed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
