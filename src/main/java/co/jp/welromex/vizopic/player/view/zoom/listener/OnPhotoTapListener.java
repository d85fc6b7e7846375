package co.jp.welromex.vizopic.player.view.zoom.listener;

import android.widget.ImageView;

/**
 * Coordinates are relative to the drawable, not the view. The same spot on the photo reports the
 * same values at any zoom or pan.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo. You will only
     * receive a callback if the user taps on the actual photo, tapping on 'whitespace' will be
     * ignored.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left of the Drawable, as percentage
     *             of the Drawable width.
     * @param y    - where the user tapped from the top of the Drawable, as
     *             percentage of the Drawable height.
     */
    public void onPhotoTap(ImageView view, float x, float y);
}
