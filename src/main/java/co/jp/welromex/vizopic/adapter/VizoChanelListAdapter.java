/*
 * Adapter for a staggered grid of channel items in which a null list entry is drawn as a
 * full-width load-more footer. Binding a content row starts that item's download with a listener
 * that posts a shared ProgressData object to the static InternalHandler. The handler updates the
 * row's progress wheel and loading overlay only while the holder still shows an item with the same
 * code. Every content holder registers its thumbnail with the adapter's scroll and sensor
 * observables. clearTop and clearBottom delete cached items in blocks of three between remembered
 * levels, and stopDownloadAllItem stops all downloads on a background thread.
 */
package co.jp.welromex.vizopic.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;
import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.listener.ScrollChangeObservable;
import co.jp.welromex.vizopic.player.listener.SensorChangeObservable;
import co.jp.welromex.vizopic.player.view.PlayerViewNetLite;
import co.jp.welromex.vizopic.util.cache.VizoCacheManager;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Country;
import co.jp.welromex.vizopic.util.log.Log;

import com.crashlytics.android.Crashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class VizoChanelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Items per level for clearTop and clearBottom: level n starts at position n * 3.
     */
    private static final int DELETE_ITEM_NUMBER = 3;
    /**
     * msg.what codes read by InternalHandler: FINISH hides the overlay and shows the first image,
     * and PROGRESS moves the wheel.
     */
    private static final int MESSAGE_POST_FINISH = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    /**
     * Row types from getItemViewType: a null entry becomes a loading footer, and anything else a
     * content row.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnItemChannelClickListener onItemChannelClickListener;
    /**
     * The constructor stores the caller's list itself, so entries the caller adds or removes are
     * what getItemCount and binding see.
     */
    private volatile List<DownloadChannelItem> mDownloadChannelItems = new ArrayList<>();
    private GyroscopeOrientation mGyroscopeOrientation;
    private Context mContext;
    private VizoCacheManager mVizoCacheManager;
    /**
     * A single handler is shared by all adapter instances. The no-argument Handler constructor
     * binds it to the looper of the thread that first initializes this class, and handleMessage
     * changes the views on that thread.
     */
    private static final InternalHandler sHandler = new InternalHandler();
    /**
     * Last level handled by clearTop, with mPrelevelDown doing the same for clearBottom; both
     * start at 0.
     */
    private int mPreLevelUp;
    private int mPrelevelDown;
    /**
     * Shared with every ContentHolder, which registers its thumbnail here; the owner reaches both
     * observables through getOnScrollIdle and getOnSensorListener to reach all thumbnails at once.
     */
    private ScrollChangeObservable mScrollChangeObservable = new ScrollChangeObservable();
    private SensorChangeObservable mOnSensor = new SensorChangeObservable();

    public VizoChanelListAdapter(Context pContext, List<DownloadChannelItem> downloadChannelItems, GyroscopeOrientation pGyroscopeOrietation) {
        mContext = pContext;
        mDownloadChannelItems = downloadChannelItems;
        mGyroscopeOrientation = pGyroscopeOrietation;
        mVizoCacheManager = VizoCacheManager.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_chanel, parent, false);
            return new ContentHolder(view, mScrollChangeObservable, mOnSensor, onItemChannelClickListener);
        } else if (viewType == VIEW_TYPE_LOADING) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_footer_loadmore, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType returns only the two types above, so this adapter's own types never lead
        // here.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentHolder) {
            final ContentHolder contentHolder = (ContentHolder) holder;
            DownloadChannelItem downloadChannelItem = mDownloadChannelItems.get(position);
            if (downloadChannelItem != null) {
                final ChannelItem channelItem = downloadChannelItem.getChannelItem();
                LocationContent locationContent = channelItem.getLocationContent();
                if (locationContent != null) {
                    // The country block is tagged with a Country built from the item's country
                    // text and the location content's country, or an empty string when there is no
                    // location content.
                    contentHolder.layoutCountry.setTag(new Country(channelItem.getCountry(), locationContent.getCountry()));
                } else {
                    contentHolder.layoutCountry.setTag(new Country(channelItem.getCountry(), ""));
                }

                // startDownload runs on every bind of a content row, including rebinds of the same
                // item, each time with a new listener.
                downloadChannelItem.startDownload(new DownloadChannelItem.OnDownloadProgressListener() {
                    // There is one ProgressData per listener, reused by every callback, so a
                    // queued message reads whatever item and percent the latest callback stored.
                    // The holder is held weakly so pending messages do not keep a discarded view
                    // alive, and the handler drops messages whose holder was collected.
                    private final ProgressData progressData = new ProgressData(new WeakReference<>(contentHolder), channelItem);
                    @Override
                    public void onProgress(float percent, ChannelItem pChannelItem) {
                    }

                    @Override
                    public void onFinish(ChannelItem pChannelItem) {
                        progressData.setChannelItem(pChannelItem);
                        // Posting through sHandler moves the view changes onto the handler's
                        // looper thread, whichever thread calls back.
                        sHandler.obtainMessage(MESSAGE_POST_FINISH, progressData).sendToTarget();
                    }

                    @Override
                    public void onCompleted(int index, ChannelItem pChannelItem, int total, float overallProgress) {
                        try {
                            // Each progress report waits 50 ms on the calling thread before it is
                            // posted.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressData.setChannelItem(pChannelItem);
                        // The handler divides this value by 100 for the wheel, so an overall
                        // progress of 40 reaches it as 0.4.
                        progressData.setPercent(overallProgress);
                        sHandler.obtainMessage(MESSAGE_POST_PROGRESS, progressData).sendToTarget();
                    }
                });

                // The handler compares this item's code with the code in each message, so a
                // recycled holder ignores progress for an item it no longer shows.
                contentHolder.thumb.setDownloadChannelItem(downloadChannelItem);

                // When a GyroscopeOrientation was passed in, it is released on every content bind.
                if (mGyroscopeOrientation != null) {
                    mGyroscopeOrientation.release();
                }
                contentHolder.textViewNumber.setText(String.format(mContext.getResources().getString(R.string.label_view_number), channelItem.getNumberViews()));
                // The same LayoutParams object is resized and then set on both the loading overlay
                // and the thumbnail, so the two always share one size; the cast requires a
                // FrameLayout parent.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentHolder.layoutLoading.getLayoutParams();
                // Orientation 1 is landscape
                if (channelItem.getOrientation() == Config.ORIENTATION_LANDSCAPE) {
                    layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_width_landscape);
                    layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_height_landscape);
                } else {
                    layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_width_portrait);
                    layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_height_portrait);
                }

                contentHolder.layoutLoading.setLayoutParams(layoutParams);
                contentHolder.thumb.setLayoutParams(layoutParams);
                // An empty country hides the block and clears its text, so a recycled row does not
                // keep an earlier item's country.
                if (TextUtils.isEmpty(channelItem.getCountry())) {
                    contentHolder.layoutCountry.setVisibility(View.GONE);
                    contentHolder.textCountry.setText("");
                } else {
                    contentHolder.layoutCountry.setVisibility(View.VISIBLE);
                    contentHolder.textCountry.setText(channelItem.getCountry());
                }
                contentHolder.textDescription.setText(channelItem.getDescription());
                // The holder is stored as the row view's tag, so code that holds only the view can
                // get it back.
                holder.itemView.setTag(contentHolder);
            }
        } else if (holder instanceof LoadingViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
            // Full span makes the footer cross every column of the staggered grid; the cast
            // requires a StaggeredGridLayoutManager.
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mDownloadChannelItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDownloadChannelItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public ScrollChangeObservable getOnScrollIdle() {
        return mScrollChangeObservable;
    }

    public SensorChangeObservable getOnSensorListener() {
        return mOnSensor;
    }

    /**
     * Carries data from the download listener to InternalHandler: the item that reported, the last
     * overall percent and a weak reference to the bound holder.
     */
    static class ProgressData {
        private ChannelItem mChannelItem;
        private float percent = 0;
        private WeakReference<ContentHolder> contentHolder;

        ProgressData(WeakReference<ContentHolder> pContentHolder, ChannelItem pChannelItem) {
            mChannelItem = pChannelItem;
            contentHolder = pContentHolder;
        }

        public ChannelItem getChannelItem() {
            return mChannelItem;
        }

        public void setChannelItem(ChannelItem pChannelItem) {
            mChannelItem = pChannelItem;
        }

        public float getPercent() {
            return percent;
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }

        public WeakReference<ContentHolder> getContentHolder() {
            return contentHolder;
        }

    }

    static class InternalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ProgressData progressData = (ProgressData) msg.obj;
            // A collected holder means the row is gone, so the message is dropped.
            ContentHolder pViewHolder = progressData.getContentHolder().get();
            if (pViewHolder == null) {
                return;
            }
            PlayerViewNetLite vizoPicView = pViewHolder.thumb;
            if (vizoPicView != null) {
                DownloadChannelItem downloadChannelItem = vizoPicView.getDownloadChannelItem();
                // Only update the holder if it still shows the same item
                if (downloadChannelItem != null && downloadChannelItem.getChannelItem().getCode().equals(progressData.getChannelItem().getCode())) {
                    switch (msg.what) {
                        case MESSAGE_POST_PROGRESS:
                            float percent = progressData.getPercent();
                            pViewHolder.progressWheel.setProgress(percent / 100f);
                            // The overlay is made visible only while the thumbnail reports idle
                            // scrolling; during a scroll the wheel still advances, but a hidden
                            // overlay stays hidden.
                            if (vizoPicView.idleScrolling()) {
                                if (pViewHolder.layoutLoading.getVisibility() != View.VISIBLE) {
                                    pViewHolder.layoutLoading.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case MESSAGE_POST_FINISH:
                            // Completion resets the wheel, hides the overlay and shows the item's
                            // first image on the thumbnail.
                            pViewHolder.progressWheel.resetCount();
                            pViewHolder.layoutLoading.setVisibility(View.GONE);
                            pViewHolder.thumb.setFirstImage();
                            break;
                    }
                }
            }
        }
    }

    /**
     * onPlayerClick receives the holder's adapter position at click time, which is NO_POSITION
     * (-1) if the row is no longer bound.
     */
    public interface OnItemChannelClickListener {
        void onPlayerClick(int position);

        void onCountryClicked(Country country);
    }


    /**
     * Holders capture the listener when they are created, so it has to be set before the first
     * rows are created; holders created earlier keep the old or null listener.
     */
    public void setOnItemChannelClickListener(OnItemChannelClickListener pOnItemChannelClickListener) {
        this.onItemChannelClickListener = pOnItemChannelClickListener;
    }

    /**
     * Pauses only rows strictly inside the list that have no cache. With 10 items positions 1 to 8
     * qualify, while position 0, the last position and NO_POSITION (-1) are left alone. A null
     * holder throws IllegalArgumentException.
     */
    public void pauseDownload(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            throw new IllegalArgumentException("View can't be null");
        }
        if (holder instanceof ContentHolder) {
            int position = holder.getAdapterPosition();
            if (position > 0 && position < mDownloadChannelItems.size() - 1 && !mDownloadChannelItems.get(position).hasCache()) {
                mDownloadChannelItems.get(position).pauseAllDownload();
            }
        }
    }


    static class ContentHolder extends RecyclerView.ViewHolder {

        private PlayerViewNetLite thumb;
        private TextView textCountry;
        private TextView textViewNumber;
        private TextView textDescription;
        private FrameLayout layoutLoading;
        private ProgressWheel progressWheel;
        private OnItemChannelClickListener onItemChannelClickListener;
        private LinearLayout layoutCountry;
        private ScrollChangeObservable mScrollChangeObservable;
        private SensorChangeObservable mOnSensor;

        ContentHolder(View view, ScrollChangeObservable pIdle, SensorChangeObservable pOnSensor, OnItemChannelClickListener onItemChannelClickListener) {
            super(view);
            this.onItemChannelClickListener = onItemChannelClickListener;
            mScrollChangeObservable = pIdle;
            mOnSensor = pOnSensor;
            thumb = view.findViewById(R.id.preview_image);
            thumb.init(view.getContext());
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContentHolder.this.onItemChannelClickListener != null) {
                        ContentHolder.this.onItemChannelClickListener.onPlayerClick(getAdapterPosition());
                    }
                }
            });
            textCountry = view.findViewById(R.id.text_country);
            layoutCountry = view.findViewById(R.id.layout_country);
            layoutCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Country clicks are not handled
                }
            });
            textViewNumber = view.findViewById(R.id.text_view_number);
            layoutLoading = view.findViewById(R.id.layout_loading);
            progressWheel = view.findViewById(R.id.progress_downloading);
            // Registration happens once per created holder, so every thumbnail in the pool
            // receives scroll and sensor events from the adapter's shared observables.
            mScrollChangeObservable.registerObserver(thumb);
            mOnSensor.registerObserver(thumb);
            textDescription = view.findViewById(R.id.text_description);
        }

    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.load_more);
        }
    }

    /**
     * Deletes the cache of the items between the previous and the new top level,
     * DELETE_ITEM_NUMBER items per level.
     *
     * @param pPositionUp new top level
     */
    public void clearTop(int pPositionUp) {
        // Deletes positions from pPositionUp * 3 - 1 down to mPreLevelUp * 3, then remembers the
        // new level; going from level 1 to level 3 deletes positions 8 down to 3. A new level at
        // or below the old one deletes nothing but still replaces it. Null footer entries are
        // skipped. An index past the end of the list throws, and the catch logs and reports it
        // without updating the level.
        try {
            if (mDownloadChannelItems.size() > 0) {
                int startPos = mPreLevelUp * DELETE_ITEM_NUMBER;
                int endPos = pPositionUp * DELETE_ITEM_NUMBER;
                for (int i = endPos - 1; i >= startPos; i--) {
                    DownloadChannelItem downloadChannelItem = mDownloadChannelItems.get(i);
                    if (downloadChannelItem != null) {
                        mVizoCacheManager.startDeleteCache(downloadChannelItem);
                    }
                }
                mPreLevelUp = pPositionUp;
            }
        } catch (Exception e) {
            Log.e(">>>Vizo", "Can't clear cache top list: " + e.getMessage());
            Crashlytics.logException(e);
        }
    }


    public void clearBottom(int pPositionDown) {
        try {
            if (mDownloadChannelItems.size() > 0) {
                // Levels are counted from the end: startPos = size - 1 - mPrelevelDown * 3, and
                // exactly the three positions below it are deleted, whatever pPositionDown is.
                // With 20 items at level 0 that is positions 18, 17 and 16. pPositionDown only
                // becomes the next starting level. A negative index throws and is logged by the
                // catch, which leaves the level unchanged.
                int startPos = mDownloadChannelItems.size() - 1 - mPrelevelDown * DELETE_ITEM_NUMBER;
                int endPos = startPos - DELETE_ITEM_NUMBER;
                for (int i = startPos - 1; i >= endPos; i--) {
                    DownloadChannelItem downloadChannelItem = mDownloadChannelItems.get(i);
                    if (downloadChannelItem != null) {
                        mVizoCacheManager.startDeleteCache(downloadChannelItem);
                    }
                }
                mPrelevelDown = pPositionDown;
            }
        } catch (Exception e) {
            Log.e(">>>Vizo", "Can't clear cache bottom list: " + e.getMessage());
            Crashlytics.logException(e);
        }
    }

    /**
     * The synchronized lock covers only starting the thread, and an empty list returns without
     * starting one. The loop runs on a new thread over the live list; if the list changes
     * meanwhile, the ConcurrentModificationException ends the loop and later items keep
     * downloading.
     */
    public synchronized void stopDownloadAllItem() {
        if (mDownloadChannelItems.size() == 0) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (DownloadChannelItem downloadChannelItem : mDownloadChannelItems) {
                        if (downloadChannelItem != null) {
                            downloadChannelItem.stopDownLoad();
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    Log.e(">>>VizoAdapter", e.getMessage(), e);
                }
            }
        }).start();
    }

}
