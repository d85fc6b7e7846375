/*
 * Stores rendered bitmaps as JPEG entries in a DiskLruCache of up to 100 MiB under the
 * edit_thumbnail cache directory, shared through a single instance. init opens the cache and
 * releases any reader waiting in getBitmapFromDiskCache. tearDown deletes it and makes readers
 * wait again until the next init. Keys are hashed with ImageCache.hashKeyForDisk before every
 * lookup, write or removal, and each write outcome is reported to one OnAddCacheListener with the
 * caller's unhashed key. Every method here touches mDiskLruCache only under mDiskCacheLock, and
 * the request methods hand their operation to a DiskCacheTask.
 */
package co.jp.welromex.vizopic.player.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.jp.welromex.vizopic.player.cache.util.DiskLruCache;
import co.jp.welromex.vizopic.player.cache.util.ImageCache;
import co.jp.welromex.vizopic.util.log.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {

    public static final String DISK_CACHE_SUBDIR = "edit_thumbnail";

    public DiskLruCache mDiskLruCache; // Cache管理する
    /**
     * Guards mDiskLruCache and is also the monitor readers wait on until mDiskCacheStarting
     * becomes false.
     */
    private final Object mDiskCacheLock = new Object();
    private Context context;
    private OnAddCacheListener onAddCacheListener;
    private static DiskCache diskCache = null;

    /**
     * Starts true, so any read before the first init blocks. Being static and public, it is shared
     * by every user of the class.
     */
    public static boolean mDiskCacheStarting = true;

    /**
     * init opens the cache with one value per entry, so index 0 is the only stream.
     */
    private static final int DISK_CACHE_INDEX = 0;
    /**
     * 100 MiB, that is 104,857,600 bytes. It serves both as the cache's size limit and as the free
     * space init requires.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;

    private DiskCache() {
    }

    /**
     * get DiskCache instance
     * @return DiskCache
     */
    public static DiskCache getInstance() {
        // Created on first call; the one instance, with its context and listener, is shared by
        // every caller.
        if (diskCache == null) {
            diskCache = new DiskCache();
        }
        return diskCache;
    }

    public void requestInit(Context context) {
        // Kept for init, which resolves the cache directory from it.
        this.context = context;
        DiskCacheTask diskCacheTask = new DiskCacheTask(this);
        diskCacheTask.execute(DiskCacheTask.INIT); //メインスレッド外でInit
    }

    /**
     * keyでキャッシュ項目を追加する(DiskCache)
     * @param data Key その項目
     * @param isLoadImageCompleted is cache bitmap completed
     */
    public void addBitmapToDiskCache(String data, Bitmap bitmap, boolean isLoadImageCompleted) {
        // A null key or bitmap is only logged, and no listener callback fires.
        if (data != null && bitmap != null) {
            //local variables
            OutputStream out = null;
            boolean failed = false;
            //key hash for the disk cache
            final String key = ImageCache.hashKeyForDisk(data);

            synchronized (mDiskCacheLock) {
                // Writes made before init has opened the cache, or after init found too little
                // space, are dropped with a log line and no callback.
                if (mDiskLruCache != null) {
                    try {
                        DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                        // An existing entry is never overwritten; a hit is reported as completed
                        // straight away without writing the new bitmap.
                        if (snapshot == null) {
                            DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                            if (editor != null) {
                                //write image out to stream - jpeg with 100% quality
                                out = editor.newOutputStream(DISK_CACHE_INDEX);
                                // The stream is closed here and again in the finally block, which
                                // is where completion is reported for a fresh write. If edit
                                // returns null, out stays null and no callback fires.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                editor.commit();
                                out.close();
                            }
                        } else {
                            snapshot.getInputStream(DISK_CACHE_INDEX).close();
                            if (onAddCacheListener != null) {
                                Log.d(">>>", "addBitmapToDiskCache: " + data);
                                onAddCacheListener.onCompleted(data, isLoadImageCompleted);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Stops the finally block from also reporting completion when the error
                        // came after the stream was opened.
                        failed = true;
                        if (onAddCacheListener != null) {
                            Log.d(">>>", "addBitmapToDiskCache: output " + data);
                            onAddCacheListener.onFailed(data, isLoadImageCompleted);
                        }
                    } finally {
                        try {
                            // Completion is reported only when a stream was opened and the write did
                            // not fail. Listeners run while this lock is held.
                            if (out != null) {
                                out.close();
                                if (!failed && onAddCacheListener != null) {
                                    Log.d(">>>", "addBitmapToDiskCache: " + data);
                                    onAddCacheListener.onCompleted(data, isLoadImageCompleted);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (onAddCacheListener != null) {
                                Log.d(">>>", "addBitmapToDiskCache: IOException finally " + data);
                                onAddCacheListener.onFailed(data, isLoadImageCompleted);
                            }
                        }
                    }
                } else {
                    Log.d(">>>", "addBitmapToDiskCache: cache null " + data);
                }

            }//end synchronize
        } else {
            Log.d(">>>", "addBitmapToDiskCache: null" + data);
        }
    }

    /**
     * キャッシュ項目を返す(DiskCache)
     * @param data Key for the image we want to get.
     * @return The bitmap.
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        final String key = ImageCache.hashKeyForDisk(data);
        Log.d(">>>", "getBitmapFromDiskCache encryptToMD5: " + key);
        Bitmap bitmap = null;
        // disk cache
        synchronized (mDiskCacheLock) {
            Log.d("mDiskcachestarting: ", mDiskCacheStarting + "");
            // Loops so any wake-up rechecks the flag. An interrupt is printed and the wait
            // resumes.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mDiskLruCache != null) {
                InputStream inputStream = null;
                try {
                    final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot != null) {
                        Log.d(">>", "Disk cache hit");
                        inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                        if (inputStream != null) {
                            // The stream is cast to FileInputStream so the bitmap can be decoded
                            // straight from its file descriptor.
                            FileDescriptor fd = ((FileInputStream) inputStream).getFD();

                            // Decode bitmap without sampling
                            bitmap = BitmapFactory.decodeFileDescriptor(fd);
                        }
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(">>>", "dCache getBitmapFromDiskCache synchronized completed");
        }//end synchronize
        Log.d(">>>", "dCache getBitmapFromDiskCache returning Bitmap");
        // Null on a miss, when no cache is open, or when decoding fails.
        return bitmap;
    }

    public void requestFlush() {
        DiskCacheTask diskCacheTask = new DiskCacheTask(this);
        // Hands the flush to DiskCacheTask so it runs off the main thread.
        diskCacheTask.execute(DiskCacheTask.FLUSH); //メインスレッド外でFlush
    }

    /**
     * キャッシュをフラッシュ
     */
    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                    Log.d(">>>", "flush: disk cache flushed");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void requestClose() {
        DiskCacheTask diskCacheTask = new DiskCacheTask(this);
        // Hands the close to DiskCacheTask so it runs off the main thread.
        diskCacheTask.execute(DiskCacheTask.CLOSE); //メインスレッド外でClose
    }

    /**
     * 指定のキーの項目をキャッシュから削除
     * @param data ハッシュキー
     */
    public void remove(String data) {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    String md5Key = ImageCache.hashKeyForDisk(data);
                    // Entries are stored under the hash, so the raw key is hashed the same way as
                    // on write. isDeleted is false when no entry existed.
                    boolean isDeleted = mDiskLruCache.remove(md5Key);
                    Log.d(">>>", "isDeleted: " + isDeleted);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * キャッシュをクローズ
     */
    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                // The reference is cleared only after a successful close. init, which checks
                // isClosed, can later reopen the cache.
                if (!mDiskLruCache.isClosed()) {
                    try {
                        mDiskLruCache.close();
                        mDiskLruCache = null;
                        Log.d(">>>", "disk cache closed");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void requestTearDown() {
        DiskCacheTask diskCacheTask = new DiskCacheTask(this);
        // Hands the deletion to DiskCacheTask so it runs off the main thread.
        diskCacheTask.execute(DiskCacheTask.TEAR_DOWN); //メインスレッド外でクリア
    }

    /**
     * ディスク上のキャッシュをクリアする
     */
    public final void tearDown() {
        synchronized (mDiskCacheLock) {
            // Set before deleting, so readers arriving afterwards wait until init runs again and
            // notifies them.
            mDiskCacheStarting = true;
            if (mDiskLruCache != null) {
                if (!mDiskLruCache.isClosed()) {
                    try {
                        mDiskLruCache.delete();
                        Log.d(">>>", "disk cache cleared");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Dropped even if delete failed. If the cache was already closed, the closed
                    // reference is kept, and init also treats that as needing a reopen.
                    mDiskLruCache = null;
                }
            }
        }
    }

    public void setOnAddCacheListener(OnAddCacheListener onAddCacheListener) {
        // Only one listener is held; each call replaces the previous one.
        this.onAddCacheListener = onAddCacheListener;
    }

    public void init() throws IOException {
        // Set up disk cache
        synchronized (mDiskCacheLock) {
            // Opens only when there is no cache or it was closed, so repeated init calls keep an
            // open cache.
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                File diskCacheDir = ImageCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdir();
                }
                // Opens only if usable space exceeds 100 MiB. Otherwise mDiskLruCache stays null,
                // reads return null and writes are dropped.
                if (ImageCache.getUsableSpace(diskCacheDir) > DISK_CACHE_SIZE) {
                    mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
                } else {
                    Log.d(">>>", "InitDiskCache failed: NOT enough space on disk");
                }
            }
            // Cleared and waiters woken even when the cache did not open, so readers return null
            // instead of waiting. An IOException from open skips this step.
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }


    public interface OnAddCacheListener {
        /**
         * keyImage is the caller's unhashed key, and isRePlay carries the flag given to
         * addBitmapToDiskCache.
         */
        void onCompleted(String keyImage, boolean isRePlay);

        void onFailed(String keyImage, boolean isRePlay);
    }

}//End class
