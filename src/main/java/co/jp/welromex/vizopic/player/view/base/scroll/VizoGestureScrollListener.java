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
     * v and v1 are the scroll distances since the previous callback, not totals.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return listener.onScroll(motionEvent,motionEvent1,v,v1);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Only the final event is passed on; the velocities are dropped.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return listener.onFling(motionEvent1);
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
        boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1);
        boolean onFling(MotionEvent motionEvent);
    }
}
