/*
 * Checks two layers of the disk cache. The first test opens the shared DiskCache singleton with
 * requestInit and waits for its static mDiskCacheStarting flag to drop. It then stores a bitmap,
 * reads it back, closes the cache and reopens it. At the end it leaves the singleton closed, with
 * its flag raised and its listener cleared, because later tests get the same instance. The second
 * test opens a DiskLruCache of 25 bytes in a temporary folder and checks eviction order,
 * uncommitted edits, reopening from disk and a change of app version.
 */
package co.jp.welromex.vizopic.player.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import co.jp.welromex.vizopic.player.cache.util.DiskLruCache;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's disk cache: DiskCache opened by its DiskCacheTask, a bitmap stored and read back
 * under a key; and the DiskLruCache under it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskCacheTest {

    /**
     * JUnit creates the folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesAndReturnsABitmapUnderAKey() throws Exception {
        DiskCache cache = DiskCache.getInstance();
        final List<String> completed = new ArrayList<>();
        cache.setOnAddCacheListener(new DiskCache.OnAddCacheListener() {
            @Override
            public void onCompleted(String keyImage, boolean isRePlay) {
                // Records the key of each add that completes.
                completed.add(keyImage);
            }

            @Override
            public void onFailed(String keyImage, boolean isRePlay) {
            }
        });
        cache.requestInit(RuntimeEnvironment.getApplication());
        // The flag stays true while the cache is opening; this polls up to 250 times at 20 ms,
        // about 5 seconds.
        for (int i = 0; i < 250 && DiskCache.mDiskCacheStarting; i++) {
            Thread.sleep(20);
        }
        assertFalse(DiskCache.mDiskCacheStarting);
        // Freshly opened, the cache has nothing under this key.
        assertNull(cache.getBitmapFromDiskCache("effect_3_frame_7"));

        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        cache.addBitmapToDiskCache("effect_3_frame_7", bitmap, true);
        // The listener has already run by the time addBitmapToDiskCache returns.
        assertEquals(1, completed.size());

        Bitmap read = cache.getBitmapFromDiskCache("effect_3_frame_7");
        assertNotNull(read);
        assertEquals(64, read.getWidth());
        assertEquals(36, read.getHeight());
        // A tolerance of 3 allows the stored red channel to drift slightly from 200.
        assertEquals(200, Color.red(read.getPixel(10, 10)), 3);
        // A key that differs only in its last digit finds nothing.
        assertNull(cache.getBitmapFromDiskCache("effect_3_frame_8"));

        // Closed and opened again (as the next editor does), the entry is still there.
        cache.close();
        // Raised again before requestInit, as it was before the first open.
        DiskCache.mDiskCacheStarting = true;
        cache.requestInit(RuntimeEnvironment.getApplication());
        assertNotNull(cache.getBitmapFromDiskCache("effect_3_frame_7"));
        cache.remove("effect_3_frame_7");
        assertNull(cache.getBitmapFromDiskCache("effect_3_frame_7"));
        // Runs whatever the cache posted to the main looper before the cache is closed.
        shadowOf(Looper.getMainLooper()).idle();
        // The singleton outlives the test: leave it closed, as a new process finds it.
        cache.close();
        cache.setOnAddCacheListener(null);
        DiskCache.mDiskCacheStarting = true;
    }

    @Test
    public void leastRecentlyUsedEntriesGoWhenTheCacheOutgrowsItsSize() throws Exception {
        File dir = tmp.newFolder("lru");
        // App version 1, one value per entry, and at most 25 bytes in all.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 25);
        put(cache, "a", 10);
        put(cache, "b", 10);
        // Reading a makes it more recently used than b; the snapshot is closed at once.
        cache.get("a").close();
        put(cache, "c", 10);
        // 30 bytes > 25: "b" was used least recently.
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));

        // A new entry is visible only once committed.
        DiskLruCache.Editor editor = cache.edit("d");
        editor.newOutputStream(0).close();
        assertNull(cache.get("d"));
        // While the first editor is open, a second edit of the same key returns null.
        assertNull(cache.edit("d"));
        // Aborting discards d.
        editor.abort();
        cache.close();

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 25);
        // Committed entries survive closing and reopening; the aborted d does not.
        assertNotNull(reopened.get("a"));
        assertNull(reopened.get("d"));
        // Another app version starts empty.
        reopened.close();
        assertNull(DiskLruCache.open(dir, 2, 1, 25).get("a"));
    }

    /**
     * Writes size zero bytes as value 0 and commits, so each call adds size bytes towards the
     * limit.
     */
    private static void put(DiskLruCache cache, String key, int size) throws Exception {
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(new byte[size]);
        }
        editor.commit();
    }

}
