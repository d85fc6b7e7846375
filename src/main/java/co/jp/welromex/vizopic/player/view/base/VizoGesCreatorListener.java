package co.jp.welromex.vizopic.player.view.base;

import android.view.MotionEvent;

public interface VizoGesCreatorListener {
    
    /**
     * Called for ACTION_UP, when the last pointer leaves the screen, and for ACTION_CANCEL.
     */
    void onActionUp(MotionEvent e);
}
