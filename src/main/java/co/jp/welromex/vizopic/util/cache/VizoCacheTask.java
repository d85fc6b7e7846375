package co.jp.welromex.vizopic.util.cache;

import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;

import java.io.File;

/**
 * Holds the item and folder for one delete. It can be reused through initializeCacheTask.
 */
public class VizoCacheTask implements VizoCacheRunnable.TaskRunnableCacheMethod {

    /**
     * Always the manager singleton, so these locks are the same as those in cancelAll and
     * removeDownload.
     */
    private static VizoCacheManager sVizoCacheManager;
    private DownloadChannelItem mDownloadChannelItem;
    private File netFolder;
    /**
     * One runnable per task, kept for its whole life, so removing it from the pool queue finds
     * this task's pending run.
     */
    private Runnable mCacheRunnable = new VizoCacheRunnable(this);
    Thread mThreadThis;

    VizoCacheTask() {
        sVizoCacheManager = VizoCacheManager.getInstance();
    }

    /**
     * Replaces the previous item and folder. The thread field is left as it is.
     */
    void initializeCacheTask(DownloadChannelItem downloadChannelItem, File netFolder) {
        mDownloadChannelItem = downloadChannelItem;
        this.netFolder = netFolder;
    }

    /**
     * Sets the Thread that this instance is running on
     *
     * @param thread The device's current thread
     */
    @Override
    public void setDownloadThread(Thread thread) {
        setCurrentThread(thread);
    }

    @Override
    public DownloadChannelItem getDownloadChannelItem() {
        return mDownloadChannelItem;
    }

    @Override
    public File getRootFolder() {
        return netFolder;
    }

    public Thread getCurrentThread() {
        synchronized (sVizoCacheManager) {
            return mThreadThis;
        }
    }

    /**
     * Returns the runnable that deletes the cache
     *
     * @return A VizoCacheRunnable instance
     */
    Runnable getCacheRunnable() {
        return mCacheRunnable;
    }

    /**
     * Set the Thread that this object is running on
     *
     * @param currentThread The current thread
     */
    public void setCurrentThread(Thread currentThread) {
        synchronized (sVizoCacheManager) {
            mThreadThis = currentThread;
        }
    }
}
