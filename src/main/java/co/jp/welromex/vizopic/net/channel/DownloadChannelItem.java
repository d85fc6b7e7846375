/*
 * Downloads every image of one channel item, either originals into an "org" folder or thumbnails
 * into a "thumbnail" folder, under a directory named by the item code inside the net folder, and
 * reads them back as bitmaps. startDownload works on a background thread: it counts the images
 * still in START or PENDING status and hands each one to a VizoDownloadManager, which reports back
 * through onDownloadComplete. A per-index status map keeps progress across pauseAllDownload and
 * later startDownload calls, and shutDownDownload resets it so that everything downloads again. A
 * finished thumbnail run stores the item in the database, and the next start counts that record as
 * a cache.
 */
package co.jp.welromex.vizopic.net.channel;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.net.downloader.VizoDownloadManager;
import co.jp.welromex.vizopic.player.cache.BitmapProcessor;
import co.jp.welromex.vizopic.player.view.PlayerViewNetLite;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

public class DownloadChannelItem implements VizoDownloadManager.OnDownloadListener {
    private VizoDownloadManager mDownloadManager;
    private OnDownloadProgressListener onDownloadProgressListener;
    /**
     * Image count for the chosen type, except during a run, when startDownload sets it to the
     * number of pending images. onDownloadComplete restores the full count once that many
     * completions have arrived.
     */
    private int mImageSNumber;
    /**
     * Completions in the current run. They are compared against mImageSNumber and reset to zero
     * when the run finishes.
     */
    private volatile int completeNumber;
    /**
     * Status of each image, keyed by mChannelItem.getIndexString(index). An index with no entry
     * reads as null, so it is never counted or started.
     */
    private HashMap<String, Status> mHashMapDownload = new HashMap<>();
    private File mImageFolder;
    /**
     * True once all images are on disk, or once a thumbnail item is found in the database.
     * startDownload then reports onFinish at once, and pauseAllDownload does nothing.
     */
    private volatile boolean hasCache;
    private volatile boolean isDownloading;
    private ChannelItem mChannelItem;
    private StorageManager mStorageManager;
    private boolean firstTime = false;
    private DBManager mDbManager;
    private DownloadType mDownloadType = DownloadType.ORIGINAL;

    public DownloadChannelItem(ChannelItem item, DownloadType downloadType) {
        super();
        if (item == null) {
            throw new IllegalArgumentException("ChannelItem can't be null");
        }
        this.mDownloadType = downloadType;
        mDbManager = new DBManager();
        mChannelItem = item;
        mStorageManager = StorageManager.create();
        // Order matters: createFolderTemp sets mImageSNumber, which resetDownload uses to seed the
        // START entries and initDownloadManager passes on as the total.
        createFolderTemp();
        resetDownload();
        initDownloadManager();
    }

    private void initDownloadManager() {
        mDownloadManager = new VizoDownloadManager();
        mDownloadManager.setOnDownloadListener(this);
        mDownloadManager.setTotal(mImageSNumber);
        mDownloadManager.setChannelItem(mChannelItem);
    }

    @Override
    synchronized public void onProgress(float percent) {

    }

    @Override
    synchronized public void onDownloadComplete(int index, float aveProgress) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!firstTime) {
            firstTime = true;
        }
        completeNumber += 1;
        if (onDownloadProgressListener != null) {
            onDownloadProgressListener.onCompleted(index, mChannelItem, completeNumber, aveProgress);
        }
        putStatus(index, Status.FINISHED);
        // Example: ten images, three finished before a pause, so the restarted run has
        // mImageSNumber 7. The seventh completion makes the counts equal, mImageSNumber returns to
        // 10 and the item is marked cached.
        if (completeNumber == mImageSNumber) {
            mImageSNumber = getImageNumber();
            completeNumber = 0;
            hasCache = true;
            isDownloading = false;
            if (onDownloadProgressListener != null) {
                onDownloadProgressListener.onFinish(mChannelItem);
            }
            // Cancels and drops the manager. The next startDownload builds a new one.
            stopDownLoad();

            if (mDownloadType == DownloadType.THUMBNAIL) {
                // Only thumbnails are stored. startDownload treats a stored record as a complete
                // cache.
                mDbManager.insertChannelItem(mChannelItem);
            }
        }
    }


    private void createFolderTemp() {
        File netFolder = mStorageManager.getNetFolder();
        // When the net folder is missing, nothing is set here, so on first use mImageSNumber stays
        // 0 and mImageFolder stays null.
        if (netFolder.exists()) {
            File dir = new File(netFolder, mChannelItem.getCode());
            if (!dir.exists()) {
                dir.mkdir();
            }
            if (mDownloadType == DownloadType.ORIGINAL) {
                mImageSNumber = mChannelItem.getImagesNumber();
                mImageFolder = new File(dir, "org");
            } else {
                mImageSNumber = mChannelItem.getImageThumbnailNumber();
                mImageFolder = new File(dir, "thumbnail");
            }
            if (!mImageFolder.exists()) {
                mImageFolder.mkdir();
            }
        }
    }

    /**
     * Holds the lock that pauseAllDownload takes, and starts nothing once a pause or stop has
     * dropped the manager.
     */
    private synchronized void downloadImage(int index, boolean hasResize) {
        if (mDownloadManager == null) {
            return;
        }
        mChannelItem.setIndex(index);
        mDownloadManager.startDownload(mImageFolder.getAbsolutePath() + File.separator +
                        mChannelItem.getImageName(index),
                true, hasResize);
        putStatus(index, Status.RUNNING);
    }

    private int getImageNumber() {
        if (mDownloadType == DownloadType.ORIGINAL) {
            return mChannelItem.getImagesNumber();
        } else {
            return mChannelItem.getImageThumbnailNumber();
        }
    }

    public ChannelItem getChannelItem() {
        return mChannelItem;
    }


    public Bitmap getImageByIndex(int index, int orientation) {
        // The bound is mImageSNumber, so while a run is active only indices below the pending
        // count are served.
        if (index < 0 || index >= mImageSNumber) {
            return null;
        }
        Size size;
        if (mDownloadType == DownloadType.ORIGINAL) {
            size = mChannelItem.getSize();
        } else {
            size = mChannelItem.getThumbnailSize();
        }
        // Portrait swaps the stored size, so a 1920x1080 size is decoded toward 1080x1920.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            size = new Size(size.getHeight(), size.getWidth());
        }
        return BitmapProcessor.decodeSampledBitmapRGB565FromFile(
                mImageFolder.getAbsolutePath() + File.separator +
                        mChannelItem.getImageName(index),
                size);

    }

    public void getImageByIndex(PlayerViewNetLite imageView,
                                int index, int orientation, Callback callback) {
        if (index < 0 || index >= mImageSNumber) {
            return;
        }
        Size size;
        if (mDownloadType == DownloadType.ORIGINAL) {
            size = mChannelItem.getSize();
        } else {
            size = mChannelItem.getThumbnailSize();
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            size = new Size(size.getHeight(), size.getWidth());
        }
        Picasso picasso = Picasso.get();
        String uriPath = "file://" + mImageFolder.getAbsolutePath() + File.separator +
                mChannelItem.getImageName(index);
        picasso.load(uriPath)
                .config(Bitmap.Config.RGB_565)
                .into(imageView, callback);
    }

    private void resetDownload() {
        hasCache = false;
        isDownloading = false;
        completeNumber = 0;
        // Seeds every index with START, so getPendingCount counts all images of a fresh item.
        for (int i = 0; i < mImageSNumber; i++) {
            mHashMapDownload.put(mChannelItem.getIndexString(i),
                    Status.START);
        }
    }

    public synchronized void startDownload(final OnDownloadProgressListener listenerToDownloadEvent) {
        // The new listener is installed only once the worker thread runs.
        onDownloadProgressListener = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                onDownloadProgressListener = listenerToDownloadEvent;
                // Counted before the cache check. Zero pending means every index is FINISHED,
                // RUNNING or has no status entry.
                int number = getPendingCount();
                boolean hasResize = false;
                if (mDownloadType == DownloadType.THUMBNAIL) {
                    hasResize = true;
                    // For thumbnails, a stored database record also counts as cached, even when
                    // images are still pending.
                    ChannelItem dbChannel = mDbManager.findChannelItem(mChannelItem.getId());
                    if (number == 0 || dbChannel != null) {
                        hasCache = true;
                    }
                } else if (number == 0) {
                    hasCache = true;
                }

                if (hasCache) {
                    if (onDownloadProgressListener != null) {
                        onDownloadProgressListener.onFinish(mChannelItem);
                    }
                    return;
                }
                // Rebuilds the folder and a fresh manager, because pause and stop set
                // mDownloadManager to null.
                createFolderTemp();
                completeNumber = 0;
                hasCache = false;
                // From here mImageSNumber holds the pending count, and the loop below visits
                // every index, starting the pending ones.
                mImageSNumber = number;
                initDownloadManager();
                mDownloadManager.setTotal(number);
                mDownloadManager.setStopTask(false);
                isDownloading = true;
                // Walks the full count from getImageNumber, not mImageSNumber, so pending images
                // at any index are found.
                for (int i = 0; i < getImageNumber(); i++) {
                    if (Status.START == getStatus(i) || Status.PENDING == getStatus(i)) {
                        downloadImage(i, hasResize);
                    }
                }
                Thread.interrupted();
            }
        }).start();
    }

    /**
     * Counts indices in START or PENDING over the full image count.
     */
    private int getPendingCount() {
        int result = 0;
        for (int i = 0; i < getImageNumber(); i++) {
            if (Status.START == getStatus(i) || Status.PENDING == getStatus(i)) {
                result += 1;
            }
        }
        return result;
    }

    public boolean hasCache() {
        return hasCache;
    }

    private void putStatus(int index, Status status) {
        mHashMapDownload.put(mChannelItem.getIndexString(index), status);
    }

    private Status getStatus(int index) {
        return mHashMapDownload.get(mChannelItem.getIndexString(index));
    }

    public interface OnDownloadProgressListener {
        void onCompleted(int index, ChannelItem item, int total, float aveProgress);

        void onFinish(ChannelItem item);

        void onProgress(float aveProgress, ChannelItem item);
    }

    /**
     * Not synchronized itself. Its callers onDownloadComplete, pauseAllDownload and
     * shutDownDownload hold the object lock.
     */
    public void stopDownLoad() {
        if (mDownloadManager != null) {
            mDownloadManager.cancelAll();
            mDownloadManager = null;
            VizoPicApplication.clearMemory();
        }
    }

    public synchronized void pauseAllDownload() {
        if (hasCache) {
            return;
        }
        isDownloading = false;
        stopDownLoad();

        // RUNNING images go back to PENDING so that the next startDownload restarts them. FINISHED
        // images keep their status.
        for (int i = 0; i < getImageNumber(); i++) {
            if (Status.RUNNING == getStatus(i)) {
                putStatus(i, Status.PENDING);
            }
        }
    }

    public synchronized boolean isDownloading() {
        return isDownloading;
    }

    public synchronized void shutDownDownload() {
        hasCache = false;
        isDownloading = false;
        completeNumber = 0;
        // Removing the database record keeps a thumbnail item from counting as cached on the next
        // start.
        mDbManager.deleteChannel(mChannelItem);
        stopDownLoad();
        // Every index returns to START, so the next startDownload fetches all images again.
        for (int i = 0; i < getImageNumber(); i++) {
            putStatus(i, Status.START);
        }
    }

    public enum DownloadType {
        ORIGINAL,
        THUMBNAIL
    }

    public enum Status {
        START,//default
        PENDING,//pause
        RUNNING,
        FINISHED
    }

}
