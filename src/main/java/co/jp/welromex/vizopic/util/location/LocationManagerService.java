package co.jp.welromex.vizopic.util.location;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co.jp.welromex.vizopic.player.LocationContent;

import com.google.android.gms.maps.model.LatLng;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type Location manager service.
 */
public class LocationManagerService {

    static final int TASK_COMPLETE = 2;
    static final int LOCALIZED_FAILED = -1;
    static final int LOCALIZED_STARTED = 1;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamped to 2 through 4. With 8 CPUs, min(7, 4) gives 4. With 2 CPUs, min(1, 4) gives 1,
     * raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this is 17. Because mLocationQueue is an unbounded LinkedBlockingQueue, extra
     * tasks wait in the queue, and the pool does not grow past the core size.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private final BlockingQueue<Runnable> mLocationQueue = new LinkedBlockingQueue<>();
    private final Queue<LocalizedTask> mLocalizedTaskWorkQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor mLocationThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
            this.mLocationQueue, sThreadFactory);
    private OnLocalizedListener onLocalizedListener;

    /**
     * Runs on the main thread. A message whose obj is null is ignored. Any other non-LocalizedTask
     * obj throws ClassCastException.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {

            LocalizedTask localizedTask = (LocalizedTask) inputMessage.obj;

            if (localizedTask != null) {

                int position = localizedTask.getPosition();

                LocationContent locationContent = localizedTask.getLocationContent();

                if (onLocalizedListener != null) {
                    onLocalizedListener.onLocalized(position, locationContent);
                }
            }
        }
    };

    /**
     * Gets new localized task.
     *
     * @param position       the position
     * @param latLon         the lat lon
     * @return the new localized task
     */
    public LocalizedTask startLocalized(int position, LatLng latLon) {

        // Reuses a queued task when one is available. When the queue is empty, a new task is
        // created.
        LocalizedTask localizedTask = mLocalizedTaskWorkQueue.poll();
        if (localizedTask == null) {
            localizedTask = new LocalizedTask(this);
        }

        localizedTask.initializeLocalizedTask(position, latLon);
        this.mLocationThreadPool.execute(localizedTask.getLocalizedRunnable());

        return localizedTask;
    }

    /**
     * Handle state.
     *
     * @param localizedtask the localized task
     * @param state         the state
     */
    @SuppressLint("HandlerLeak")
    public void handleState(LocalizedTask localizedtask, int state) {

        // Runs on the worker thread that reported the state, so the task is handed to mHandler,
        // which calls onLocalized on the main thread. All states other than TASK_COMPLETE are
        // ignored.
        switch (state) {

            case TASK_COMPLETE:

                mHandler.obtainMessage(state, localizedtask).sendToTarget();

            default:

        }
    }

    /**
     * Sets on localized listener.
     *
     * @param onLocalizedListener the on localized listener
     */
    public void setOnLocalizedListener(OnLocalizedListener onLocalizedListener) {
        this.onLocalizedListener = onLocalizedListener;
    }

    public OnLocalizedListener getOnLocalizedListener() {
        return onLocalizedListener;
    }

    /**
     * Static, so it is set before any instance builds mLocationThreadPool, even though it is
     * declared later. Threads are named "Localized #1", "Localized #2", and so on.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Localized #"
                    + mCount.getAndIncrement());
        }
    };

    public interface OnLocalizedListener {

        /**
         * On localized.
         *
         * @param position        the position
         * @param locationContent the location content
         */
        public void onLocalized(int position, LocationContent locationContent);
    }
}
