/*
 * Coordinates the per-image edit cache for one picture set. It reads the set's info.json into a
 * PlayerInfo, keeps a lock flag for each image index, and starts an AsyncTaskCreateCache that
 * renders each image with the active Effects into the shared DiskCache. Each finished write comes
 * back through onCompleted, which unlocks that index, records it on the effect and notifies the
 * viewer and progress listeners. setImageName must run before createCache, lockAll, isLock or
 * onCompleted, because readInfo is what creates the lock map. Effects tried during the session are
 * tracked in mPreEffects so the non-current ones can later have their database rows and folders
 * deleted.
 */
package co.jp.welromex.vizopic.player.cache;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import co.jp.welromex.vizopic.filter.FilterManager;
import co.jp.welromex.vizopic.filter.model.adjust.VizoFilterAdjuster;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.cache.util.ImageCache;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.Adjust;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.log.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * キャッシュ管理
 */
public class CacheManger implements DiskCache.OnAddCacheListener {

    // <editor-fold desc="Member Variable">

    private static volatile HashMap<String, CacheObject> mCacheObjectList;
    private ImageCache mImageCache;
    private DiskCache mDiskCache;
    private Context mContext;
    private DBManager mDbManager;


    private VizoFilterAdjuster mFilterAdjuster;
    private FilterManager filterManager;

    private PlayerInfo mPlayerInfo; // infoファイル内容
    private ImageFolder mImageFolder; // 選択したフォルダ情報
    private StorageManager mStorageManager;
    private Effects mEffects;           //エフェクト情報
    private Adjust mAdjust;             //部分補正
    /**
     * Effects tried in this session, keyed by effect code, so a repeated code replaces the earlier
     * entry. createCache and deleteEffectTemp delete the non-current entries from the database and
     * storage.
     */
    private volatile HashMap<String, Effects> mPreEffects = new HashMap<>();
    private AsyncTaskCreateCache asyncTaskCreateCache;
    private LoadImageListener loadImageListener;
    /**
     * Index of the image the viewer is showing. It is passed to the cache task as its starting
     * index, and onCompleted compares finished keys against it to decide when to switch the
     * viewer.
     */
    private int currentImageIndex;
    private OnCacheProgressListener onCacheProgressListener;
    // </editor-fold>

    public CacheManger(Context context, String imageName) {
        mContext = context;
        mDbManager = new DBManager();
        filterManager = new FilterManager(mContext);
        mStorageManager = StorageManager.create(mContext.getApplicationContext());
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, DiskCache.DISK_CACHE_SUBDIR);
        cacheParams.setMemCacheSizePercent(0.25f);
        // The context is cast to AppCompatActivity to reach its fragment manager, so a
        // non-activity context fails here with ClassCastException. The memory cache is sized with
        // a 0.25 fraction.
        mImageCache = ImageCache.getInstance(((AppCompatActivity) mContext).getSupportFragmentManager(), cacheParams);
        // DiskCache is one shared instance, so the listener set here replaces any set by an
        // earlier CacheManger. Initialisation runs asynchronously, and disk reads block until it
        // finishes.
        mDiskCache = DiskCache.getInstance();
        mDiskCache.requestInit(mContext);
        mDiskCache.setOnAddCacheListener(this);
        mPlayerInfo = new PlayerInfo();
        mPlayerInfo.setImageName(imageName);
    }

    public void setOnCacheProgressListener(OnCacheProgressListener onCacheProgressListener) {
        this.onCacheProgressListener = onCacheProgressListener;
    }

    // <editor-fold desc="Getter Setter">
    public Effects getEffects() {
        return mEffects;
    }

    public void setFilterAdjuster(VizoFilterAdjuster filterAdjuster) {
        mFilterAdjuster = filterAdjuster;
    }

    public void setEffects(Effects effects) {
        mEffects = effects;
    }

    public Adjust getAdjust() {
        return mAdjust;
    }

    public void setAdjust(Adjust mAdjust) {
        this.mAdjust = mAdjust;
    }

    public ImageFolder getImageFolder() {
        return mImageFolder;
    }

    public void setImageFolder(ImageFolder mImageFolder) {
        this.mImageFolder = mImageFolder;
    }
    // </editor-fold>

    // <editor-fold desc="Method">

    public void stopLoadCache() {
        // Dropping the reference makes the next createCache build a fresh task.
        if (asyncTaskCreateCache != null) {
            asyncTaskCreateCache.cancel(true);
            asyncTaskCreateCache = null;
        }
    }

    public HashMap<String, CacheObject> getCacheObjectList() {
        return mCacheObjectList;
    }

    /**
     * PlayerInfoを戻す
     *
     * @return 現在のInformation
     */
    public PlayerInfo getPlayerInfo() {
        return mPlayerInfo;
    }

    public void flushCache() {
        mImageCache.flush();
        mDiskCache.flush();
    }

    /**
     * キャッシュをクリアする
     */
    public void clearThumbnailEffects() {
        // tearDown deletes the cache files and makes disk reads wait until DiskCache.init runs
        // again.
        mDiskCache.tearDown();
    }

    /**
     * Unlocks every index first so isLock reports them ready. It then stops the running task
     * without dropping its reference, optionally deletes the disk cache files, and finally removes
     * the database rows of the active effect.
     */
    public void clearCache(boolean clearThumbnail) {
        lockAll(false);
        if (asyncTaskCreateCache != null) {
            asyncTaskCreateCache.shutdown();
        }

        if (clearThumbnail) {
            clearThumbnailEffects();
        }
        mDbManager.deleteAllEffect(mEffects);
    }

    /**
     * キャッシュをクリアする
     */
    public void closeCache() {
        // Clears the in-memory image cache and closes the disk cache. Unlike
        // clearThumbnailEffects, this leaves the files in place, and a later DiskCache.init can
        // reopen them.
        mImageCache.clearCache();
        mDiskCache.close();
    }

    /**
     * 指定のキーの項目をキャッシュから削除
     *
     * @param key ハッシュキー
     */
    public void remove(String key) {
        mDiskCache.remove(key);
    }

    /**
     * Delete cache
     *
     * @param effects Effect needs to be delete
     */
    private void deleteEffectCache(final Effects effects) {
        // Runs on a new thread so database and folder deletion do not block the caller; nothing
        // reports when it finishes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mDbManager.deleteAllEffect(effects);
                mStorageManager.deleteEffectFolder(effects, mImageFolder);
            }
        });
        thread.start();
    }

    public void deleteEffectTemp() {
        // Unlike deleteEffectCache, this deletes on the caller's thread. The "original" effect and
        // current effects stay on disk, but every entry is dropped from the map afterwards.
        for (Effects effects : mPreEffects.values()) {
            if (!effects.isCurrent() && !"original".equals(effects.getEffectCode())) {
                mDbManager.deleteAllEffect(effects);
                mStorageManager.deleteEffectFolder(effects, mImageFolder);
            }
        }
        mPreEffects.clear();
    }

    public void refreshEffectTemp(Effects effects) {
        if (mPreEffects != null) {
            // Clears the current flag on every other tracked effect. The given effect's own flag
            // is left unchanged, and the effect need not be in the map.
            for (Effects effectT : mPreEffects.values()) {
                if (!effectT.equals(effects)) {
                    effectT.setCurrent(false);
                }
            }
        }
    }

    public void setLoadImageListener(LoadImageListener loadImageListener) {
        this.loadImageListener = loadImageListener;
    }

    public boolean isValidImageFolder() {
        // The result is true when the storage manager reports no image under root/imageName.
        String path = String.format("%s/%s", mStorageManager.getImageRootPath(), mPlayerInfo.getImageName());
        return path == null || !mStorageManager.hasImage(path);
    }

    /**
     * キャッシュにあるEffectFileを削除する(非同期で）
     */
    public void removeEffect(final Effects itemEffect) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The image count is read on the worker thread, so it reflects mPlayerInfo at that
                // moment. Each index's key comes from Utils.getKeyImage for the given effect.
                final int size = mPlayerInfo.getImageCount();
                for (int i = 0; i < size; i++) {
                    String keyImage = Utils.getKeyImage(i, itemEffect);
                    mDiskCache.remove(keyImage);
                }
            }
        });
        thread.start();
    }

    /**
     * infoファイルを作って、EffectFolderに保存
     */
    public void saveInforFileToEffectFolder() {
        try {
            // Written to imageFolder/effectCode/info.json. If that folder does not exist, the
            // FileNotFoundException is printed and nothing is written.
            File file = new File(mImageFolder.getPath() + File.separator + mEffects.getEffectCode() + File.separator + "info.json");
            FileOutputStream fout = new FileOutputStream(file);
            GsonBuilder builder = new GsonBuilder();
            // Only @Expose fields are serialised, whereas readInfo parses with a default Gson that
            // reads every field present.
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            try {
                fout.write(gson.toJson(mPlayerInfo).getBytes());
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public interface LoadImageListener {
        void onSwitchViewer(Effects effects);

        void onLoadInformation(PlayerInfo playerInfo);

        void onLoad(int index);

        void onLoadImageCompleted();
    }

    /**
     * info.jsonファイルを読み込む
     */
    private void readInfo() {
        // A new map replaces the shared static one before reading. If anything below fails, the
        // lock map stays empty and isLock returns true for every key.
        mCacheObjectList = new HashMap<>();

        try {
            String pathDir = String.format("%s/%s/%s/", mStorageManager.getImageRootPath(), mPlayerInfo.getImageName(), "original");
            //Create type for PlayerInfo
            Type type = new TypeToken<PlayerInfo>() {
            }.getType();
            // Reads root/imageName/original/info.json. The current image name is copied onto the
            // parsed object before it replaces mPlayerInfo, so the name survives whatever the file
            // holds.
            PlayerInfo playerInfo = new Gson().fromJson(new JsonReader(new FileReader(new File(pathDir + File.separator + "info.json"))), type);
            playerInfo.setImageName(mPlayerInfo.getImageName());

            mPlayerInfo = playerInfo;

            if (loadImageListener != null) {
                loadImageListener.onLoadInformation(playerInfo);
            }

            int imageCount = mPlayerInfo.getImageCount();
            if (mPlayerInfo.getImageCount() > 0) {
                synchronized (mCacheObjectList) {
                    for (int i = 0; i < imageCount; i++) {
                        // Keys are four-digit zero-padded indexes, for example index 7 gives
                        // "0007", and every entry starts unlocked. onCompleted relies on this form
                        // when it parses the key back to 7.
                        String key = String.format(Locale.US, "%04d", i);
                        CacheObject cacheObject = new CacheObject(key, false);
                        mCacheObjectList.put(key, cacheObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void lockAll(boolean isLock) {
        // Sets the same flag on every entry; the put writes back the same object. Synchronising on
        // the map requires it to exist, so readInfo must already have run.
        synchronized (mCacheObjectList) {
            if (mCacheObjectList != null && mCacheObjectList.size() > 0) {
                for (Map.Entry<String, CacheObject> entry : mCacheObjectList.entrySet()) {
                    CacheObject cacheObject = entry.getValue();
                    cacheObject.setLock(isLock);
                    mCacheObjectList.put(entry.getKey(), cacheObject);
                }
            }
        }
    }


    /**
     * キャッシュ作成に使うEffectを保存する
     *
     * @param currentEffect アクティブなeffect
     */
    public void putEffectToCache(Effects currentEffect) {
        // Records an effect under its code so a later createCache or deleteEffectTemp can clean it
        // up.
        mPreEffects.put(currentEffect.getEffectCode(), currentEffect);
    }

    /**
     * キャッシュを作成する
     *
     * @param totalImages 対象画像数
     */
    private void createCache(int totalImages, boolean isRePlay, FilterManager.EditType editType, int viewer) {
        // The active effect is tracked before anything else, so only the equals check below keeps
        // it out of cleanup.
        mPreEffects.put(mEffects.getEffectCode(), mEffects);

        Effects effectDB = mDbManager.getEffect(mEffects.getFolderId(), mEffects.getEffectCode());
        // If the effect is already stored in the database and has no partial adjustment, nothing
        // is rendered. The running task is stopped and the viewer switches straight to the stored
        // effect.
        if (effectDB != null && mEffects.getAdjust() == null) {
            if (asyncTaskCreateCache != null) {
                asyncTaskCreateCache.shutdown();
                asyncTaskCreateCache = null;
            }
            if (loadImageListener != null) {
                loadImageListener.onSwitchViewer(effectDB);
            }
        } else {
            if (mPreEffects.size() > 0) {
                // Tracked effects that are neither the active one nor marked current are deleted
                // in the background.
                for (Effects effects : mPreEffects.values()) {
                    if (!effects.equals(mEffects)) {
                        if (!effects.isCurrent()) {
                            deleteEffectCache(effects);
                        }
                    }
                }
            }
            //Stop current task
            if (asyncTaskCreateCache != null) {
                asyncTaskCreateCache.shutdown();
                asyncTaskCreateCache = null;
            }

            // Every index is locked before the new task starts, so isLock returns true for each
            // one until onCompleted unlocks it.
            lockAll(true);
            // The task receives the manager's state by reference and reports each written image
            // back to this manager's onCompleted.
            asyncTaskCreateCache = new AsyncTaskCreateCache(currentImageIndex, totalImages, editType, viewer, isRePlay);
            asyncTaskCreateCache.setOnAddCacheListener(this);
            asyncTaskCreateCache.setEffects(mEffects);
            asyncTaskCreateCache.setFilterAdjuster(mFilterAdjuster);
            asyncTaskCreateCache.setFilterManager(filterManager);
            asyncTaskCreateCache.setImageFolder(mImageFolder);
            asyncTaskCreateCache.setPlayerInfo(mPlayerInfo);
            asyncTaskCreateCache.setStorageManager(mStorageManager);
            asyncTaskCreateCache.execute();
        }
    }

    public void createCache(int currentImageIndex, FilterManager.EditType editType, boolean isRePlay, int viewer) {
        // Stored first because the task starts from this index and onCompleted compares finished
        // keys against it.
        this.currentImageIndex = currentImageIndex;
        createCache(mPlayerInfo.getImageCount(), isRePlay, editType, viewer);
    }

    /**
     * 画像名を設定してinfoファイルを読み込む
     *
     * @param imageName 画像名
     */
    public void setImageName(String imageName) {
        mPlayerInfo.setImageName(imageName);
        // Reads info.json synchronously on the caller's thread and rebuilds the lock map.
        readInfo();
    }

    /**
     * 現特定の画像を取得する(Disk cache)
     *
     * @param key Key for get cache
     * @return Bitmap
     */
    public Bitmap getImage(String key) {
        // The disk key joins folder id, effect code and image key. For example, folder 3, code
        // "mono" and key "0007" give "3_mono_0007". This call blocks while the disk cache is still
        // starting.
        String diskKey = String.format(Locale.US, "%s_%s_%s", mEffects.getFolderId(), mEffects.getEffectCode(), key);
        return mDiskCache.getBitmapFromDiskCache(diskKey);
    }

    /**
     * Check image for loading or destroy
     *
     * @param keyCacheObject Key for get cache
     * @return boolean
     */
    public boolean isLock(String keyCacheObject) {
        synchronized (mCacheObjectList) {
            CacheObject cacheObject = mCacheObjectList.get(keyCacheObject);
            if (cacheObject != null) {
                return cacheObject.isLock();
            }
        }
        // An index missing from the map counts as locked, so callers wait rather than read an
        // image that has no entry.
        return true;
    }

    /**
     * 特定のEffectのキャッシュを作り終わったらここが呼ばれる(対象キャッシュのロックを解除する）
     *
     * @param key gets called when cache ops completed
     */
    @Override
    public void onCompleted(String key, boolean isRePlay) {
        // Runs on whichever thread wrote to the disk cache, while DiskCache still holds its lock.
        if (mEffects != null) {
            mEffects.addAppliedImage(key);
        }
        // The key must be a decimal number such as "0007". Any other key throws
        // NumberFormatException here, before the entry is unlocked.
        int keyInt = Integer.valueOf(key);
        // Only the image the viewer is on triggers the switch and load callbacks; other images
        // only update the progress below.
        if (keyInt == currentImageIndex) {
            if (loadImageListener != null) {
                loadImageListener.onSwitchViewer(mEffects);
                loadImageListener.onLoad(keyInt);
            }
        }
        synchronized (mCacheObjectList) {
            CacheObject cacheObject = mCacheObjectList.get(key);
            if (cacheObject != null) {
                cacheObject.setLock(false);
                mCacheObjectList.put(key, cacheObject);
                if (onCacheProgressListener != null) {
                    // Reports the finished image's index parsed from the key, not a count of
                    // finished images.
                    onCacheProgressListener.onProgressCache(Integer.valueOf(key), isRePlay);
                }
            }
        }
    }

    @Override
    public void onFailed(String key, boolean isRePlay) {
        // A failed write is only logged, and its entry stays locked, so isLock keeps returning
        // true for it.
        Log.e(">>>", "Load Failed: " + key);
    }

    public interface OnCacheProgressListener {
        void onProgressCache(int progress, boolean isRePlay);
    }
    // </editor-fold>

}//End class
