/*
 * Forwards touch events to a listener, calling it only when the event's action is a lift or a
 * cancel and ignoring every other action.
 */
package co.jp.welromex.vizopic.player.view.base;

import android.view.MotionEvent;

public class VizoGestureCreator {
    
    private VizoGesCreatorListener mListener;
    
    public VizoGestureCreator(VizoGesCreatorListener listener) {
        mListener = listener;
    }
    
    public void onTouchEvent(MotionEvent e) {
        // A cancelled gesture ends as a lift does.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            mListener.onActionUp(e);
        }
    }
}
