package co.jp.welromex.vizopic.camera.sensor;

import android.os.Handler;
import android.os.HandlerThread;

public class SensorTasker {

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Runnable mTask;
    private TaskCallback mCallback;
    static final int DEFAULT_DURATION = 1000;
    private int mDuration;

    public interface TaskCallback {
        void onTask();
        void onTaskStop();
    }

    /**
     * Ignored while a task is already running. The first run comes after 100 ms, then one every
     * duration ms on a dedicated thread.
     */
    public void start(final TaskCallback callback, final int duration)
    {

        if (mTask != null || mHandler != null)
            return;

        mCallback = callback;
        mTask = new Runnable() {
            @Override
            public void run() {
                // Read once each, since stop() on another thread clears both fields.
                TaskCallback callback = mCallback;
                Handler handler = mHandler;
                if (callback != null) {
                    callback.onTask();
                }
                if (handler != null) {
                    // Reschedules only while mHandler is set.
                    mDuration = duration;
                    handler.postDelayed(this, mDuration);
                }
            }
        };

        // Run the task repeatedly on its own handler thread.
        mHandlerThread = new HandlerThread("SensorTaskThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        mHandler.postDelayed(mTask, 100);
    }

    /**
     * The default period is 1000 ms.
     */
    public void start(TaskCallback callback) {
        mDuration = DEFAULT_DURATION;
        start(callback, mDuration);
    }

    public void stop() {

        if (mHandlerThread == null)
            return;
        if (mHandler == null)
            return;
        // Cleared first so that a run still queued or in progress skips the callback; onTaskStop
        // still goes to it below.
        TaskCallback callback = mCallback;
        mCallback = null;
        mHandler.removeCallbacks(mTask);

        // If quitting fails, the fields stay set, so a later start() still returns early.
        if (!mHandlerThread.quitSafely()) {
            return;
        }
        if (callback != null) {
            callback.onTaskStop();
        }
        mTask = null;
        mHandler = null;
        mHandlerThread = null;
    }

}
