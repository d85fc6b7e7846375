/*
 * Writes one cached frame to disk as a JPEG, optionally rescaled, as a Callable for an executor.
 * call looks the bitmap up in CacheManger by a four-digit index key and writes it to
 * frame_NNNN.jpg in the subfolder. It returns the index so the caller can tell which frame
 * finished.
 */
package co.jp.welromex.vizopic.player;

import android.graphics.Bitmap;

import co.jp.welromex.vizopic.player.cache.CacheManger;
import co.jp.welromex.vizopic.util.Size;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ImageSaveTask implements Callable {

    private CacheManger mCacheManger;

    private int mIndex;

    private Size mScaleSize;

    private File mSubFolder;

    public ImageSaveTask(CacheManger cacheManger, int index, Size scaleSize, File subFolder) {
        this.mIndex = index;
        this.mScaleSize = scaleSize;
        this.mSubFolder = subFolder;
        this.mCacheManger = cacheManger;
    }

    @Override
    public Object call() throws Exception {
        Bitmap bitmap = mCacheManger.getImage(getKeyFromIndex(mIndex));
        // Uses the same naming as CreateVideo.getImageName: index 42 gives cache key 0042 and file
        // frame_0042.jpg.
        File file = new File(mSubFolder, String.format(Locale.ENGLISH, "frame_%04d.jpg", mIndex));
        scaleBitmap(bitmap, file);
        return mIndex;
    }

    private void scaleBitmap(Bitmap bitmap, File file) {
        try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file))) {
            // A null scale size writes the bitmap at its cached size; otherwise it is resized
            // without filtering.
            if (mScaleSize != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, mScaleSize.getWidth(), mScaleSize.getHeight(), false);
            }
            // Quality 100 is the top JPEG setting. Without scaling, the bitmap recycled next is
            // the one obtained from the cache itself. An I/O failure is only printed, and call
            // still returns the index.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getKeyFromIndex(int index) {
        return String.format(Locale.US, "%04d", index);
    }
}
