/*
 * Shows the user's saved image folders as a gallery list that can be filtered to all,
 * cloud-uploaded or local-only folders. LoadImages reads every folder from the database on a
 * background thread, filters it, refills the shared mGalleryItems list that the adapter draws
 * from, and then asks the API service for view counts, which onUploadSuccess hands to the adapter.
 * Pull-to-refresh re-reads each listed folder's record through SyncImageFolder and asks for counts
 * again; a new sync is skipped while one is unfinished, and the count request is skipped while
 * isDownloading is set. Between onResume and onStop, a handler loop feeds gyroscope orientation to
 * the adapter every 30 ms. Results coming back from the editor delete, replace or reload the item
 * at mCurrentPosition.
 */
package co.jp.welromex.vizopic.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.adapter.VizoMyChanelListAdapter;
import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.net.api.APIService;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.view.VizoButtonFilter;
import co.jp.welromex.vizopic.view.chanel.VizoChanelToolBottom;
import co.jp.welromex.vizopic.view.chanel.VizoRecyclerView;
import co.jp.welromex.vizopic.view.chanel.VizoSpacesItemDecoration;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class VizoMyGalleryActivity extends BaseActivity implements View.OnClickListener,
        VizoButtonFilter.OnFilterStatusListener, SwipeRefreshLayout.OnRefreshListener,
        VizoRecyclerView.OnLoadMoreListener, VizoChanelToolBottom.OnChannelToolBottomClicked,
        VizoMyChanelListAdapter.OnItemChannelClickListener {

    /**
     * Result codes that the editor screen returns; onActivityResult handles DELETE, EDIT and ADD,
     * while ACTION_OPEN is used only as the request code when the editor is opened.
     */
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_ADD = 4;
    public static final int ACTION_EDIT = 5;
    public static final int ACTION_OPEN = 7;
    public static final String POSITION_CHANGED = "POSITION_CHANGED";

    private GyroscopeOrientation orientation;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper, which is
     * where the sensor loop runs.
     */
    protected Handler handler = new Handler();
    protected Runnable mSensorRunnable;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VizoRecyclerView mColumnListView;
    private VizoChanelToolBottom toolBottom;
    private LinearLayout mLayoutEmpty;
    private VizoButtonFilter mButtonFilter;
    private ImageView mButtonSettings;
    private VizoMyChanelListAdapter mChanelListAdapter;
    private DBManager mDbManager;
    private StorageManager mStorageManager;
    /**
     * Starts at ALL, so the first load lists every folder; onResume and LoadImages.onPostExecute
     * read it to choose what to show.
     */
    private VizoButtonFilter.FilterStatus mFilter = VizoButtonFilter.FilterStatus.ALL;
    /**
     * The adapter is built on this same list object, so it is cleared and refilled in place rather
     * than replaced, and each change is followed by a notify call.
     */
    private List<GalleryItem> mGalleryItems;
    private TextView mTextMessage;
    private TextView mTextLoading;
    private ProgressBar mLoadingbar;
    private ImageView mImgIconMessage;
    /**
     * Set to true only after a load sends the count request, and cleared by either API callback.
     */
    private boolean isDownloading;
    /**
     * -1 means no row has been opened yet; it marks the row that onActivityResult should delete or
     * replace.
     */
    private int mCurrentPosition = -1;
    /**
     * An AsyncTask can execute only once, so onRefresh builds a fresh one each time. This first
     * instance is never run, but its isFinished starts true, which lets the first refresh pass the
     * check.
     */
    private SyncImageFolder mSyncImageFolder = new SyncImageFolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar();
        setContentView(R.layout.activity_vizo_my_gallery);
        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setDistanceToTriggerSync(350);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorBackgroundBottomBarTutorial);
        mButtonFilter = findViewById(R.id.btn_filter);
        mButtonFilter.setOnFilterStatusListener(this);
        mButtonSettings = findViewById(R.id.btn_settings);
        mButtonSettings.setOnClickListener(this);
        mDbManager = new DBManager();
        mStorageManager = StorageManager.create(this);
        mGalleryItems = new ArrayList<>();
        mChanelListAdapter = new VizoMyChanelListAdapter(this, mGalleryItems);
        mChanelListAdapter.setOnItemChannelClickListener(this);
        mColumnListView = findViewById(R.id.list_chanel);
        mColumnListView.setOnLoadMoreListener(this);
        mColumnListView.setAdapter(mChanelListAdapter);
        VizoSpacesItemDecoration decoration = new VizoSpacesItemDecoration(16);
        mColumnListView.addItemDecoration(decoration);
        toolBottom = findViewById(R.id.chanel_tool_button);
        toolBottom.initView(this);
        // The gallery button is shown as selected and disabled because this screen is the gallery.
        toolBottom.setEnable(VizoChanelToolBottom.ButtonType.GALLERY, false);
        toolBottom.setSelected(VizoChanelToolBottom.ButtonType.GALLERY, true);
        toolBottom.setOnChannelToolBottomClicked(this);
        mLayoutEmpty = findViewById(R.id.layout_empty);
        mTextLoading = findViewById(R.id.text_loading);
        mLoadingbar = findViewById(R.id.loading_bar);
        mTextMessage = findViewById(R.id.text_message_empty);
        mImgIconMessage = findViewById(R.id.img_empty);
        orientation = new GyroscopeOrientation(this);
        // Reposts itself every 30 ms until stopSensor removes it, pushing the current gyroscope
        // orientation to the adapter's sensor listener.
        mSensorRunnable = new Runnable() {
            @Override
            public void run() {
                mChanelListAdapter.getOnSensor().notifySensorChanged(orientation.getOrientation());
                handler.postDelayed(this, 30);
            }
        };
        // The first load uses the default ALL filter.
        new LoadImages().execute(mFilter);
    }

    /**
     * Paired with stopSensor: the gyroscope is resumed before the loop starts, so the first tick
     * reads a live orientation.
     */
    public void startSensor() {
        orientation.onResume();
        handler.post(mSensorRunnable);
    }

    /**
     * Removing the callbacks cancels the pending tick, which ends the self-reposting loop.
     */
    public void stopSensor() {
        orientation.release();
        orientation.onPause();
        handler.removeCallbacks(mSensorRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSensor();
        // A newly created folder's name is handed over under "key_new_item". It is put at the top
        // of the list once, if the filter keeps it, and the key is cleared so the next resume does
        // not add it again.
        String keyNewItem = mPReferences.getString("key_new_item", "");
        if (!"".equals(keyNewItem)) {
            ImageFolder imageFolder = mDbManager.getImageFolder(keyNewItem);
            // Applies the same test as LoadImages. For example, under LOCAL an uploaded folder is
            // not inserted, but the key is still removed below.
            if (imageFolder != null && (mFilter == VizoButtonFilter.FilterStatus.ALL
                    || mFilter == VizoButtonFilter.FilterStatus.CLOUD && imageFolder.isUploaded()
                    || mFilter == VizoButtonFilter.FilterStatus.LOCAL && !imageFolder.isUploaded())) {
                mGalleryItems.add(0, getFromImageFolder(imageFolder));
                mChanelListAdapter.notifyDataSetChanged();
                mLayoutEmpty.setVisibility(View.GONE);
                mColumnListView.setVisibility(View.VISIBLE);
            }
            mPReferences.removeKey("key_new_item");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonSettings) {
            openSettingsActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopSensor();
    }

    @Override
    public void onStatusChange(VizoButtonFilter.FilterStatus status) {
        // Pull-to-refresh is turned off for LOCAL because local-only folders have no cloud counts
        // to refresh; LoadImages.onPostExecute sets it again from the filter.
        mFilter = status;
        if (mFilter == VizoButtonFilter.FilterStatus.LOCAL) {
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mSwipeRefreshLayout.setEnabled(true);
        }
        new LoadImages().execute(status);
    }

    @Override
    public void onUploadSuccess(MessageServer messageServer, APIService.TypeAPI typeAPI) {
        super.onUploadSuccess(messageServer, typeAPI);
        isDownloading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        // Gson parses a JSON object into a LinkedTreeMap and a JSON array into an ArrayList. When
        // the data is an array, the empty map is passed on; otherwise the data is cast to a map of
        // string keys to numeric counts.
        if (messageServer != null && typeAPI == APIService.TypeAPI.FETCH_CONTENT_COUNT_VIEWS) {
            LinkedTreeMap<String, Double> linkedTreeMap = new LinkedTreeMap<>();
            if (!(messageServer.getData() instanceof ArrayList)) {
                linkedTreeMap = (LinkedTreeMap<String, Double>) messageServer.getData();
            }
            if (linkedTreeMap != null) {
                mChanelListAdapter.setItemCount(linkedTreeMap);
                mChanelListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUploadFailure(APIService.Error error) {
        super.onUploadFailure(error);
        isDownloading = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Starts a new sync only when the previous one has reached onPostExecute.
        if (mSyncImageFolder.isFinished) {
            mSyncImageFolder = new SyncImageFolder();
            mSyncImageFolder.execute();
        }

        // Skips the count request while an earlier one is still pending.
        if (!isDownloading) {
            mAPIService.fetchContentsCountViews();
        }
    }

    @Override
    public void onHomeClicked() {
        onBackPressed();
    }

    @Override
    public void onCameraClick() {
        toolBottom.openCameraActivity(this);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onLoadDirection(boolean isScrollUp, float val) {

    }

    @Override
    public void onMyGalleryClick() {
    }

    @Override
    public void onPlayerClick(int position) {
        // -1 is treated as "no row", so nothing opens.
        if (mChanelListAdapter == null || mGalleryItems == null || position == -1) {
            return;
        }

        // Remembered so the editor's result can be applied to the same row; the item is passed as
        // the "ITEM" extra.
        mCurrentPosition = position;
        GalleryItem galleryItem = mGalleryItems.get(mCurrentPosition);
        Intent intent = new Intent(this, EditorViewActivity.class);
        intent.putExtra("ITEM", galleryItem);
        intent.putExtra("FROM_ACTIVITY", VizoMyGalleryActivity.class.getName());
        startActivityForResult(intent, ACTION_OPEN);
    }

    @Override
    public void onScrollIdle(boolean isIdle) {
        mChanelListAdapter.getOnScrollIdle().notifyScrollChanged(isIdle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode: the editor reports what it did through the
        // ACTION_* result values.
        switch (resultCode) {
            case ACTION_DELETE:
                if (mCurrentPosition != -1) {
                    mGalleryItems.remove(mCurrentPosition);
                    // Removes a range of one row at the stored position, so the adapter animates
                    // only that row.
                    mChanelListAdapter.notifyItemRangeRemoved(mCurrentPosition, 1);
                }
                break;
            case ACTION_EDIT:
                if (mCurrentPosition != -1) {
                    // On edit, the editor returns the updated item as the "ITEM" parcelable, and
                    // it replaces the row in place.
                    GalleryItem item = data.getParcelableExtra("ITEM");
                    mGalleryItems.set(mCurrentPosition, item);
                    mChanelListAdapter.notifyItemChanged(mCurrentPosition);
                }
                break;
            case ACTION_ADD:
                // Reloads the whole list with the current filter, so the added folder appears in
                // its sorted place.
                new LoadImages().execute(mFilter);
            default:
                break;

        }
    }

    /**
     * Loads on a background thread and takes the filter status as its only parameter. onPreExecute
     * empties the list and disables the filter button until onPostExecute re-enables it, so the
     * filter cannot change mid-load.
     */
    private class LoadImages extends AsyncTask<VizoButtonFilter.FilterStatus, Void, List<GalleryItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mButtonFilter.setEnabled(false);
            mGalleryItems.clear();
            mChanelListAdapter.notifyDataSetChanged();
            mLoadingbar.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }

        @Override
        protected List<GalleryItem> doInBackground(VizoButtonFilter.FilterStatus... params) {
            List<GalleryItem> items = new ArrayList<>();
            VizoButtonFilter.FilterStatus status = params[0];
            // Builds an item for every folder, reading its player info from disk, and keeps only
            // those the status admits. For example, under CLOUD with folder A uploaded and folder
            // B not, only A is returned.
            List<ImageFolder> imageFoldertLists = mDbManager.getImageFoldertLists();
            for (ImageFolder imageFolder : imageFoldertLists) {
                GalleryItem item = new GalleryItem();
                item.setName(imageFolder.getName());
                item.setPlayerInfo(StorageManager.getPlayInfo(imageFolder.getPath()));
                item.setImageFolder(imageFolder);
                if (status == VizoButtonFilter.FilterStatus.CLOUD && imageFolder.isUploaded()) {
                    items.add(item);
                } else if (status == VizoButtonFilter.FilterStatus.LOCAL &&
                        !imageFolder.isUploaded()) {
                    items.add(item);
                } else if (status == VizoButtonFilter.FilterStatus.ALL) {
                    items.add(item);
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<GalleryItem> items) {
            mTextLoading.setVisibility(View.GONE);
            mButtonFilter.setEnabled(true);
            mLoadingbar.setVisibility(View.GONE);
            // For an empty result the list is hidden and refresh is disabled. ALL and CLOUD share
            // the empty-content message but use different icons, while LOCAL shows the upload
            // message.
            if (items.isEmpty()) {
                mSwipeRefreshLayout.setEnabled(false);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mColumnListView.setVisibility(View.GONE);
                if (mFilter == VizoButtonFilter.FilterStatus.ALL) {
                    mTextMessage.setText(R.string.message_empty_content);
                    mImgIconMessage.setImageResource(R.drawable.icon_filter_all);
                } else if (mFilter == VizoButtonFilter.FilterStatus.LOCAL) {
                    mTextMessage.setText(R.string.message_empty_upload);
                    mImgIconMessage.setImageResource(R.drawable.icon_cloud_off_gray);
                } else {
                    mTextMessage.setText(R.string.message_empty_content);
                    mImgIconMessage.setImageResource(R.drawable.icon_filter_cloud);
                }
            } else {
                // The list was already cleared in onPreExecute; it is cleared again so that items
                // added meanwhile by onResume are not duplicated. Counts are requested only when
                // there is something to show.
                mSwipeRefreshLayout.setEnabled(mFilter != VizoButtonFilter.FilterStatus.LOCAL);
                mGalleryItems.clear();
                mGalleryItems.addAll(items);
                mChanelListAdapter.notifyDataSetChanged();
                mLayoutEmpty.setVisibility(View.GONE);
                mColumnListView.setVisibility(View.VISIBLE);
                isDownloading = true;
                mAPIService.fetchContentsCountViews();
            }
        }
    }

    /**
     * Re-reads each listed folder's database record in the background and attaches it to the
     * matching item, redrawing the list after each update.
     */
    private class SyncImageFolder extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the main thread in onPreExecute and onPostExecute, and read there by
         * onRefresh.
         */
        private volatile boolean isFinished = true;
        /**
         * The items listed when the sync started; the screen may clear or refill its own list
         * meanwhile.
         */
        private List<GalleryItem> mItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isFinished = false;
            // The ArrayList constructor copies only references, so the items updated in the
            // background are the same objects the adapter shows; only the list itself is separate.
            mItems = new ArrayList<>(mGalleryItems);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            mChanelListAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < mItems.size(); i++) {
                GalleryItem item = mItems.get(i);
                // Looks up by item name; a folder with no record is left as it was.
                ImageFolder imageFolder = mDbManager.getImageFolder(item.getName());
                if (imageFolder != null) {
                    item.setImageFolder(imageFolder);
                    mItems.set(i, item);
                    // Each update triggers notifyDataSetChanged on the main thread, so rows redraw
                    // as their records arrive.
                    publishProgress();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            isFinished = true;
        }
    }

    /**
     * Builds the same item that LoadImages builds; returns null for a null folder.
     */
    private GalleryItem getFromImageFolder(ImageFolder imageFolder) {
        if (imageFolder != null) {
            GalleryItem item = new GalleryItem();
            item.setName(imageFolder.getName());
            item.setPlayerInfo(StorageManager.getPlayInfo(imageFolder.getPath()));
            item.setImageFolder(imageFolder);
            return item;
        }

        return null;
    }
}
