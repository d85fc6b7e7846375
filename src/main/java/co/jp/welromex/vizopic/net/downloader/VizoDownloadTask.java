/*
 * Downloads one image over HTTP into memory on the manager's download pool, then hands the bytes
 * to an ImageDecodeRunnable on the decode pool, reporting each stage back to its
 * VizoDownloadManager. The manager submits getDownloadRunnable; download() fills mByteBuffer and
 * calls onTaskDownloaded, which queues getDecodeRunnable. The decoder gets the bytes, target size
 * and save file through the listener methods implemented here, and ends in handleDecodeState,
 * which frees the buffer and reports success or failure. stop() sets a volatile flag checked
 * between stages, and interrupts whichever thread mCurrentThread names, since the download and
 * decode stages share that field.
 */
package co.jp.welromex.vizopic.net.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.jp.welromex.vizopic.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One image download: fetches the URL's bytes on a download thread, then hands them to an
 * ImageDecodeRunnable, which writes the reduced JPEG to the save file. The manager learns the
 * progress, the completion and failures. A stopped task reports nothing more.
 */
public class VizoDownloadTask implements ImageDecodeRunnable.TaskRunnableDecodeListener {

    private static final String TAG = "VizoDownloadTask";
    /**
     * The 60-second limit applies separately to connecting and to each wait for data, not to the
     * whole transfer.
     */
    private static final int TIMEOUT_MILLISECONDS = 60 * 1000;
    /**
     * Size of each read, and the starting capacity of the byte stream when the server sends no
     * length.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private final VizoDownloadManager mManager;
    private final URL mUrl;
    /**
     * The manager keys its per-image progress on this value; VizoImageView downloads pass 0.
     */
    private final int mIndex;
    /**
     * Null when the caller chose not to save, so nothing is written to disk.
     */
    private final File mSaveFile;
    private final int mTargetWidth;
    private final int mTargetHeight;
    /**
     * Set for a VizoImageView download, which shows the saved file when done.
     */
    private final WeakReference<VizoImageView> mImageView;
    /**
     * After showing the image, the manager deletes the save file when this is false.
     */
    private final boolean mKeepFile;

    private final Runnable mDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            download();
        }
    };
    /**
     * One instance per task, so that cancelling can remove exactly this runnable from the decode
     * pool's queue.
     */
    private final Runnable mDecodeRunnable = new ImageDecodeRunnable(this);

    /**
     * Holds the whole response body between the download and decode stages; it is cleared on
     * either decode outcome so the bytes can be collected.
     */
    private volatile byte[] mByteBuffer;
    private volatile boolean mStopped;
    /**
     * Guarded by this task's monitor, as stop() reads it from another thread.
     */
    private Thread mCurrentThread;

    VizoDownloadTask(VizoDownloadManager manager, URL url, int index, File saveFile,
                     int targetWidth, int targetHeight, VizoImageView imageView, boolean keepFile) {
        mManager = manager;
        mUrl = url;
        mIndex = index;
        mSaveFile = saveFile;
        // Clamped to at least 1, so decodeSavedFile never divides by zero when a size is 0.
        mTargetWidth = Math.max(1, targetWidth);
        mTargetHeight = Math.max(1, targetHeight);
        // A weak reference lets the view be collected while the download is queued; getImageView
        // then returns null.
        mImageView = imageView == null ? null : new WeakReference<>(imageView);
        mKeepFile = keepFile;
    }

    URL getUrl() {
        return mUrl;
    }

    int getIndex() {
        return mIndex;
    }

    Runnable getDownloadRunnable() {
        return mDownloadRunnable;
    }

    Runnable getDecodeRunnable() {
        return mDecodeRunnable;
    }

    VizoImageView getImageView() {
        return mImageView == null ? null : mImageView.get();
    }

    boolean isKeepFile() {
        return mKeepFile;
    }

    boolean isStopped() {
        return mStopped;
    }

    /**
     * Marks the task stopped and interrupts the thread working on it, if any.
     */
    void stop() {
        // The flag is set before the interrupt, so a woken thread that checks it already sees the
        // task stopped.
        mStopped = true;
        synchronized (this) {
            if (mCurrentThread != null) {
                mCurrentThread.interrupt();
            }
        }
    }

    private synchronized void setCurrentThread(Thread thread) {
        mCurrentThread = thread;
    }

    private void download() {
        // Recorded first, so a stop() during connect or read can interrupt this thread.
        setCurrentThread(Thread.currentThread());
        HttpURLConnection connection = null;
        try {
            if (mStopped) {
                return;
            }
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);
            // This call sends the request. Any status but 200, for example 206 or 304, counts as a
            // failure.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + mUrl);
            }
            // This is -1 without a Content-Length header; then no progress is sent and the stream
            // grows from BUFFER_SIZE.
            int length = connection.getContentLength();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(length > 0 ? length : BUFFER_SIZE);
            byte[] chunk = new byte[BUFFER_SIZE];
            long received = 0;
            int lastPercent = 0;
            try (InputStream in = connection.getInputStream()) {
                int read;
                while ((read = in.read(chunk)) != -1) {
                    // Checked after each chunk, so a stop takes effect within 8 KB; returning here
                    // reports neither download nor failure.
                    if (mStopped || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    bytes.write(chunk, 0, read);
                    received += read;
                    if (length > 0) {
                        // 100 stays for the finished task, after decoding and saving.
                        int percent = (int) Math.min(99, received * 100 / length);
                        // Reports only when the whole percent changes. For example, a
                        // 1,000,000-byte body read in 123 chunks of 8 KB sends at most 99 updates,
                        // and none after the first chunk (0%).
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mManager.onTaskProgress(this, percent);
                        }
                    }
                }
            }
            // The buffer is stored before onTaskDownloaded queues the decode, so the decode thread
            // finds it filled.
            mByteBuffer = bytes.toByteArray();
            if (!mStopped) {
                mManager.onTaskDownloaded(this);
            }
        } catch (IOException e) {
            // Connect, status, read and timeout errors all land here; a stopped task reports
            // nothing.
            if (!mStopped) {
                Log.e(TAG, "download failed: " + e.getMessage());
                mManager.onTaskFailed(this);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            setCurrentThread(null);
            // An interrupt meant for this task must not reach the pool thread's next task.
            Thread.interrupted();
        }
    }

    @Override
    public void handleDecodeState(int state) {
        // Other states are ignored. COMPLETED is passed on even when stopped, because the manager
        // checks isStopped itself.
        if (state == ImageDecodeRunnable.DECODE_STATE_COMPLETED) {
            mByteBuffer = null;
            mManager.onTaskComplete(this);
        } else if (state == ImageDecodeRunnable.DECODE_STATE_FAILED) {
            mByteBuffer = null;
            if (!mStopped) {
                mManager.onTaskFailed(this);
            }
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // The decoder's result is the saved file; the bitmap itself is not kept.
    }

    @Override
    public void setImageDecodeThread(Thread currentThread) {
        // The decoder registers its thread in the same field download used, so stop() reaches
        // whichever stage is running.
        setCurrentThread(currentThread);
    }

    @Override
    public byte[] getByteBuffer() {
        return mByteBuffer;
    }

    @Override
    public int getTargetWidth() {
        return mTargetWidth;
    }

    @Override
    public int getTargetHeight() {
        return mTargetHeight;
    }

    @Override
    public boolean stopDecode() {
        // Lets the decoder poll the same stop flag that the download loop checks.
        return mStopped;
    }

    @Override
    public File getSaveFile() {
        return mSaveFile;
    }

    /**
     * Decodes the saved file at the target size, or null.
     */
    Bitmap decodeSavedFile() {
        if (mSaveFile == null || !mSaveFile.exists()) {
            return null;
        }
        // The first pass reads only the dimensions; for an unreadable file they are -1, the sample
        // size clamps to 1, and the final decode returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mSaveFile.getAbsolutePath(), options);
        // The larger ratio keeps the result at or above the target in both axes. For example, a
        // 4000x3000 file with a 1080x1920 target gives max(3, 1) = 3, which BitmapFactory rounds
        // down to 2, decoding to 2000x1500.
        int sampleSize = Math.max(options.outWidth / mTargetWidth, options.outHeight / mTargetHeight);
        options.inSampleSize = Math.max(1, sampleSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(mSaveFile.getAbsolutePath(), options);
    }
}
