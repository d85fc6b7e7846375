/*
 * Maps an integer code to one DiskCache call and runs it on the shared AsyncTask pool, off the
 * main thread. The caller passes the code as execute's first argument; the result is always null.
 * Tasks submitted one after another may run at the same time, because the pool has at least two
 * threads.
 */
package co.jp.welromex.vizopic.player.cache;

import co.jp.welromex.vizopic.player.cache.util.AsyncTask;
import co.jp.welromex.vizopic.util.log.Log;

import java.io.IOException;

/**
 * Runs one DiskCache operation off the main thread: 1 init, 2 flush, 3 close, 4 tear down.
 */
public class DiskCacheTask extends AsyncTask<Integer, Void, Void> {

    static final int INIT = 1;
    static final int FLUSH = 2;
    static final int CLOSE = 3;
    static final int TEAR_DOWN = 4;

    private final DiskCache mDiskCache;

    public DiskCacheTask(DiskCache diskCache) {
        mDiskCache = diskCache;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Only the first parameter is read. An empty argument list throws
        // ArrayIndexOutOfBoundsException, and unknown codes do nothing.
        switch (params[0]) {
            case INIT:
                try {
                    mDiskCache.init();
                } catch (IOException e) {
                    // An init failure is only logged; the caller is not told.
                    Log.e("DiskCacheTask", "init failed: " + e.getMessage());
                }
                break;
            case FLUSH:
                mDiskCache.flush();
                break;
            case CLOSE:
                mDiskCache.close();
                break;
            case TEAR_DOWN:
                mDiskCache.tearDown();
                break;
            default:
                break;
        }
        return null;
    }
}
