package co.jp.welromex.vizopic.player.view.zoom.listener;

/**
 * A callback to be invoked for the ImageView when there is a scale gesture or a fling gesture.
 *
 */
public interface OnGestureListener {

    /**
     * A callback to receive where the user flings on a ImageView. You will receive a callback if
     * the user flings anywhere on the view.
     *
     * @param startX  - Horizontal position of the fling start.
     * @param startY  - Vertical position of the fling start.
     * @param velocityX - Horizontal velocity component, in pixels per second.
     * @param velocityY - Vertical velocity component, in pixels per second.
     */
    public void onFling(float startX, float startY, float velocityX,
                         float velocityY);

    /**
     * A callback to receive where the user scale (zooms in or out) on a ImageView.
     * You will receive a callback if the user scale anywhere on the view.
     *
     * @param scaleFactor - the amount the current scale has been changed
     * @param focusX      - the focal point for latest scale event on the x axis
     * @param focusY      - the focal point for latest scale event on the y axis
     */
    public void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * This is for movingImageView on canvas
     * @param x - x move
     * @param y - y move
     */
    public void onDrag(float x, float y);
}
