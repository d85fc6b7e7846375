package co.jp.welromex.vizopic.player.view.zoom.listener;

import android.view.MotionEvent;

/**
 * Returning true marks the fling as handled. Unlike OnGestureListener.onFling, this passes whole
 * MotionEvents rather than start coordinates.
 */
public interface OnSingleFlingListener {

    /**
     * A callback to receive a callback when user flings up a single image.
     *
     * @param e1 : Motion event that triggered the first down.
     * @param e2 : Motion event that triggered the up.
     * @param velocityX : The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY : The velocity of this fling measured in pixels per second along the y axis.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY);
}
