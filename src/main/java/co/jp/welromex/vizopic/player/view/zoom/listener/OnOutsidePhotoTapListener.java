package co.jp.welromex.vizopic.player.view.zoom.listener;

import android.widget.ImageView;

/**
 * Counterpart of OnPhotoTapListener for taps outside the drawable's bounds.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive when user tap outside photo
     *
     * @param imageView the view that was tapped
     */
    public void onOutsidePhotoTap(ImageView imageView);
}
