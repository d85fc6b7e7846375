package co.jp.welromex.vizopic.player.view.base;

import android.view.MotionEvent;

public class VizoGestureCreator {
    
    private VizoGesCreatorListener mListener;
    
    public VizoGestureCreator(VizoGesCreatorListener listener) {
        mListener = listener;
    }
    
    public void onTouchEvent(MotionEvent e) {
        // ACTION_CANCEL is not forwarded, so a cancelled gesture never reaches onActionUp.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            mListener.onActionUp(e);
        }
    }
}
