/*
 * Deletes one item's cache on a pool thread: it registers its thread with the owning task so the
 * task can be interrupted, lowers its priority, stops the item's download and recursively deletes
 * that item's folder under the root folder. The task supplies the item and root folder through the
 * callback interface.
 */
package co.jp.welromex.vizopic.util.cache;

import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.log.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;

public class VizoCacheRunnable implements Runnable {
    final TaskRunnableCacheMethod mTaskRunnableCacheMethod;

    interface TaskRunnableCacheMethod {
        void setDownloadThread(Thread currentThread);

        DownloadChannelItem getDownloadChannelItem();

        File getRootFolder();
    }

    VizoCacheRunnable(TaskRunnableCacheMethod taskRunnableCacheMethod) {
        mTaskRunnableCacheMethod = taskRunnableCacheMethod;
    }

    @Override
    public void run() {
        // Registering the thread first lets a canceller interrupt this run before deletion starts.
        mTaskRunnableCacheMethod.setDownloadThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {

            DownloadChannelItem downloadChannelItem = mTaskRunnableCacheMethod
                    .getDownloadChannelItem();
            // Thread.interrupted() also clears the flag; an earlier interrupt skips deletion, but
            // finally still runs.
            if (Thread.interrupted()) {
                return;
            }
            if (downloadChannelItem != null) {
                downloadChannelItem.shutDownDownload();
                File channelFolder = new File(mTaskRunnableCacheMethod.getRootFolder(), downloadChannelItem
                        .getChannelItem().getCode());
                StorageManager.deleteRecursively(channelFolder);
            } else {
                Thread.interrupted();
            }

        } catch (Exception e) {

            Log.e(">>>CacheTask", " Can't remove cache: " + e.getMessage());
            Crashlytics.logException(e);

        } finally {

            // Clearing the thread reference and the interrupt flag keeps a late interrupt from
            // reaching the next job on this pooled thread.
            mTaskRunnableCacheMethod.setDownloadThread(null);
            Thread.interrupted();
        }
    }
}
