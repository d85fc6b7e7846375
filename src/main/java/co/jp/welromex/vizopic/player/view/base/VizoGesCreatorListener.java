package co.jp.welromex.vizopic.player.view.base;

import android.view.MotionEvent;

public interface VizoGesCreatorListener {
    
    /**
     * Called only for ACTION_UP, when the last pointer leaves the screen.
     */
    void onActionUp(MotionEvent e);
}
