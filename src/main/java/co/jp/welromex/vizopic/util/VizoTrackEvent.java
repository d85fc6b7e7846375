package co.jp.welromex.vizopic.util;

import co.jp.welromex.vizopic.util.log.Log;

/**
 * Events of the application worth tracking. No analytics service is attached: each event is
 * written to the log.
 */
public class VizoTrackEvent {

    private static final String TAG = "VizoTrackEvent";

    private VizoTrackEvent() {
    }

    /**
     * A content was shared.
     *
     * @param target where it was shared to ("facebook", "VizoChannel", ...)
     * @param url    the shared link, may be empty
     */
    public static void eventShare(String target, String url) {
        Log.i(TAG, "share: target=" + target + ", url=" + url);
    }
}
