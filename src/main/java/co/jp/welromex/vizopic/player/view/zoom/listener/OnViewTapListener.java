package co.jp.welromex.vizopic.player.view.zoom.listener;

import android.view.View;

/**
 * Unlike OnPhotoTapListener, coordinates cover the whole view, so taps on empty space around the
 * photo are reported too. For example, a tap at the view's centre gives 0.5, 0.5.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a VizoImageView. You will receive a callback
     * if the user taps anywhere on the view.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left of the ImageView, as percentage
     *             of the ImageView width. This will be 0 to indicate to the left most position
     *             or 1 to indicate the right most position.
     * @param y    - where the user tapped from the top of the ImageView, as
     *             percentage of the ImageView height. This will be 0 to indicate the
     *             top most position or 1 to indicate the bottom most position.
     */
    public void onViewTap(View view, float x, float y);
}
