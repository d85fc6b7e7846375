/*
 * Fetches one page of channel data for each start request on the IntentService worker thread, one
 * request at a time. onStart adds the start id to the intent. onHandleIntent then builds a new
 * fetcher, sends STATUS_RUNNING and asks the fetcher for the channel. The result comes back
 * through sentChannel or sentError, which send it on the request's ResultReceiver and call
 * stopSelf with the stored start id.
 */
package co.jp.welromex.vizopic.net.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.net.channel.VizoDownloadContents;
import co.jp.welromex.vizopic.net.entry.Channel;

public class VizoDownloadService extends IntentService {

    /**
     * A new instance is built for each request.
     */
    private VizoDownloadContents mVizoDownloadContents;
    /**
     * Replaced by each request, so results are sent to the receiver of the request read last.
     */
    private ResultReceiver mResultReceiver = null;
    /**
     * The start id of the request handled last, so that its result stops the service only when no
     * later request is queued.
     */
    private int mStartId;

    public static final String RECEIVER = "receiver";
    public static final String TAG = "VizoDownloadService";
    /**
     * Result codes sent on the ResultReceiver.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    public static final String CHANNEL = "CHANNEL";
    /**
     * Defaults to 0 when absent. A negative value skips the request: nothing is sent and stopSelf
     * is not called here.
     */
    public static final String LAST_ID = "LAST_ID";
    public static final String SORT = "SORT";
    public static final String LAST_SORT_VALUE = "LAST_SORT_VALUE";

    public static final String COUNTRY = "COUNTRY";
    private static final String START_ID = "START_ID";

    public class DownloadException extends Exception {
        public DownloadException(final String msg) {
            super(msg);
        }

        public DownloadException(final String msg, final Throwable e) {
            super(msg, e);
        }

    }

    public VizoDownloadService() {
        super(VizoDownloadService.class.getSimpleName());
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        // The start id goes with the request to the worker thread.
        intent.putExtra(START_ID, startId);
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        mVizoDownloadContents = new VizoDownloadContents(this);
        mVizoDownloadContents.build(this);

        // Must be present, because every send goes through it without a null check.
        mResultReceiver = intent.getParcelableExtra(RECEIVER);
        mStartId = intent.getIntExtra(START_ID, 0);
        final int lastId = intent.getIntExtra(LAST_ID, 0);

        final String country = intent.getStringExtra(COUNTRY);
        final int sort = intent.getIntExtra(SORT, 0);
        final int lastSortValue = intent.getIntExtra(LAST_SORT_VALUE, 0);

        if (lastId >= 0) {
            try {
                // Bundle.EMPTY is immutable and carries no data, so the running status is just the
                // code.
                mResultReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                mVizoDownloadContents.fetchChannel(lastId, country, sort, lastSortValue);
            }
            catch (Exception e) {
                // Any exception from sending the running status or from fetching becomes
                // STATUS_ERROR carrying the exception's message, which may be null.
                sentError(e.getMessage());
            }
        }
    }

    /**
     * Sends the fetched channel as STATUS_FINISHED, then drops the fetcher and stops the service
     * unless a later request is queued.
     */
    public void sentChannel(final Channel channel) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(CHANNEL, channel);
        mResultReceiver.send(STATUS_FINISHED, bundle);
        mVizoDownloadContents = null;
        stopSelf(mStartId);
    }

    /**
     * The message goes under Intent.EXTRA_TEXT. The fetcher is kept, unlike in sentChannel.
     */
    public void sentError(final String message) {
        final Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, message);
        mResultReceiver.send(STATUS_ERROR, bundle);
        stopSelf(mStartId);
    }

}
