/*
 * A Callable that writes one bitmap to a JPEG frame file and returns the frame index, so whoever
 * collects the result can tell which frame finished.
 */
package co.jp.welromex.vizopic.extract;

import android.graphics.Bitmap;

import co.jp.welromex.vizopic.common.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;

public class SaveTask implements Callable{
    private Bitmap mBitmap;
    private String savePath;
    private int imageIndex;
    public SaveTask(Bitmap bitmap,String savePath,int index) {
        this.mBitmap = bitmap;
        this.savePath = savePath;
        this.imageIndex = index;
    }

    @Override
    public Object call() {
        // Index 12 with savePath /x gives /x/frame_0012.jpg; the fixed locales keep the digits
        // ASCII on every device.
        String path = String.format(Locale.US, "%s/%s",
                savePath, String.format(Locale.ENGLISH, Config.IN_FRAME_FORMAT, imageIndex));
        File out = new File(path);
        saveBitmap(out);
        return imageIndex;
    }

    private void saveBitmap(File out) {
        // closing the stream flushes the buffered JPEG data to the file
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(out))) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, Config.COMPRESS_QUALITY, bos);
            // After compressing, the bitmap is recycled and can't be drawn again. If the file
            // fails to open, this step is skipped and call still returns the index.
            mBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
