/*
 * Pre-renders a sequence of frames as JPEG files into a folder for one effect. Each frame is
 * decoded from the image's "original" folder at a size chosen by orientation and, unless the edit
 * type is NONE, passed through the filter manager. The setters must be called before execute, and
 * setEffects must come before setImageFolder, because the output folder and size are chosen from
 * the effects there. doInBackground only queues one task per frame on a single-thread executor
 * created in onPreExecute, ordered outward from the current frame. Each task reports its frame
 * name to the listener as completed or failed, and shutdown clears the future list and stops both
 * the executor and this task.
 */
package co.jp.welromex.vizopic.player.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.filter.FilterManager;
import co.jp.welromex.vizopic.filter.model.adjust.VizoFilterAdjuster;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncTaskCreateCache extends AsyncTask {
    private Effects mEffects;
    private ImageFolder mImageFolder;
    private StorageManager mStorageManager;
    private VizoFilterAdjuster mFilterAdjuster;
    private FilterManager filterManager;
    private PlayerInfo mPlayerInfo;
    private Size mImageSize;
    private ExecutorService mExecutorService;
    /**
     * Holds the future of every submitted frame task so that shutdown can clear them.
     */
    private List<Future> mFutureList;
    private FilterManager.EditType editType;
    private int indexFilter;
    private boolean isOverride;
    private int currentImageIndex;
    private int imgCount;
    private DiskCache.OnAddCacheListener onAddCacheListener;
    /**
     * The folder the frames are written into, assigned only by setImageFolder.
     */
    private File mFolderFilter;

    public AsyncTaskCreateCache() {
    }

    public AsyncTaskCreateCache(int currentImageIndex, int imgCount, FilterManager.EditType editType, int indexFilter, boolean isOverride) {
        this.imgCount = imgCount;
        this.editType = editType;
        this.indexFilter = indexFilter;
        this.isOverride = isOverride;
        this.currentImageIndex = currentImageIndex;
        this.mFutureList = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.gc();
        // A single worker thread writes the frames one at a time, so the submission order in
        // doInBackground is the write order.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public synchronized void shutdown() {
        if (mExecutorService != null) {
            for (Future future : mFutureList) {
                if (future.isCancelled()) {
                    future.cancel(true);
                }
            }
            mFutureList.clear();
            mExecutorService.shutdownNow();
        }
        this.cancel(true);
        System.gc();
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        // Half the frame count rounded up: 7 frames give 4, 6 frames give 3.
        int middle = (imgCount % 2 == 1 ? ((imgCount / 2) + 1) : imgCount / 2);
        if (currentImageIndex == 0) {
            // When the current frame is 0, frames are queued in ascending order, 0 to middle-1 and
            // then middle to imgCount-1. With 7 frames that is 0..3, then 4..6.
            process(editType, indexFilter, isOverride, true, 0, middle);
            process(editType, indexFilter, isOverride, true, middle, imgCount);
        } else if (currentImageIndex == imgCount - 1) {
            // When the current frame is the last one, every frame is queued in descending order.
            // With 7 frames that is 6..4, then 3..0.
            process(editType, indexFilter, isOverride, false, imgCount - 1, middle);
            process(editType, indexFilter, isOverride, false, middle - 1, 0);
        } else {
            // Otherwise the current frame and the frames before it go first, counting down to 0,
            // followed by the later frames counting up. With 7 frames and a current frame of 3,
            // the order is 3,2,1,0,4,5,6.
            process(editType, indexFilter, isOverride, false, currentImageIndex, 0);
            process(editType, indexFilter, isOverride, true, currentImageIndex + 1, imgCount);
        }
        // The executor still runs the queued frames but accepts no new ones. The AsyncTask
        // finishes once everything is queued, not once the files are written.
        mExecutorService.shutdown();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    /**
     * isStart picks the direction. True counts up from start with end excluded, and false counts
     * down from start with end included.
     */
    private synchronized void process(FilterManager.EditType editType, int indexFilter, boolean isOverride, boolean isStart, int start, int end) {
        if (isStart) {
            for (int i = start; i < end; i++) {
                mFutureList.add(mExecutorService.submit(new LoadCacheRunnable(editType, indexFilter, i, isOverride)));
            }
        } else {
            for (int i = start; i >= end; i--) {
                mFutureList.add(mExecutorService.submit(new LoadCacheRunnable(editType, indexFilter, i, isOverride)));
            }
        }
    }

    private class LoadCacheRunnable implements Callable {
        private int indexName;
        private boolean isOverride;
        private FilterManager.EditType mEditType;
        private int mIndexFilter;

        public LoadCacheRunnable(FilterManager.EditType mEditType, int mIndexFilter, int indexName, boolean isOverride) {
            this.indexName = indexName;
            this.isOverride = isOverride;
            this.mEditType = mEditType;
            this.mIndexFilter = mIndexFilter;
        }

        @Override
        public Object call() throws Exception {
            loadImage(indexName, isOverride);
            return true;
        }

        private void loadImage(int indexName, boolean isOverride) {
            saveImageWithEffect(indexName, isOverride);
        }

        private void saveImageWithEffect(int nameIndex, boolean isOverride) {
            // Index 7 becomes "0007". The same name is used to read the original file and in both
            // listener callbacks.
            String name = String.format(Locale.US, "%04d", nameIndex);
            Bitmap bitmap = getImageFromFile(name, mEditType, mIndexFilter);
            // An original frame that is missing or cannot be decoded writes no file and is
            // reported as failed.
            if (bitmap == null) {
                if (onAddCacheListener != null) {
                    onAddCacheListener.onFailed(name, isOverride);
                }
                return;
            }
            String nameFile = String.format(Locale.US, "frame_%s.jpg", name);
            FileOutputStream out = null;
            try {
                // Writes frame_0007.jpg inside mFolderFilter and replaces any file already there.
                out = new FileOutputStream(new File(mFolderFilter.getAbsoluteFile(), nameFile));
                // JPEG quality 60. The decoded bitmap is recycled as soon as it has been
                // compressed, since nothing else uses it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                bitmap.recycle();
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, out stays null and neither completed nor failed is
                // reported for this frame.
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                        // Completion is reported only after the stream has closed without an
                        // IOException.
                        if (onAddCacheListener != null) {
                            onAddCacheListener.onCompleted(name, isOverride);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onAddCacheListener != null) {
                        onAddCacheListener.onFailed(name, isOverride);
                    }
                }
            }
        }
    }

    private Bitmap getImageFromFile(String indexName, FilterManager.EditType editType, int indexFilter) {
        // Reads root/imageName/original/frame_NNNN.jpg as ARGB_8888, downsampled by a power of two
        // toward mImageSize.
        Bitmap bitmap = BitmapProcessor.decodeSampledBitmapFromFile(String.format("%s/%s/%s/%s",
                mStorageManager.getImageRootPath(), mPlayerInfo.getImageName(), "original", String.format("frame_%s.jpg", indexName)), mImageSize);
        if (editType != FilterManager.EditType.NONE) {
            // Uses the filter at indexFilter with the current adjuster, and whatever bitmap comes
            // back is what gets written.
            return filterManager.getBitmapWithFilterApplied(bitmap, indexFilter, this.mFilterAdjuster);
        } else {
            return bitmap;
        }
    }

    public VizoFilterAdjuster getFilterAdjuster() {
        return mFilterAdjuster;
    }

    public void setFilterAdjuster(VizoFilterAdjuster mFilterAdjuster) {
        this.mFilterAdjuster = mFilterAdjuster;
    }

    public Effects getEffects() {
        return mEffects;
    }

    public void setEffects(Effects mEffects) {
        this.mEffects = mEffects;
    }

    public StorageManager getStorageManager() {
        return mStorageManager;
    }

    public void setStorageManager(StorageManager mStorageManager) {
        this.mStorageManager = mStorageManager;
    }

    public FilterManager getFilterManager() {
        return filterManager;
    }

    public void setFilterManager(FilterManager filterManager) {
        this.filterManager = filterManager;
    }

    public PlayerInfo getPlayerInfo() {
        return mPlayerInfo;
    }

    public void setPlayerInfo(PlayerInfo mPlayerInfo) {
        this.mPlayerInfo = mPlayerInfo;
    }

    public ImageFolder getImageFolder() {
        return mImageFolder;
    }

    public void setImageFolder(ImageFolder mImageFolder) {
        // Without both an image folder and effects, nothing changes, so the size and output folder
        // remain unset.
        if (mImageFolder != null && mEffects != null) {
            this.mImageFolder = mImageFolder;
            // Portrait frames use WIDTH_SCALE by HEIGHT_SCALE, and landscape frames swap the two.
            if (this.mImageFolder.getCameraInfo().isPortrait()) {
                mImageSize = new Size(Config.WIDTH_SCALE, Config.HEIGHT_SCALE);
            } else {
                mImageSize = new Size(Config.HEIGHT_SCALE, Config.WIDTH_SCALE);
            }
            // The original effect is given the code vizo360_effect_0, which is written back into
            // the effects object so that its code matches the folder name.
            if (mEffects.isOriginal()) {
                String originalCode = String.format(Locale.US, "vizo360_effect_%d", 0);
                mEffects.setEffectCode(originalCode);
                mFolderFilter = new File(mImageFolder.getPath(), originalCode);
            } else {
                mFolderFilter = new File(mImageFolder.getPath(), mEffects.getEffectCode());
            }
            if (!mFolderFilter.exists()) {
                // mkdir creates only the final folder, so the image folder path has to exist
                // already.
                mFolderFilter.mkdir();
            }
        }
    }

    public DiskCache.OnAddCacheListener getOnAddCacheListener() {
        return onAddCacheListener;
    }

    public void setOnAddCacheListener(DiskCache.OnAddCacheListener onAddCacheListener) {
        // The listener is called from the executor's worker thread, not the main thread.
        this.onAddCacheListener = onAddCacheListener;
    }
}
