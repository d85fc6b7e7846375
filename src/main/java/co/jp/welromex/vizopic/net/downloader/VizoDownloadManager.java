package co.jp.welromex.vizopic.net.downloader;

import android.os.Handler;
import android.os.Looper;

import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.player.cache.util.ImageCache;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.log.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the images of one channel item (one manager per DownloadChannelItem), or the image
 * of a VizoImageView. Downloads and decodes run on two pools shared by all managers. For a
 * channel item it reports each finished image with the average progress of the batch
 * (0 to 100, where 100 means every image of the batch is done).
 */
public class VizoDownloadManager {

    private static final String TAG = "VizoDownloadManager";
    private static final String IMAGE_CACHE_FOLDER = "vizo_images";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final ThreadPoolExecutor sDownloadPool = createPool("VizoDownload", 4);
    private static final ThreadPoolExecutor sDecodePool =
            createPool("VizoDecode", Math.max(1, Math.min(CPU_COUNT - 1, 3)));
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private OnDownloadListener mOnDownloadListener;
    private ChannelItem mChannelItem;
    private int mTotal;
    private volatile boolean mStopTask;
    private final List<VizoDownloadTask> mTasks = new ArrayList<>();
    /**
     * Progress per image index of the current batch, 0 to 100.
     */
    private final Map<Integer, Integer> mProgress = new HashMap<>();

    private static ThreadPoolExecutor createPool(final String name, int size) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + " #" + mCount.getAndIncrement());
            }
        });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        mOnDownloadListener = onDownloadListener;
    }

    /**
     * Number of images in the batch, the divisor of the average progress.
     */
    public synchronized void setTotal(int total) {
        mTotal = total;
        mProgress.clear();
    }

    public void setChannelItem(ChannelItem channelItem) {
        mChannelItem = channelItem;
    }

    /**
     * While true, no new download starts and running ones stop.
     */
    public void setStopTask(boolean stopTask) {
        mStopTask = stopTask;
        if (stopTask) {
            cancelAll();
        }
    }

    /**
     * Starts the download of the channel item's image at its current index (ChannelItem.getIndex,
     * read now). hasResize selects the thumbnail image and size; saveFile false decodes without
     * writing savePath.
     */
    public void startDownload(String savePath, boolean saveFile, boolean hasResize) {
        if (mStopTask || mChannelItem == null) {
            return;
        }
        int index = mChannelItem.getIndex();
        URL url;
        try {
            url = new URL(mChannelItem.getFullPath(index, hasResize));
        } catch (MalformedURLException e) {
            Log.e(TAG, "bad image url: " + e.getMessage());
            return;
        }
        Size size = hasResize ? mChannelItem.getThumbnailSize() : mChannelItem.getSize();
        int width = size.getWidth();
        int height = size.getHeight();
        // Orientation 1 is landscape; the stored sizes are portrait.
        if (mChannelItem.getOrientation() == Config.ORIENTATION_LANDSCAPE) {
            width = size.getHeight();
            height = size.getWidth();
        }
        VizoDownloadTask task = new VizoDownloadTask(this, url, index,
                saveFile ? new File(savePath) : null, width, height, null, true);
        synchronized (this) {
            mTasks.add(task);
            mProgress.put(index, 0);
        }
        sDownloadPool.execute(task.getDownloadRunnable());
    }

    /**
     * Starts the download of the view's URL into the app's cache folder; the view shows the image
     * when it is done. With cache true a file downloaded before is shown without downloading,
     * and the file is kept; otherwise it is deleted once shown.
     */
    public VizoDownloadTask startDownload(VizoImageView imageView, boolean cache) {
        URL url = imageView.getImageURL();
        if (url == null) {
            return null;
        }
        File folder = new File(imageView.getContext().getCacheDir(), IMAGE_CACHE_FOLDER);
        folder.mkdirs();
        File file = new File(folder, ImageCache.hashKeyForDisk(url.toString()));
        int width = imageView.getWidth() > 0 ? imageView.getWidth()
                : imageView.getResources().getDisplayMetrics().widthPixels;
        int height = imageView.getHeight() > 0 ? imageView.getHeight()
                : imageView.getResources().getDisplayMetrics().heightPixels;
        VizoDownloadTask task = new VizoDownloadTask(this, url, 0, file, width, height, imageView, cache);
        synchronized (this) {
            mTasks.add(task);
        }
        if (cache && file.exists()) {
            sDecodePool.execute(new Runnable() {
                @Override
                public void run() {
                    onTaskComplete(task);
                }
            });
        } else {
            sDownloadPool.execute(task.getDownloadRunnable());
        }
        return task;
    }

    /**
     * Cancels the task when it is still the download of url.
     */
    public void removeDownload(VizoDownloadTask task, URL url) {
        if (task != null && url != null && url.equals(task.getUrl())) {
            cancel(task);
        }
    }

    /**
     * Stops every download and decode of this manager; nothing more is reported.
     */
    public void cancelAll() {
        List<VizoDownloadTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(mTasks);
            mTasks.clear();
        }
        for (VizoDownloadTask task : tasks) {
            cancel(task);
        }
    }

    private void cancel(VizoDownloadTask task) {
        task.stop();
        sDownloadPool.remove(task.getDownloadRunnable());
        sDecodePool.remove(task.getDecodeRunnable());
        synchronized (this) {
            mTasks.remove(task);
        }
    }

    void onTaskProgress(VizoDownloadTask task, int percent) {
        if (task.getImageView() != null) {
            return;
        }
        float average;
        synchronized (this) {
            if (task.isStopped() || !mTasks.contains(task)) {
                return;
            }
            mProgress.put(task.getIndex(), percent);
            average = averageProgress();
        }
        OnDownloadListener listener = mOnDownloadListener;
        if (listener != null) {
            listener.onProgress(average);
        }
    }

    void onTaskDownloaded(VizoDownloadTask task) {
        if (!task.isStopped()) {
            sDecodePool.execute(task.getDecodeRunnable());
        }
    }

    void onTaskComplete(final VizoDownloadTask task) {
        final VizoImageView imageView = task.getImageView();
        if (imageView != null) {
            showInView(task, imageView);
            return;
        }
        float average;
        synchronized (this) {
            if (task.isStopped() || !mTasks.remove(task)) {
                return;
            }
            mProgress.put(task.getIndex(), 100);
            average = averageProgress();
        }
        OnDownloadListener listener = mOnDownloadListener;
        if (listener != null) {
            listener.onDownloadComplete(task.getIndex(), average);
        }
    }

    /**
     * A failed image is not reported as done; it stays pending for the next start.
     */
    void onTaskFailed(VizoDownloadTask task) {
        synchronized (this) {
            mTasks.remove(task);
            mProgress.remove(task.getIndex());
        }
    }

    private void showInView(final VizoDownloadTask task, final VizoImageView imageView) {
        final android.graphics.Bitmap bitmap = task.decodeSavedFile();
        if (!task.isKeepFile() && task.getSaveFile() != null) {
            task.getSaveFile().delete();
        }
        synchronized (this) {
            mTasks.remove(task);
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!task.isStopped() && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private float averageProgress() {
        if (mTotal <= 0) {
            return 100f;
        }
        int sum = 0;
        for (int percent : mProgress.values()) {
            sum += percent;
        }
        return Math.min(100f, sum / (float) mTotal);
    }

    public interface OnDownloadListener {
        /**
         * Average progress of the batch while images download, 0 to 100.
         */
        void onProgress(float percent);

        /**
         * The image at index is saved; aveProgress 100 means the whole batch is.
         */
        void onDownloadComplete(int index, float aveProgress);
    }
}
