/*
 * Lets a subclass run doInBackground on a fixed pool of lower-priority threads, while its
 * callbacks run on the main looper. execute guards against a second run, calls onPreExecute, and
 * wraps doInBackground in a FutureTask whose done() passes the result to finish(), which posts it
 * to the main thread. cancel sets a flag that is read when progress and the final result are
 * delivered. A cancelled task therefore gets onCancelled, with null if the work was cancelled
 * before it finished, or with its real result otherwise.
 */
package co.jp.welromex.vizopic.player.cache.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background task with the platform AsyncTask's contract: onPreExecute runs on the calling
 * (main) thread, doInBackground on a shared pool, and onProgressUpdate, onPostExecute and
 * onCancelled on the main thread. Tasks of different owners run side by side, so a long video
 * encode does not hold back a cache task. A task runs once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Between 2 and 4 threads: for example, 8 cores give 4 and 1 core gives 2.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(CPU_COUNT, 4));

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "VizoAsyncTask #" + mCount.getAndIncrement());
            // One below normal priority, so background work yields to the UI thread.
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    };

    private static final Executor sExecutor;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 1,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);
        // Every idle thread, core threads included, ends after 1 second, so an unused pool holds
        // no threads.
        executor.allowCoreThreadTimeOut(true);
        sExecutor = executor;
    }

    private static Handler sMainHandler;

    private final AtomicBoolean mStarted = new AtomicBoolean();
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private FutureTask<Result> mFuture;

    /**
     * Created on first use; synchronized so that concurrent first calls share one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
    }

    /**
     * Runs onPreExecute at once, then doInBackground on the pool.
     *
     * @throws IllegalStateException when the task was executed before
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        // compareAndSet keeps the once-only check atomic when two threads call execute together.
        if (!mStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("A task can be executed only once");
        }
        onPreExecute();
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    // Returns at once, because done() runs only after the future has finished.
                    result = get();
                } catch (InterruptedException | CancellationException e) {
                    // cancelled: result stays null
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown on the pool thread and finish
                    // is skipped, so neither onPostExecute nor onCancelled runs.
                    throw new RuntimeException("An error occurred in doInBackground()",
                            e.getCause());
                }
                finish(result);
            }
        };
        sExecutor.execute(mFuture);
        return this;
    }

    /**
     * Progress sent after cancel is dropped.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Checked here to avoid posting at all, and again on the main thread, because cancel can
        // come between the post and the run.
        if (isCancelled()) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    /**
     * After this, onCancelled is called instead of onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        // The flag is set even before execute, when there is no future and this returns false; a
        // later run then still ends in onCancelled.
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    private void finish(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The choice is made on the main thread at delivery time, so a cancel after
                // doInBackground returned still leads to onCancelled with the real result.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }
}
