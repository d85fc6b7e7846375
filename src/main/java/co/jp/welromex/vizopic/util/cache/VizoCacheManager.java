package co.jp.welromex.vizopic.util.cache;

import co.jp.welromex.vizopic.activity.VizoPicApplication;
import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;
import co.jp.welromex.vizopic.player.cache.util.AsyncTask;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that deletes channel cache folders on a background thread pool, one VizoCacheTask per
 * delete.
 */
public class VizoCacheManager {

    private static VizoCacheManager sInstance = null;

    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    /**
     * Number of channel items at the end of the database list whose caches are kept; all earlier
     * items are deleted.
     */
    private static final int KEEP_CONTENT_NUMBER = 10;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // Gets the number of available cores (not always the same as the maximum number of cores)
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    // Sets the initial threadpool size to between 2 and 4 based on the available cores
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    // Sets the maximum threadpool size to twice the available cores plus one
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    // Creates numbered threads for the cache pool
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Starts at 1, so threads are named "VizoCache #1", "VizoCache #2" and so on. It is atomic
        // because the pool can create threads from several threads at once.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "VizoCache #" + mCount.getAndIncrement());
        }
    };

    // A queue of Runnables for delete caches
    private final BlockingQueue<Runnable> mCacheQueue = new LinkedBlockingQueue<>();
    private ChannelItem mChannelItem;
    /**
     * Tasks polled from here are reused by startDeleteCache before a new one is built. cancelAll
     * interrupts only the tasks held here.
     */
    private final Queue<VizoCacheTask> mCacheTaskWorkQueue = new LinkedBlockingQueue<>();

    // A managed pool of background threads for deleting caches
    private final ThreadPoolExecutor mCacheThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            mCacheQueue,
            sThreadFactory
    );

    private File mNetFolder;
    private DBManager mDbManager;
    private StorageManager mStorageManager;

    /**
     * Runs once, from the static initializer, and reads the application instance at that moment.
     * mNetFolder is set only here.
     */
    private VizoCacheManager() {
        mDbManager = new DBManager();
        mStorageManager = StorageManager.create(VizoPicApplication.getInstance());
        mNetFolder = mStorageManager.getNetFolder();
    }

    /**
     * Never null once the class is loaded, because the static block assigns it.
     */
    public static VizoCacheManager getInstance() {
        return sInstance;
    }

    // Creates the single instance once all static fields are set
    static {
        sInstance = new VizoCacheManager();
    }

    // Interrupts the threads of the cache tasks in the work queue
    public static void cancelAll() {

        /*
         * Creates an array of cache tasks
         */
        VizoCacheTask[] taskArray = new VizoCacheTask[sInstance.mCacheTaskWorkQueue.size()];

        // Populates the array with the cache tasks in the queue
        sInstance.mCacheTaskWorkQueue.toArray(taskArray);
        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        // Same lock as VizoCacheTask.setCurrentThread, so each read of mThreadThis sees the latest
        // assignment.
        synchronized (sInstance) {
            // Iterates over the array of tasks

            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // Gets the task's current thread
                Thread thread = taskArray[taskArrayIndex].mThreadThis;

                // if the Thread exists
                if (null != thread) {

                    // Interrupts the task's thread
                    thread.interrupt();
                }
            }
        }
    }

    /**
     * Matches by channel item id. It interrupts the task if it is running, then drops its runnable
     * from the pool queue if it has not started yet. downloadChannelItemToRemove must not be null.
     */
    public static void removeDownload(VizoCacheTask cacheTask,
                                      DownloadChannelItem downloadChannelItemToRemove) {

        // Nothing to remove without a task
        if (cacheTask == null) {
            return;
        }

        /*
         * Compare the download channel item of the task to the inputted one. If they match,
         * get a lock on the object and remove it.
         */
        if (cacheTask.getDownloadChannelItem().getChannelItem().getId()
                == downloadChannelItemToRemove.getChannelItem().getId()) {

            // Get a lock on this object
            synchronized (sInstance) {

                // Get the Thread that the task is running on
                Thread currentThread = cacheTask.getCurrentThread();

                // Stop task if thread exist
                if (currentThread != null) {
                    // This only sets the flag. VizoCacheRunnable checks it once, before deleting,
                    // so a delete already past that check still runs to the end.
                    currentThread.interrupt();
                }
            }

            /*
             * Removes the task from the queue. This removes any instance of the task that was added
             * to the queue.
             */
            sInstance.mCacheQueue.remove(cacheTask.getCacheRunnable());
        }
    }

    /**
     * Starts deleting a cache or queues the task to run later.
     *
     * @param downloadChannelItem The item whose cache is deleted
     * @return a VizoCacheTask instance that defines the delete task
     */
    public VizoCacheTask startDeleteCache(DownloadChannelItem downloadChannelItem) {
        // Gets a task from the queue of tasks that have completed work
        VizoCacheTask cacheTask = mCacheTaskWorkQueue.poll();

        // If the queue was empty, create a new task instead.
        if (null == cacheTask) {
            // A fresh task also sets VizoCacheTask's shared lock to this singleton.
            cacheTask = new VizoCacheTask();
        }

        // Initializes the task
        cacheTask.initializeCacheTask(downloadChannelItem, mNetFolder);

        // Hands the task's runnable to the thread pool
        mCacheThreadPool.execute(cacheTask.getCacheRunnable());
        // The delete may not have run yet. With the unbounded mCacheQueue the pool never grows
        // past CORE_POOL_SIZE threads, so extra deletes wait in the queue.
        return cacheTask;
    }


    public void removeAll() {
        RemoveExecute removeExecute = new RemoveExecute();
        removeExecute.execute();
    }

    // Deletes the caches of all but the last KEEP_CONTENT_NUMBER channel items
    class RemoveExecute extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Read once. Items added after this call are not considered.
            List<ChannelItem> listChannelItem = mDbManager.getChannelItems();
            // With 10 or fewer items, nothing is deleted.
            if (listChannelItem.size() <= KEEP_CONTENT_NUMBER) {
                return false;
            }
            // With 15 items, indexes 0–4 are deleted and 5–14 are kept. The whole folder named by
            // the item's code is removed, whatever the download type.
            for (int i = 0; i < listChannelItem.size() - KEEP_CONTENT_NUMBER; i++) {
                DownloadChannelItem downloadChannelItem = new DownloadChannelItem(listChannelItem
                        .get(i), DownloadChannelItem.DownloadType.THUMBNAIL);
                startDeleteCache(downloadChannelItem);
            }
            return true;
        }
    }
}
