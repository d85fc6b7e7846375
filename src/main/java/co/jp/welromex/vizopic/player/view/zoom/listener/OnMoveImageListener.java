package co.jp.welromex.vizopic.player.view.zoom.listener;

import android.view.MotionEvent;

/**
 * Receives raw motion events while the displayed image is being moved.
 */
public interface OnMoveImageListener {

    /**
     * Handle on image is moving.
     *
     * @param ev The motion event.
     * @return True if the event was handled, false otherwise.
     */
    public boolean onMoving(MotionEvent ev);
}
