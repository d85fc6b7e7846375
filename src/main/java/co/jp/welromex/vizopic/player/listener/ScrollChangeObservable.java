package co.jp.welromex.vizopic.player.listener;

import android.database.Observable;

/**
 * Hands the list's scroll state to every registered thumbnail. Registering the same observer
 * twice throws, so each view holder registers once.
 */
public class ScrollChangeObservable extends Observable<OnScrollIdleListener> {

    public void notifyScrollChanged(boolean idle) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onScrollIdle(idle);
            }
        }
    }
}
