package co.jp.welromex.vizopic.player.listener;

/**
 * Told whether the list has stopped scrolling, so thumbnails can pause while it moves.
 */
public interface OnScrollIdleListener {
    void onScrollIdle(boolean isIdle);
}
