/*
 * Shows a channel's images from a local folder while a downloader fills it, and passes touch
 * gestures and loading state to listeners. initPlayer must run first: it builds the config, picks
 * the folder <net folder>/<channel code>/org, marks every image locked and creates the downloader.
 * startDownload then either unlocks all images when the folder already holds enough files, or
 * starts the download with this view as progress listener. Each onCompleted call is posted to the
 * UI thread, where it advances the progress wheel, unlocks that image and makes the first finished
 * image current; mLock guards that step and the lock map.
 */
package co.jp.welromex.vizopic.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.activity.VizoChanelViewDetailActivity;
import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;
import co.jp.welromex.vizopic.player.view.base.VizoPlayerConfig;
import co.jp.welromex.vizopic.player.view.base.VizoPlayerViewBase;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.HashMap;

public class VizoPlayerViewNetWork extends VizoPlayerViewBase implements DownloadChannelItem.OnDownloadProgressListener, View.OnTouchListener, VizoPlayerViewBase.OnPlayerListener {

    private ChannelItem mChannelItem;
    private VizoPlayerConfig mPlayerConfig;

    private StorageManager mStorageManager;
    private File mOriginalFolder;

    private ShuttleView mShuttleView;

    private ProgressWheel progressBar;

    /**
     * Created in initPlayer; startDownload, stopPlayer and pausePlayer dereference it without a
     * check, so they need initPlayer to have run.
     */
    private DownloadChannelItem mDownloadManager;

    // Lock state per image: true while the image is not yet downloaded
    private volatile HashMap<String, Boolean> mAccessHashMap = new HashMap<>();

    /**
     * Guards mAccessHashMap and the whole completion block in onCompleted, which runs on the UI
     * thread.
     */
    private final Object mLock = new Object();

    /**
     * Stays false until the first downloaded image has been shown, so only that one replaces the
     * starting index.
     */
    private boolean isFirst;

    /**
     * Position of the last ACTION_DOWN, used to measure how far a move has travelled.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Platform distance a finger may drift before it counts as a move; set in both constructors.
     */
    private float mTouchSlop;
    private OnPlayerLoadingContentListener onPlayerLoadingContentListener;
    private OnEventTouchListener onEventTouchListener;

    public VizoPlayerViewNetWork(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VizoPlayerViewNetWork(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The base class handles the event first; this method only adds listener callbacks.
        super.onTouch(v, event);

        // The mask drops the pointer index bits, so multi-touch variants of the same action still
        // match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                if (onEventTouchListener != null) {
                    onEventTouchListener.onActionCancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Distance from the down point, e.g. slop 8 with down at (0,0) and a move to (6,6)
                // gives about 8.49, which fires onActionMove.
                double distance = Math.hypot(event.getX() - mLastX, event.getY() - mLastY);

                if (onEventTouchListener != null && distance > mTouchSlop) {
                    onEventTouchListener.onActionMove();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (onEventTouchListener != null) {
                    onEventTouchListener.onActionUp();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                if (onEventTouchListener != null) {
                    onEventTouchListener.onActionDown();
                }
                break;
        }

        // Returning true consumes every event, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    public void onPlaying(int currentIndex) {
        if (mShuttleView != null) {
            mShuttleView.setProgress(currentIndex);
        }
    }

    @Override
    public void onProgress(float percent, ChannelItem channelItem) {


    }

    /**
     * Does nothing before initPlayer, since the shuttle view is only created there; the same holds
     * for showShuttle.
     */
    public void setShuttle(View view) {
        if (mShuttleView != null) {
            mShuttleView.setAnchorView(view);
        }
    }

    public void showShuttle(boolean bShow) {
        if (mShuttleView != null) {
            if (bShow) {
                mShuttleView.show();
            } else {
                mShuttleView.hide();
            }
        }
    }

    public void initPlayer(ChannelItem channelItem, StorageManager storageManager) {

        // Checked before any state changes, so a rejected call leaves the view as it was.
        if (channelItem == null) {
            throw new IllegalArgumentException("ChannelItem can't be null");
        }

        // This view handles its own touches and forwards them to onEventTouchListener.
        setOnTouchListener(this);

        mShuttleView = new ShuttleView(getContext());

        mStorageManager = storageManager;
        mChannelItem = channelItem;
        mPlayerConfig = new VizoPlayerConfig();
        if (mChannelItem != null) {

            setOnPlayerListener(this);

            mPlayerConfig.setViewSize(Utils.getScreenSize(getContext()));
            // A stored value of 0 maps to -1 and any other value to 1.
            mPlayerConfig.setLeftToRight(mChannelItem.getInfo().getFromLeftToRight() == 0 ? -1 : 1);

            mPlayerConfig.setMaxCount(mChannelItem.getImagesNumber());

            mDownloadManager = new DownloadChannelItem(mChannelItem, DownloadChannelItem.DownloadType.ORIGINAL);

            mShuttleView.setMax(mChannelItem.getImagesNumber());
            // Starts at the middle image, e.g. 36 images gives index 18, until the first completed
            // download replaces it.
            mCurrentImageIndex = mChannelItem.getImagesNumber() / 2;

            File netFolder = mStorageManager.getNetFolder();
            if (netFolder.exists()) {
                // <net folder>/<channel code>/org
                File channelFolder = new File(netFolder, mChannelItem.getCode());
                if (!channelFolder.exists()) {
                    channelFolder.mkdir();
                }
                mOriginalFolder = new File(channelFolder, "org");
                if (!mOriginalFolder.exists()) {
                    mOriginalFolder.mkdir();
                }

            } else {
                // Storage is not ready: the folder is named all the same, so the player starts.
                mOriginalFolder = new File(new File(netFolder, mChannelItem.getCode()), "org");
            }
            mPlayerConfig.setFullPath(mOriginalFolder.getAbsolutePath());

            // Every image starts locked; onCompleted unlocks them one at a time, and startDownload
            // unlocks all at once when the folder is already full.
            lockAllItem();
            initPlayer();
            startSensor();
        }
    }

    private void lockAllItem() {
        synchronized (mLock) {
            if (mChannelItem != null) {
                for (int i = 0; i < mChannelItem.getImagesNumber(); i++) {
                    mAccessHashMap.put(mChannelItem.getIndexString(i), true);
                }
            }
        }
    }

    private void unLockAllItem() {
        synchronized (mLock) {
            if (mChannelItem != null) {
                for (int i = 0; i < mChannelItem.getImagesNumber(); i++) {
                    mAccessHashMap.put(mChannelItem.getIndexString(i), false);
                }
            }
        }
    }

    private void lockItem(int index, boolean bLock) {
        synchronized (mLock) {
            mAccessHashMap.put(mChannelItem.getIndexString(index), bLock);
        }
    }

    private boolean checkLock(int index) {
        synchronized (mLock) {
            // A null entry, meaning an index never registered, is treated as unlocked.
            Boolean locked = mAccessHashMap.get(mChannelItem.getIndexString(index));
            return locked != null && locked;
        }
    }

    /**
     * The downloader calls this, possibly off the UI thread; the work is posted to the UI thread,
     * so the view's context must be a VizoChanelViewDetailActivity or the cast throws.
     */
    @Override
    public void onCompleted(final int index, ChannelItem channelItem, int total, final float percent) {

        ((VizoChanelViewDetailActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {

                    if (progressBar != null) {

                        // The wheel takes a fraction, so a percent of 50 becomes 0.5.
                        progressBar.setProgress(percent / 100);

                        if (percent >= 100) {
                            if (onPlayerLoadingContentListener != null) {
                                onPlayerLoadingContentListener.onFinish();
                            }
                        }

                    }

                    // Runs whether or not a progress bar is set, so images unlock even without
                    // one.
                    lockItem(index, false);

                    // Show the first image that finishes downloading
                    if (!isFirst) {
                        // The first image to finish becomes current, even if it is not the middle
                        // one chosen in initPlayer.
                        mCurrentImageIndex = index;
                        updateImage(index);
                        isFirst = true;
                    }
                }
            }
        });

    }

    @Override
    public void onFinish(ChannelItem channelItem) {
        ((VizoChanelViewDetailActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (onPlayerLoadingContentListener != null) {
                    onPlayerLoadingContentListener.onFinish();
                }

            }
        });
    }

    @Override
    protected VizoPlayerConfig getPlayerConfig() {
        return mPlayerConfig;
    }

    public File getOriginalFolder() {
        return mOriginalFolder;
    }

    public void setProgressBar(ProgressWheel progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Locks on this view, not on mLock; before initPlayer there is no downloader and the answer is
     * false.
     */
    public synchronized boolean hasCache() {
        if (mDownloadManager != null) {
            return mDownloadManager.hasCache();
        }
        return false;
    }

    public void startDownload() {
        // A second call while a download runs is ignored, so the listener gets no second onStart.
        if (mDownloadManager.isDownloading())
            return;

        ChannelItem channelItem = mDbManager.findChannelItem(mChannelItem.getId());
        File folder = new File(mStorageManager.getNetFolder(), mChannelItem.getCode());
        File orgFolder = new File(folder, "org");
        // Counts as complete when the folder has at least as many entries as the stored record's
        // image count, e.g. 36 files for 36 images; a missing record always leads to a download.
        if (channelItem != null && orgFolder.exists() && orgFolder.list().length >= channelItem.getImagesNumber()) {
            if (onPlayerLoadingContentListener != null) {
                onPlayerLoadingContentListener.onFinish();
            }
            unLockAllItem();
            // Images are already on disk, so the current index is shown straight away, with no
            // download callbacks.
            updateImage(mCurrentImageIndex);
        } else {
            if (onPlayerLoadingContentListener != null) {
                onPlayerLoadingContentListener.onStart();
            }
            // From here progress arrives through onCompleted and onFinish.
            mDownloadManager.startDownload(this);
        }
    }

    public void stopPlayer() {
        mDownloadManager.stopDownLoad();
        // Clears the storage manager, so initPlayer must run again before startDownload.
        mStorageManager = null;
        stopSensor();
    }

    public File getCurrentImage() {
        // The file may not exist yet while its image is still downloading.
        return new File(mOriginalFolder, mChannelItem.getImageName(mCurrentImageIndex));
    }

    public void pausePlayer() {
        mDownloadManager.pauseAllDownload();
    }

    public void setOnPlayerLoadingContentListener(OnPlayerLoadingContentListener onPlayerLoadingContentListener) {
        this.onPlayerLoadingContentListener = onPlayerLoadingContentListener;
    }

    /**
     * onStart fires when a download begins; onFinish fires from the cache check in startDownload,
     * from the downloader's onFinish, or when onCompleted reports 100 percent with a progress bar
     * set.
     */
    public interface OnPlayerLoadingContentListener {
        void onStart();

        void onFinish();
    }

    public void setOnEventTouchListener(OnEventTouchListener onEventTouchListener) {
        this.onEventTouchListener = onEventTouchListener;
    }

    /**
     * Fed from onTouch; onActionMove fires only after the pointer passes the touch slop from the
     * down point.
     */
    public interface OnEventTouchListener {
        void onActionMove();

        void onActionDown();

        void onActionUp();

        void onActionCancel();
    }
}
