package co.jp.welromex.vizopic.player.view.zoom.listener;

/**
 * A factor of exactly 1 means no change. The focus is the pivot point.
 */
public interface OnScaleChangedListener {

    /**
     * Callback when the scale changes
     *
     * @param scaleFactor the scale factor (less than 1 for zoom out, greater than 1 for zoom in)
     * @param focusX      focal pointX of the zoomed image
     * @param focusY      focal pointY of the zoomed image
     */
    public void onScaleChange(float scaleFactor, float focusX, float focusY);
}
