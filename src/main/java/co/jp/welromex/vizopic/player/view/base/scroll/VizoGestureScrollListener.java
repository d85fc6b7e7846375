package co.jp.welromex.vizopic.player.view.base.scroll;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Forwards gesture detector callbacks to an {@link OnGestureScrollListener}.
 */
public class VizoGestureScrollListener implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    private OnGestureScrollListener listener;
    public VizoGestureScrollListener(OnGestureScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return listener.onDown(motionEvent);
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return listener.onSingleUp(motionEvent);
    }

    /**
     * distanceX and distanceY are the scroll distances since the previous callback, not totals.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return listener.onScroll(e1,e2,distanceX,distanceY);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Only the final event is passed on; the velocities are dropped.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return listener.onFling(e2);
    }

    /**
     * A confirmed single tap has already gone to onSingleUp from onSingleTapUp, so it is not passed
     * on again.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Returning false leaves double taps unconsumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    public interface  OnGestureScrollListener{
        boolean onSingleUp(MotionEvent motionEvent);
        boolean onDown(MotionEvent motionEvent);
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        boolean onFling(MotionEvent motionEvent);
    }
}
