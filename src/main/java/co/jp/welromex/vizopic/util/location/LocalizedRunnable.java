/*
 * Looks up location content for one coordinate on a pool thread and reports progress to a
 * listener. run reports the started state, reads the coordinate from the listener, and stores the
 * lookup result back on it. In a finally block it then reports failed or completed, depending on
 * whether content was obtained.
 */
package co.jp.welromex.vizopic.util.location;

import android.os.Process;

import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.util.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * MapのLocationを取得するためのRunnableBox
 *
 */
public class LocalizedRunnable implements Runnable {

    /**
     * Progress codes passed to handleLocalizedState, which the listener maps to its own codes.
     */
    static final int LOCALIZED_STATE_FAILED = -1;
    static final int LOCALIZED_STATE_STARTED = 0;
    static final int LOCALIZED_STATE_COMPLETED = 1;

    private LocalizedListener localizedListener;

    /**
     * 初期化
     * @param localizedListener map情報のLister
     */
    LocalizedRunnable(LocalizedListener localizedListener) {
        this.localizedListener = localizedListener;
    }

    /**
     * run処理
     */
    @Override
    public void run() {
        this.localizedListener.handleLocalizedState(LOCALIZED_STATE_STARTED);

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        LocationContent locationContent = null;

        try {
            try {

                // A cancelled thread skips the lookup, so locationContent stays null and failure
                // is reported.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                locationContent = Utils.getLocationContent(VizoPicApplication.getInstance(), Locale.getDefault(), localizedListener.getLatLon());

                localizedListener.setLocationContent(locationContent);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } finally {

            // Also reached when the lookup throws, since locationContent is then still null.
            if (locationContent == null) {
                localizedListener.handleLocalizedState(LOCALIZED_STATE_FAILED);
            } else {
                localizedListener.handleLocalizedState(LOCALIZED_STATE_COMPLETED);
            }

            // Clears any interrupt flag so it does not carry over to the next task this pooled
            // thread runs.
            Thread.interrupted();
        }
    }

    /**
     * Localizedのリスナー
     */
    interface LocalizedListener {
        void handleLocalizedState(int state);

        LatLng getLatLon();

        void setLocationContent(LocationContent locationContent);

        int getPosition();
    }
}
