/*
 * Shows one frame of an image folder at a time for editing, and keeps a trim controller, a shuttle
 * seek bar and a width-driven progress strip in step with the frame on screen. setImageFolder has
 * to run before the other calls, because it creates the CacheManger that the rest use. That cache
 * then reports back through onLoadInformation, onLoad and onProgressCache. applyEffect either
 * rebuilds the effect cache from the current frame, letting onProgressCache grow the strip until
 * onCompleted fires, or, when nothing needs rebuilding, switches the path and completes at once.
 * Trim changes narrow the frame range written to the player config and move the shown frame to the
 * thumb that moved.
 */
package co.jp.welromex.vizopic.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.EditorViewActivity;
import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.filter.FilterManager;
import co.jp.welromex.vizopic.filter.model.adjust.VizoFilterAdjuster;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.cache.CacheManger;
import co.jp.welromex.vizopic.player.view.base.VizoPlayerConfig;
import co.jp.welromex.vizopic.player.view.base.VizoPlayerViewBase;
import co.jp.welromex.vizopic.player.view.trim.PlayerTrimController;
import co.jp.welromex.vizopic.player.view.trim.TrimRangeList;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;

/**
 * The EditorViewActivity use this view to auto play the imagefolder, the user could handle that view
 */
public class PlayerViewEditor extends VizoPlayerViewBase implements CacheManger.LoadImageListener,
        CacheManger.OnCacheProgressListener,
        PlayerTrimController.OnTrimChangedListener,
        VizoPlayerViewBase.OnPlayerListener {

    private Context mContext;
    /**
     * Counts progress ticks from onProgressCache; setProgressBar and each effect rebuild reset it
     * to 0, so the strip restarts from zero width.
     */
    private int progress;
    private Size mScreenSize;
    private PlayerTrimController mPlayerTrimController;
    /**
     * First and last frame indices the player may show: the whole folder (0 to count minus 1)
     * after onLoadInformation, then the trim thumbs; saveImageEffect stores them as the effect's
     * trim.
     */
    private int maxImageCount;
    private int minImageCount;
    private Effects mEffects;
    private CacheManger mCacheManger;
    private volatile TrimRangeList mTrimRangeList;
    private ImageFolder mImageFolder;
    /**
     * Last seen thumb positions, both starting at 0; onTrimRangeChanged compares against them to
     * tell which thumb moved.
     */
    private int oldMin;
    private int oldMax;
    private PlayerViewProgress progressBar;
    /**
     * Set by stopApplyEffect and cleared by applyEffect; while it is true, setWidthProgressbar
     * hides the strip whatever width is asked for.
     */
    private boolean isStop;
    private OnPlayerEventListener onPlayerEventListener;
    private VizoPlayerConfig mPlayerConfig;
    private OnPlayerListener onPlayerListener;
    private ShuttleView mShuttleView;

    public PlayerViewEditor(Context context) {
        super(context);
        init(context);
    }

    public PlayerViewEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setProgressBar(PlayerViewProgress playerViewProgress) {
        progressBar = playerViewProgress;
        progress = 0;
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    public ImageFolder getImageFolder() {
        return mImageFolder;
    }

    private void init(Context context) {
        mContext = context;
        mPlayerConfig = new VizoPlayerConfig();
        setOnTouchListener(this);
        mScreenSize = Utils.getScreenSize(mContext);
        mPlayerConfig.setViewSize(mScreenSize);
        mShuttleView = new ShuttleView(mContext);
        initPlayer();
        setOnPlayerListener(this);
    }


    /**
     * Stops and empties the cache and detaches both listeners, so no cache callback reaches this
     * view afterwards; does nothing if setImageFolder never ran.
     */
    public void stopPlay() {
        if (mCacheManger != null) {
            mCacheManger.stopLoadCache();
            mCacheManger.flushCache();
            mCacheManger.clearCache(true);
            mCacheManger.setLoadImageListener(null);
            mCacheManger.setOnCacheProgressListener(null);
        }
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Ends an effect run: hides the strip and clears the cache with false, whereas stopPlay passes
     * true and also detaches the listeners.
     */
    public void stopApplyEffect() {
        isStop = true;
        setWidthProgressbar(0);
        mCacheManger.clearCache(false);
    }


    @Override
    public void onLoad(int countLoadImage) {

        // Trim bounds depend on the image count, so an empty folder skips the refresh; the
        // controller is updated through runOnUiThread, which requires this view to live in an
        // EditorViewActivity.
        if (mCacheManger.getPlayerInfo().getImageCount() > 0) {
            ((EditorViewActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTrimController(mEffects);
                }
            });
        }
    }

    @Override
    public void onLoadImageCompleted() {

    }

    @Override
    public void onSingleUp(MotionEvent motionEvent) {
        super.onSingleUp(motionEvent);
        if (onPlayerEventListener != null)
            onPlayerEventListener.onPlayerEventChanged(motionEvent);
    }

    @Override
    public void onSwitchViewer(Effects effect) {
        // Redraws the current frame when the viewer is switched; the effect argument is not read.
        updateImage(mCurrentImageIndex);
    }

    @Override
    public void onLoadInformation(PlayerInfo playerInfo) {
        if (playerInfo != null) {
            minImageCount = 0;
            // Example: 60 images give the range 0 to 59 and a start at frame 29 (59 / 2 rounded
            // down), while the config max count receives the count 60 itself.
            maxImageCount = mCacheManger.getPlayerInfo().getImageCount() - 1;
            mCurrentImageIndex = maxImageCount / 2;
            // Left-to-right folders get direction -1, all others 1.
            mPlayerConfig.setLeftToRight(mCacheManger.getPlayerInfo().isFromLeftToRight() ? -1 : 1);
            mPlayerConfig.setMaxCount(mCacheManger.getPlayerInfo().getImageCount());
            if (progressBar != null) {
                progressBar.setMax(maxImageCount);
            }
            if (mShuttleView != null) {
                mShuttleView.setMax(maxImageCount);
            }

            if (onPlayerListener != null) {
                onPlayerListener.onReady(playerInfo);
            }
            if (playerInfo.isLandscape()) {
                setRotation(0);
            }
            // The sensor starts only once the frame count is known.
            startSensor();
        }
    }

    @Override
    public void onProgressCache(int progress, boolean isCreated) {


        // The progress argument is not read; each call instead posts a tick 100 ms later that
        // advances the field by one.
        if (progressBar != null) {
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int maxWidth = mScreenSize.getWidth();
                    // Post-increment, so the width uses the count from before this tick. Example:
                    // a 1080 px wide screen, bar max 59, tenth tick: 9 / 59 ≈ 0.153, width 164 px.
                    float percent = (float) (PlayerViewEditor.this.progress++) / (float) progressBar.getMax();
                    float width = maxWidth * percent;
                    setWidthProgressbar((int) width);
                    // Once the ticks reach the bar max, the strip is hidden and the listener is
                    // told that caching is complete.
                    if (PlayerViewEditor.this.progress >= progressBar.getMax()) {
                        setWidthProgressbar(0);
                        if (onPlayerListener != null) {
                            onPlayerListener.onCompleted();
                            System.gc();
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onTrimRangeChanged(int min, int max) {
        // The frame jumps to whichever thumb moved, and the min thumb wins if both changed.
        if (oldMin != min) {
            mCurrentImageIndex = min;
            oldMin = min;
        } else if (oldMax != max) {
            mCurrentImageIndex = max;
            oldMax = max;
        }
        minImageCount = min;
        maxImageCount = max;
        // Posted 100 ms later on the trim controller, so the redraw happens after the config
        // bounds below are set.
        mPlayerTrimController.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateImage(mCurrentImageIndex);
            }
        }, 100);

        // Skipped when the seek bar notifies while dragging, so intermediate positions reach the
        // config and the preview but not the trim list or the shuttle.
        if (!mPlayerTrimController.getRangeSeekBar().isNotifyWhileDragging()) {
            mTrimRangeList.updateTrim(min, max);
            mShuttleView.setMax(maxImageCount);
        }
        mPlayerConfig.setMinCount(minImageCount);
        mPlayerConfig.setMaxCount(maxImageCount);

    }

    @Override
    protected VizoPlayerConfig getPlayerConfig() {
        return mPlayerConfig;
    }

    @Override
    public void onPlaying(int playingIndex) {
        mShuttleView.setProgress(playingIndex);
    }

    public void setImageFolder(ImageFolder imageFolder, Effects current) {
        mImageFolder = imageFolder;
        // Portrait cameras use WIDTH_SCALE by HEIGHT_SCALE and others the swapped pair; this
        // replaces the screen size set in init.
        Size size = mImageFolder.getCameraInfo().isPortrait() ? new Size(Config.WIDTH_SCALE, Config.HEIGHT_SCALE) : new Size(Config.HEIGHT_SCALE, Config.WIDTH_SCALE);
        mPlayerConfig.setViewSize(size);
        mCacheManger = new CacheManger(mContext, mImageFolder.getName());
        mCacheManger.setImageFolder(imageFolder);
        mCacheManger.setLoadImageListener(this);
        mCacheManger.setOnCacheProgressListener(this);
        mCacheManger.setImageName(imageFolder.getName());
        // Here the trim list and the config max use the full image count, before onLoadInformation
        // narrows the range.
        int maxImage = mCacheManger.getPlayerInfo().getImageCount();
        mTrimRangeList = new TrimRangeList(maxImage);
        mPlayerConfig.setMaxCount(maxImage);
        // The effect is set first, so the path is that of the given effect.
        setEffects(current);
        mPlayerConfig.setFullPath(Utils.getFullPathEffect(mEffects, mImageFolder));
        updateImage(mCurrentImageIndex);
    }

    private void setWidthProgressbar(int width) {
        if (progressBar == null) return;
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // A width of 0 also serves as the signal to hide the strip.
        if (width == 0 || isStop) {
            width = 0;
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
        }
        // layoutParam and getLayoutParams() are the same object here, so setLayoutParams applies
        // the new width and requests a relayout.
        progressBar.getLayoutParams().width = width;
        progressBar.setLayoutParams(layoutParam);

    }

    public void saveImageEffect(Effects effect) {
        // Looks up the stored current effect by folder id; when none exists, nothing is saved and
        // no toast appears.
        Effects current = mDbManager.getCurrentEffect(effect.getFolderId());
        if (current != null) {
            current.setCurrent(true);
            // The stored trim is whatever minImageCount and maxImageCount hold: the trim thumbs or
            // the full range.
            current.setTrimMin(minImageCount);
            current.setTrimMax(maxImageCount);
            current.setEffectId(effect.getEffectId());
            current.setEffectCode(effect.getEffectCode());
            // A record with id 99999 is inserted as new; any other id updates the existing record.
            if(current.getId() == 99999L) {
                mDbManager.insertEffect(current);
            }else{
                mDbManager.updatedEffect(current);
            }
            // After the database write, the cache takes the saved effect, writes its info file,
            // refreshes and then deletes the temporary effect data, and finally caches the effect.
            mCacheManger.setEffects(current);
            mCacheManger.saveInforFileToEffectFolder();
            mCacheManger.refreshEffectTemp(current);
            removeEffectTemp();
            mCacheManger.putEffectToCache(current);
            Toast.makeText(mContext, mContext.getString(R.string.popup_message_save_done),
                    Toast.LENGTH_LONG)
                    .show();
        }


    }

    public void showControllerTrim(boolean show) {
        if (mPlayerTrimController != null)
            if (show) {
                mPlayerTrimController.show();
            } else {
                mPlayerTrimController.hide();
            }
    }

    private void refreshTrimController(Effects imageEffect) {
        if (mPlayerTrimController != null) {
            int fileNumber = mCacheManger.getPlayerInfo().getImageCount();
            if (imageEffect != null) {
                int min = imageEffect.getTrimMin();
                int max = imageEffect.getTrimMax();
                // A stored trim is used only when 0 <= min < max <= image count. Example: 60
                // images with a stored trim of 10 to 70 fall back to 0 to 60.
                if (min >= 0 && min < max && max <= fileNumber && max > min) {
                    mPlayerTrimController.setSelectRangeValues(min, max);
                } else {
                    mPlayerTrimController.setSelectRangeValues(0, fileNumber);
                }
            } else {
                mPlayerTrimController.setSelectRangeValues(0, fileNumber);
            }
        }

    }

    /**
     * Needs setImageFolder first, since the range comes from the cache's image count; the
     * controller is then shown and set to the effect's stored trim.
     */
    public void setPlayerController(PlayerTrimController playerController) {
        mPlayerTrimController = playerController;
        mPlayerTrimController.setOnTrimChangedListener(this);
        if (mPlayerTrimController != null)
            mPlayerTrimController.setRangeValues(0, mCacheManger.getPlayerInfo().getImageCount());
        showControllerTrim(true);
        refreshTrimController(mEffects);
    }

    /**
     * ShuttleView keeps only the first anchor it receives.
     */
    public void setShuttle(View anchor) {
        if (mShuttleView != null)
            mShuttleView.setAnchorView(anchor);
    }

    public void showShuttle(boolean show) {
        if (mShuttleView != null)
            if (show) {
                mShuttleView.show();
            } else {
                mShuttleView.hide();
            }
    }


    private void applyEffect(FilterManager.EditType editType, final Effects effects, VizoFilterAdjuster adjuster) {
        // Resetting the tick count makes onProgressCache restart the strip for this run.
        progress = 0;
        mEffects = effects;
        mCacheManger.setEffects(mEffects);
        mCacheManger.setImageFolder(mImageFolder);
        mCacheManger.setFilterAdjuster(adjuster);
        // The cache is rebuilt starting from the frame on screen, which is why the strip's
        // anchoring below follows that frame.
        mCacheManger.createCache(mCurrentImageIndex, editType,
                true, effects.getEffectId());

        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

        // The bar grows from the left edge at the first frame, from the right at the last, and
        // from the centre otherwise; an earlier run's rule is cleared first. It starts 1 px wide.
        layoutParam.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParam.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        if (mCurrentImageIndex == 0) {
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (mCurrentImageIndex == maxImageCount) {
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        layoutParam.width = 1;
        progressBar.setLayoutParams(layoutParam);
        // The path points at the new effect's output while that output is still being built.
        mPlayerConfig.setFullPath(Utils.getFullPathEffect(mEffects, mImageFolder));
    }


    public void applyEffect(Effects effect, VizoFilterAdjuster adjuster) {
        isStop = false;
        mEffects = effect;
        if (mEffects == null) {
            throw new NullPointerException("Effect is null.");
        }
        // Here the stored effect is looked up by folder name, while saveImageEffect looks it up by
        // folder id.
        Effects preview = mDbManager.getCurrentEffect(mImageFolder.getName());
        if (preview != null) {
            // A rebuild runs when the stored effect code differs and the new effect id is not -1.
            // Otherwise the listener gets onCompleted at once, the effect is put into the cache,
            // the path switches and the run is stopped.
            if (!preview.getEffectCode().equals(effect.getEffectCode()) && effect.getEffectId() != -1) {
                applyEffect(FilterManager.EditType.EFFECT_COLOR, effect, adjuster);
            } else {
                if (onPlayerListener != null) {
                    onPlayerListener.onCompleted();
                }
                mCacheManger.putEffectToCache(mEffects);
                mPlayerConfig.setFullPath(Utils.getFullPathEffect(mEffects, mImageFolder));
                updateImage(mCurrentImageIndex);
                stopApplyEffect();
            }

        } else {
            // With no stored effect there is nothing to reuse, so the cache is always rebuilt.
            applyEffect(FilterManager.EditType.EFFECT_COLOR, effect, adjuster);
        }

    }

    @Override
    public int getCurrentImageIndex() {
        return mCurrentImageIndex;
    }

    public Effects getEffects() {
        return mEffects;
    }

    /**
     * A null effect is ignored; an effect with id -1 becomes current here but is not handed to the
     * cache.
     */
    public void setEffects(Effects effect) {
        if (effect != null) {
            mEffects = effect;
            if (effect.getEffectId() != -1) {
                mCacheManger.setEffects(effect);
            }
        }
    }

    public void removeEffectTemp() {
        mCacheManger.deleteEffectTemp();
    }

    public void setOnPlayerEventListener(OnPlayerEventListener playerEventListener) {
        onPlayerEventListener = playerEventListener;
    }


    public interface OnPlayerListener {
        /**
         * Callback when image cache complete
         */
        void onCompleted();

        /**
         * Notify image and information is ready
         */
        void onReady(PlayerInfo playerInfo);
    }

    /**
     * Receives the single-tap-up events that onSingleUp forwards after the base view has handled
     * them.
     */
    public interface OnPlayerEventListener {
        void onPlayerEventChanged(MotionEvent motionEvent);
    }
}
