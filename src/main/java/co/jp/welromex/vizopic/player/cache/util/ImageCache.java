package co.jp.welromex.vizopic.player.cache.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.LruCache;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.jp.welromex.vizopic.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Two-level bitmap cache: a memory LruCache of drawables over a DiskLruCache in which each
 * bitmap is stored compressed under the MD5 of its key. One instance lives per activity in a
 * retained fragment, so it survives configuration changes.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";
    private static final String FRAGMENT_TAG = "ImageCache";
    private static final int DISK_CACHE_INDEX = 0;

    private final ImageCacheParams mCacheParams;
    private final LruCache<String, BitmapDrawable> mMemoryCache;
    private DiskLruCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    /**
     * True until initDiskCache has run; disk readers wait for it.
     */
    private boolean mDiskCacheStarting = true;

    private ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                int bytes = bitmap == null ? 0 : bitmap.getAllocationByteCount();
                return Math.max(1, bytes / 1024);
            }
        };
    }

    /**
     * Returns the activity's cache, creating it with these params on first use; later params
     * are ignored.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // Added at once, so a second caller in the same activity finds it.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        if (fragment.mImageCache == null) {
            fragment.mImageCache = new ImageCache(cacheParams);
        }
        return fragment.mImageCache;
    }

    /**
     * Opens the disk cache when its folder has room for it. Does disk work, so background threads
     * are preferred; readers waiting in getBitmapFromDiskCache are released either way.
     */
    public void initDiskCache() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                File dir = mCacheParams.diskCacheDir;
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (getUsableSpace(dir) > mCacheParams.diskCacheSize) {
                    try {
                        mDiskLruCache = DiskLruCache.open(dir, 1, 1, mCacheParams.diskCacheSize);
                    } catch (IOException e) {
                        mDiskLruCache = null;
                        Log.e(TAG, "initDiskCache: " + e.getMessage());
                    }
                }
            }
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    /**
     * Keeps the drawable in memory and writes its bitmap to disk unless the key is there.
     */
    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        mMemoryCache.put(data, value);
        Bitmap bitmap = value.getBitmap();
        if (bitmap == null) {
            return;
        }
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null) {
                return;
            }
            String key = hashKeyForDisk(data);
            try {
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                if (snapshot != null) {
                    snapshot.close();
                    return;
                }
                DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                if (editor == null) {
                    return;
                }
                try (OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX)) {
                    bitmap.compress(mCacheParams.compressFormat, mCacheParams.compressQuality, out);
                }
                editor.commit();
            } catch (IOException e) {
                Log.e(TAG, "addBitmapToCache: " + e.getMessage());
            }
        }
    }

    /**
     * Looks in memory first, then on disk (waiting for initDiskCache). Null on a miss.
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        BitmapDrawable drawable = mMemoryCache.get(data);
        if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
            return drawable.getBitmap();
        }
        String key = hashKeyForDisk(data);
        synchronized (mDiskCacheLock) {
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (mDiskLruCache == null) {
                return null;
            }
            try {
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                if (snapshot == null) {
                    return null;
                }
                try (InputStream in = snapshot.getInputStream(DISK_CACHE_INDEX)) {
                    return BitmapFactory.decodeFileDescriptor(((FileInputStream) in).getFD());
                }
            } catch (IOException e) {
                Log.e(TAG, "getBitmapFromDiskCache: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Removes the entry whose disk key (already hashed) is given, from disk and memory.
     */
    public void removeCache(String key) {
        for (String data : new ArrayList<>(mMemoryCache.snapshot().keySet())) {
            if (hashKeyForDisk(data).equals(key)) {
                mMemoryCache.remove(data);
            }
        }
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.remove(key);
                } catch (IOException e) {
                    Log.e(TAG, "removeCache: " + e.getMessage());
                }
            }
        }
    }

    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Empties memory and deletes the disk cache; a disk cache that was open is opened again empty.
     */
    public void clearCache() {
        mMemoryCache.evictAll();
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.delete();
                } catch (IOException e) {
                    Log.e(TAG, "clearCache: " + e.getMessage());
                }
                mDiskLruCache = null;
                mDiskCacheStarting = true;
                initDiskCache();
            }
        }
    }

    /**
     * Lower-case hex MD5 of the key, a valid DiskLruCache key.
     */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return String.valueOf(Math.abs((long) key.hashCode()));
        }
    }

    /**
     * uniqueName under the app's external cache folder, or under the internal one when external
     * storage is not available.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /**
     * Settings of a cache: memory budget, disk folder and size, and how bitmaps are compressed.
     */
    public static class ImageCacheParams {
        public int memCacheSize = 5 * 1024;                 // KB
        public long diskCacheSize = 10 * 1024 * 1024;       // bytes
        public File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /**
         * Memory budget as a share (0.01 to 0.8) of the VM's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Headless fragment that keeps the cache across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache mImageCache;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
