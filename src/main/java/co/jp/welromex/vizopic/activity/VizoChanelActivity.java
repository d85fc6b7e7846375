/*
 * Shows a paged, endlessly scrolling list of channel items. Items passed in the starting intent
 * are shown first, then pages are requested from VizoDownloadService, which reports back through a
 * VizoResultReceiver to onReceiveResult. A RUNNING status appends a null loading row, FINISHED
 * hands the Channel to the InitChannel task, which swaps that row for the new page, and ERROR
 * removes it. Paging values (lastId, mLastSortValue, mTrending, pageNumber) are reset by the
 * trending checkbox, pull-to-refresh and retry. While resumed, the activity also feeds gyroscope
 * readings to the adapter, slides the bottom bar with scroll direction, and stores the country
 * list fetched at start-up in the database.
 */
package co.jp.welromex.vizopic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.adapter.VizoChanelListAdapter;
import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewOnClicklistener;
import co.jp.welromex.vizopic.net.api.APIService;
import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;
import co.jp.welromex.vizopic.net.downloader.VizoResultReceiver;
import co.jp.welromex.vizopic.net.entry.Channel;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.net.service.VizoDownloadService;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.cache.VizoCacheManager;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Country;
import co.jp.welromex.vizopic.util.log.Log;
import co.jp.welromex.vizopic.view.chanel.VizoChanelToolBottom;
import co.jp.welromex.vizopic.view.chanel.VizoChannelToolBar;
import co.jp.welromex.vizopic.view.chanel.VizoRecyclerView;
import co.jp.welromex.vizopic.view.chanel.VizoSpacesItemDecoration;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as listener for list clicks, load-more and scroll events, the download receiver,
 * pull-to-refresh, channel and bottom-bar clicks and action bar navigation, so the callbacks below
 * are driven by those views and by the service.
 */
public class VizoChanelActivity extends BaseActivity
		implements RecyclerViewOnClicklistener, VizoRecyclerView.OnLoadMoreListener, VizoResultReceiver.Receiver,
		SwipeRefreshLayout.OnRefreshListener, VizoChanelListAdapter.OnItemChannelClickListener,
		VizoChanelToolBottom.OnChannelToolBottomClicked, ActionBar.OnNavigationListener {

	/**
	 * Intent extra key under which the starting intent can carry a list of ChannelItem shown
	 * before the first download; loadCacheItems reads it.
	 */
	public static final String CHANNEL_ITEMS = "channel_items";

	private VizoChanelToolBottom toolBottom;
	/**
	 * Set only while the show animation of the bottom bar runs; onLoadDirection ignores scroll
	 * events during that time.
	 */
	private volatile boolean isAnimating;
	private Animation mAnimationTop2Bottom;
	private Animation mAnimationBottom2Top;

	private VizoChannelToolBar mToolbar;
	private CheckBox mCheckboxTrending;

	private boolean isRefreshed;
	private VizoResultReceiver mDownloadResultReceiver;
	private VizoRecyclerView mColumnListView;
	private VizoChanelListAdapter mChanelListAdapter;
	private List<DownloadChannelItem> mChannelItems;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * True from a STATUS_RUNNING result until the page is added, an error arrives or the network
	 * comes back; onRefresh, onLoadMore, homePage and countryPage start nothing while it is set,
	 * and the rate popup is skipped.
	 */
	private volatile boolean isDownloading = false;

	/**
	 * Counts pages of the current listing; it is not sent to the service, and InitChannel reads it
	 * to tell the first page from later ones.
	 */
	private int pageNumber = 1;
	/**
	 * Id of the last item shown, sent as LAST_ID so the service continues after it; 0 asks for the
	 * start of the list.
	 */
	private int lastId = 0;
	/**
	 * Size of the last page received; 0 after an empty page, which stops onLoadMore from asking
	 * for more.
	 */
	private int lastItemNumberPageRequest;
	private LinearLayout mLayoutNoNetworkConnection;
	private LinearLayout mLayoutContentEmpty;
	private View mViewErrorNetwork;
	/**
	 * Sent as SORT: 1 while the trending checkbox is checked, else 0.
	 */
	private int mTrending = 0;
	/**
	 * Last sort value reported by the service in a Channel, sent back as LAST_SORT_VALUE with the
	 * next request.
	 */
	private int mLastSortValue = 0;
	private GyroscopeOrientation orientation;
	protected Runnable mSensorRunnable;
	private StorageManager mStorageManager;
	private DBManager mDbManager;
	private int countries;
	private ActionBar mActionBar;
	private ArrayAdapter mAdapterCountries;
	private Country mCountry;
	/**
	 * Message 0 redraws the country adapter; any other message is left unhandled by returning
	 * false. The same handler also runs the sensor runnable.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mAdapterCountries.notifyDataSetChanged();
					return true;
				default:
			}

			return false;
		}

	});
	private boolean deleted = false;

	private Cache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vizo_chanel);
		mToolbar = findViewById(R.id.toolbar_vizo_channel);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mActionBar = getSupportActionBar();
		setLightStatusBar();
		mDbManager = new DBManager();
		mStorageManager = StorageManager.create(this);
		mChannelItems = new ArrayList<>();
		mChanelListAdapter = new VizoChanelListAdapter(this, mChannelItems, orientation);
		mChanelListAdapter.setOnItemChannelClickListener(this);
		mColumnListView = findViewById(R.id.list_chanel);
		mColumnListView.setOnLoadMoreListener(this);
		mColumnListView.setAdapter(mChanelListAdapter);
		// Cache pauses downloads and clears adapter data as rows scroll out and are recycled.
		mCache = new Cache(mChanelListAdapter);
		mColumnListView.setRecyclerListener(mCache);
		VizoSpacesItemDecoration decoration = new VizoSpacesItemDecoration(16);
		mColumnListView.addItemDecoration(decoration);
		// Items from the starting intent are listed before anything is downloaded.
		loadCacheItems();

		toolBottom = findViewById(R.id.chanel_tool_button);
		toolBottom.initView(this);
		toolBottom.setOnChannelToolBottomClicked(this);
		toolBottom.setSelected(VizoChanelToolBottom.ButtonType.HOME, true);
		mCheckboxTrending = findViewById(R.id.checkbox_trending);
		initAnimation();
		orientation = new GyroscopeOrientation(VizoChanelActivity.this);

		// Pushes the current orientation to the adapter and reposts itself every 30 ms on handler,
		// so it keeps running until stopSensor removes it.
		mSensorRunnable = new Runnable() {

			@Override
			public void run() {
				mChanelListAdapter.getOnSensorListener().notifySensorChanged(orientation.getOrientation());
				handler.postDelayed(this, 30);
			}

		};

		mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Pull-to-refresh stays off until a page has been added or an error reported, and is
		// turned off again each time a download starts.
		mSwipeRefreshLayout.setEnabled(false);
		mLayoutNoNetworkConnection = findViewById(R.id.layout_no_net_work_connection);
		mLayoutContentEmpty = findViewById(R.id.layout_content_empty);
		// The country list comes back through onUploadSuccess, which stores it with ConvertData.
		mAPIService.getListCountries();
		// mCountry starts as a placeholder built from the select-country title; onRefresh and
		// onLoadMore send its name as COUNTRY.
		mCountry = new Country("", getString(R.string.title_select_country));
		// Any change of the trending filter restarts the listing from the top: paging values are
		// reset, the list is emptied and the first page is requested with no country.
		mCheckboxTrending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTrending = 1;
				} else {
					mTrending = 0;
				}
				// HOME is shown selected only while trending is off.
				toolBottom.setSelected(VizoChanelToolBottom.ButtonType.HOME, !isChecked);
				lastId = 0;
				mLastSortValue = 0;
				pageNumber = 1;
				mChannelItems.clear();
				mChanelListAdapter.notifyDataSetChanged();
				fetchChannels(null);
			}
		});

		// When this changes the checked state, the listener above runs and starts the first
		// download in trending order.
		mCheckboxTrending.setChecked(true);
		// After 5 seconds the rate popup is shown, but only if no download is running at that
		// moment.
		mColumnListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDownloading) {
					showRatePopup();
				}
			}
		}, 5000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The navigation icon acts like the bottom bar's home button.
		switch (item.getItemId()) {
			case android.R.id.home:
				onHomeClicked();
				return true;
		}
		return false;
	}

	/**
	 * get country position
	 */
	private int getCountryPosition(Country country) {
		return -1;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return true;
	}

	@Override
	public void onCountryClicked(Country country) {
		// The toolbar is shown either way; a position of -1 means no match and leaves the
		// navigation selection as it is.
		showToolbar();
		int countryPosition = getCountryPosition(country);
		if (countryPosition != -1) {
			mActionBar.setSelectedNavigationItem(countryPosition);
		}
	}

	//==============================================================================================
	//
	//		RECYCLER VIEW CLICKED
	//
	//==============================================================================================

	@Override
	public void onClick(View view, int position) {
		openChannelDetails(position);
	}

	@Override
	public void onPlayerClick(int position) {
		openChannelDetails(position);
	}

	@Override
	public void onLongClick(View view, int position) {

	}

	/**
	 * Opens the detail screen for the row at position, passing its ChannelItem as the channel_item
	 * extra; nothing happens while the list is empty.
	 */
	private void openChannelDetails(int position) {
		if (mChanelListAdapter != null) {
			if (mChannelItems != null && mChannelItems.size() > 0) {
				DownloadChannelItem vizoChannelItem = mChannelItems.get(position);
				Intent intent = new Intent(this, VizoChanelViewDetailActivity.class);
				intent.putExtra("channel_item", vizoChannelItem.getChannelItem());
				startActivity(intent);
			}
		}
	}

	/**
	 * Brings the app bar back: the behavior offset is reset to 0 and a one-pixel nested pre-scroll
	 * is fed through it. Nothing happens when the app bar has no behavior.
	 */
	private void showToolbar() {
		CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator_layout);
		AppBarLayout appBarLayout = findViewById(R.id.app_bar);
		AppBarLayout.Behavior behavior =
				(AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams())
						.getBehavior();
		if (behavior != null) {
			behavior.setTopAndBottomOffset(0);
			behavior
					.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, new int[] { 0, 0 }, 0);
		}
	}

	//==============================================================================================
	//
	//		REFRESH LAYOUT
	//
	//==============================================================================================
	@Override
	public void onRefresh() {
		// Restarts the current listing from its first page; isRefreshed makes InitChannel replace
		// the shown items once the page arrives, so the old list stays visible meanwhile.
		if (!isDownloading) {
			isRefreshed = true;
			pageNumber = 1;
			lastId = 0;
			mLastSortValue = 0;
			fetchChannels(mCountry);
		}
	}

	/**
	 * Called from onResume and undone by stopSensor from onStop; the runnable must be removed
	 * there or it keeps reposting itself.
	 */
	public void startSensor() {
		orientation.onResume();
		handler.post(mSensorRunnable);
	}

	public void stopSensor() {
		orientation.release();
		orientation.onPause();
		handler.removeCallbacks(mSensorRunnable);
	}

	//==============================================================================================
	//
	//			ANIM BOTTOM TOOL BAR
	//
	//==============================================================================================
	private void initAnimation() {
		// Only the show animation sets isAnimating; the hide animation does not block later scroll
		// events.
		mAnimationTop2Bottom = AnimationUtils
				.loadAnimation(this, R.anim.hide_chanel_bottom_tool_bar);
		mAnimationBottom2Top = AnimationUtils
				.loadAnimation(this, R.anim.show_chanel_bottom_tool_bar);

		mAnimationBottom2Top.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	//==============================================================================================
	//
	//			SCROLL RECYCLER_VIEW
	//
	//==============================================================================================
	@Override
	public void onLoadDirection(boolean showTitle, float offset) {
		// Each direction starts its animation only when the bar is not already in the target
		// state, so repeated events in one direction do nothing.
		if (isAnimating) {
			return;
		}
		if (toolBottom != null) {
			if (showTitle) {
				if (toolBottom.getVisibility() != View.VISIBLE) {
					toolBottom.startAnimation(mAnimationBottom2Top);
					toolBottom.setVisibility(View.VISIBLE);
				}
			} else {
				if (toolBottom.getVisibility() != View.INVISIBLE) {
					toolBottom.startAnimation(mAnimationTop2Bottom);
					toolBottom.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onScrollIdle(boolean idle) {
		mChanelListAdapter.getOnScrollIdle().notifyScrollChanged(idle);
	}

	//==============================================================================================
	//
	//			LOAD MORE DATA
	//
	//==============================================================================================

	@Override
	public void onLoadMore() {
		// More is requested only when no download runs and the last page was not empty; memory is
		// cleared before the next page is loaded.
		if (!isDownloading && lastItemNumberPageRequest != 0) {
			VizoPicApplication.clearMemory();
			pageNumber += 1;
			fetchChannels(mCountry);
		}

	}

	/**
	 * RECEIVER SERVICE DOWNLOAD CHANNEL
	 *
	 * @param resultCode - status download
	 * @param resultData - data download
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
			case VizoDownloadService.STATUS_RUNNING: {
				// A null entry is the loading row; InitChannel or the error case removes it again.
				mChannelItems.add(null);
				mChanelListAdapter.notifyItemInserted(mChannelItems.size() - 1);
				isDownloading = true;
				mSwipeRefreshLayout.setEnabled(false);
				break;
			}
			case VizoDownloadService.STATUS_FINISHED: {
				Channel channel = resultData.getParcelable("CHANNEL");
				if (channel != null) {
					// The sort value is kept for the next request before the items are built off
					// the UI thread.
					mLastSortValue = channel.getLastSortValue();
					new InitChannel().execute(channel);
				}
				break;
			}
			case VizoDownloadService.STATUS_ERROR: {
				mSwipeRefreshLayout.setEnabled(true);
				if (isRefreshed) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				// On failure the trailing loading row is removed; a list a trending toggle has
				// emptied has none. The error view is shown only when nothing else is left to
				// display.
				int index = mChannelItems.size() - 1;
				if (index >= 0) {
					mChannelItems.remove(index);
					mChanelListAdapter.notifyItemRemoved(index);
				}
				if (mChannelItems.size() == 0) {
					showNetworkError();
				}
				isDownloading = false;
				mColumnListView.setLoaded();
				break;
			}
		}
	}

	//==============================================================================================
	//
	//			LOAD CACHE ITEM
	//
	//==============================================================================================

	/**
	 * load cache item on receiver intent
	 */
	private void loadCacheItems() {
		// Each item gets a random background colour with alpha 150 of 255; the intent's list is
		// cleared once its items are wrapped as THUMBNAIL downloads.
		Random rnd = new Random();
		List<ChannelItem> channelItems = getIntent()
				.getParcelableArrayListExtra(CHANNEL_ITEMS);
		if (channelItems != null) {
			for (ChannelItem item : channelItems) {
				item
						.setBackGroundColor(Color.argb(150, rnd.nextInt(256), rnd.nextInt(256),
								rnd.nextInt(256)));
				mChannelItems.add(new DownloadChannelItem(item, DownloadChannelItem.DownloadType.THUMBNAIL));
				mChanelListAdapter.notifyDataSetChanged();
			}
			channelItems.clear();
		}
	}

	//==============================================================================================
	//
	//		CHECK CONNECT OR DISCONNECT NETWORK
	//
	//==============================================================================================

	@Override
	public void onConnected() {
		super.onConnected();
		// A returning connection clears isDownloading so a new request can start. With items
		// listed only the no-network banner is hidden; with an empty list a refresh starts if the
		// error view was ever inflated.
		isDownloading = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mChannelItems.size() > 0) {
					//hiden notify network error
					mLayoutNoNetworkConnection.setVisibility(View.GONE);
				} else {
					if (mViewErrorNetwork != null) {
						onRefresh();
					}
				}
			}
		});
	}

	@Override
	public void onDisconnected() {
		super.onDisconnected();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mChannelItems.size() > 0) {
					// when list item > 0 is show notify network error
					mLayoutNoNetworkConnection.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//==============================================================================================
	//
	//			NETWORK ERROR ( RETRY DOWNLOAD CHANNEL LIST )
	//
	//==============================================================================================

	private void showNetworkError() {
		// The ViewStub is inflated on the first failure only; later calls reuse that view, show it
		// again and hide the list. Retry restarts the listing through onRefresh.
		if (mViewErrorNetwork == null) {
			mViewErrorNetwork = ((ViewStub) findViewById(R.id.inflated_error_network)).inflate();
			mViewErrorNetwork.bringToFront();
		}
		// A page that arrived since the last failure hid it.
		mViewErrorNetwork.setVisibility(View.VISIBLE);
		mColumnListView.setVisibility(View.GONE);
		Button retry = mViewErrorNetwork.findViewById(R.id.button_retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}

	//==============================================================================================
	//
	//			DOWNLOAD CHANNEL
	//
	//==============================================================================================

	/**
	 * start service download items
	 */
	private void fetchChannels(Country country) {
		// A new receiver is made for each request so its results reach onReceiveResult. pageNumber
		// is not sent; the service pages by LAST_ID and LAST_SORT_VALUE. A null country is sent as
		// an empty COUNTRY name.
		mDownloadResultReceiver = new VizoResultReceiver(new Handler());
		mDownloadResultReceiver.setReceiver(this);
		Intent intent =
				new Intent(Intent.ACTION_SYNC, null, this, VizoDownloadService.class);
		intent.putExtra("receiver", mDownloadResultReceiver);
		intent.putExtra("LAST_ID", lastId);
		intent.putExtra("SORT", mTrending);
		intent.putExtra("LAST_SORT_VALUE", mLastSortValue);
		if (country == null) {
			intent.putExtra("COUNTRY", "");
		} else {
			intent.putExtra("COUNTRY", country.getName());
		}

		startService(intent);
	}

	/**
	 * build the list items of a received channel and add them to the list
	 */
	class InitChannel extends AsyncTask<Channel, Void, List<DownloadChannelItem>> {

		@Override
		protected void onPreExecute() {
			// A page arriving after a failure hides the error view and shows the list again.
			if (mViewErrorNetwork != null) {
				mViewErrorNetwork.setVisibility(View.GONE);
			}
			mColumnListView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<DownloadChannelItem> doInBackground(Channel... params) {
			Channel channel = params[0];
			Random rnd = new Random();
			// A missing or empty channel gives null, which onPostExecute treats as the end of the
			// listing.
			if (channel == null || channel.getItems().isEmpty()) {
				return null;
			}
			final List<DownloadChannelItem> channelItems = new ArrayList<>();
			for (ChannelItem item : channel.getItems()) {
				item
						.setBackGroundColor(Color.argb(150, rnd.nextInt(256), rnd.nextInt(256),
								rnd.nextInt(256)));
				DownloadChannelItem vizoDownloadItem =
						new DownloadChannelItem(item, DownloadChannelItem.DownloadType.THUMBNAIL);
				channelItems.add(vizoDownloadItem);
			}
			return channelItems;
		}

		@Override
		protected void onPostExecute(List<DownloadChannelItem> channelItems) {
			try {
				// The loading row is the last entry, at size - 1, or index 0 when one entry is
				// left; both branches remove the entry at that index.
				int index =
						(mChannelItems.size() == 0) ? 0 : (mChannelItems.size() - 1);

				if (pageNumber == 1 && index == 0) {
					// first download
					mChannelItems.remove(0);
					mChanelListAdapter.notifyItemRemoved(0);
				} else {
					// remove downloading
					mChannelItems.remove(index);
					mChanelListAdapter.notifyItemRemoved(index);
				}

				if (channelItems == null) {
					// An empty page sets lastItemNumberPageRequest to 0, which stops load-more;
					// the empty-content layout fades in only if nothing else is listed.
					lastItemNumberPageRequest = 0;
					if (mChannelItems.size() == 0) {
						// empty page
						mLayoutContentEmpty.startAnimation(mAnimFadeOut);
						mLayoutContentEmpty.setVisibility(View.VISIBLE);
					} else {
						mLayoutContentEmpty.setVisibility(View.GONE);
					}
				} else {
					mLayoutContentEmpty.setVisibility(View.GONE);
					// A refresh replaces the old items with the new page here, after the loading
					// row is gone.
					if (isRefreshed) {
						mChannelItems.clear();
					}
					mChannelItems.addAll(channelItems);
					lastItemNumberPageRequest = channelItems.size();
				}

				int currentSize = mChannelItems.size();
				// Worked example: 10 items were shown and a page of 10 arrives, so currentSize is
				// 20, previousSize is 10 and only rows 10 to 19 are announced as inserted. When the
				// list was empty before the page (first load or a refresh that cleared it),
				// previousSize is 0 and the whole set is redrawn instead.
				int previousSize = currentSize - lastItemNumberPageRequest;

				if (previousSize > 0) {
					mChanelListAdapter.notifyItemRangeInserted(previousSize, lastItemNumberPageRequest);
				}
				if (previousSize == 0) {
					mChanelListAdapter.notifyDataSetChanged();
				}
				isDownloading = false;
				isRefreshed = false;
				mSwipeRefreshLayout.setRefreshing(false);
				mSwipeRefreshLayout.setEnabled(true);
				mColumnListView.setLoaded();
				// The id of the new last item is sent as LAST_ID with the next page request.
				if (currentSize > 0) {
					lastId = (int) mChannelItems.get(currentSize - 1).getChannelItem().getId();
				}
				VizoPicApplication.clearMemory();
			} catch (Exception e) {
				Log.e(">>>", e.getMessage(), e);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Adapter downloads, the sensor loop and the network receiver stop here; onResume restarts
		// the sensor loop and the receiver.
		mChanelListAdapter.stopDownloadAllItem();
		stopSensor();
		VizoPicApplication.clearMemory();
		unregisterReceiverNetworkStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startSensor();
		registerNetworkReceiver();
	}

	@Override
	protected void onDestroy() {
		// Cached data is dropped when the activity is destroyed.
		VizoCacheManager.getInstance().removeAll();
		super.onDestroy();
	}

	@Override
	public void onHomeClicked() {
		// If trending was checked, unchecking it fires the checkbox listener, which resets paging
		// and requests the list with SORT 0.
		mCheckboxTrending.setChecked(false);
		VizoCacheManager.getInstance().removeAll();
	}

	@Override
	public void onCameraClick() {
		toolBottom.openCameraActivity(this);
	}

	@Override
	public void onMyGalleryClick() {

		toolBottom.openMyGalleryActivity(this);
	}

	@Override
	public void onUploadSuccess(MessageServer message, APIService.TypeAPI typeAPI) {
		super.onUploadSuccess(message, typeAPI);
		if (typeAPI == APIService.TypeAPI.LIST_COUNTRIES) {
			// Asked after the countries came: sent beside them, it would take their place in the
			// replay after a login.
			mAPIService.getVersionApp();
			if (message != null) {
				// The country data arrives as Gson maps; ConvertData turns them into Country rows
				// off the UI thread.
				List<LinkedTreeMap> data = (List<LinkedTreeMap>) message.getData();
				new ConvertData().execute(data);
			}
		}
	}

	@Override
	public void onUploadFailure(APIService.Error error) {
		super.onUploadFailure(error);
	}

	/**
	 * Replaces the stored countries: a null or empty list returns false before touching the
	 * database; otherwise every stored country is deleted, then each map becomes a JSON tree and a
	 * Country whose local name is set to its name before it is inserted, 100 ms apart. Any
	 * exception returns false.
	 */
	class ConvertData extends AsyncTask<List<LinkedTreeMap>, Void, Boolean> {

		@Override
		protected Boolean doInBackground(List<LinkedTreeMap>... params) {
			try {
				List<LinkedTreeMap> datas = params[0];
				if (datas == null) {
					return false;
				}
				if (datas.size() == 0) {
					return false;
				}
				List<Country> countries = mDbManager.getCountries();
				for (Country country : countries) {
					mDbManager.deleteCountry(country);
				}
				countries.clear();
				Gson gson = new Gson();
				for (LinkedTreeMap data : datas) {
					JsonElement jsonElement = gson.toJsonTree(data);
					JsonObject jsonObject = jsonElement.getAsJsonObject();
					Country country = gson.fromJson(jsonObject, Country.class);
					if (country != null) {
						country.setLocalName(country.getName());
						Thread.sleep(100);
						mDbManager.insertCountry(country);
					}
				}
			} catch (Exception ex) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
		}
	}

	/**
	 * Goes back to the unfiltered listing: mCountry becomes null so COUNTRY is sent empty, and
	 * isRefreshed lets the new first page replace the current items when it arrives.
	 */
	private void homePage() {
		if (!isDownloading) {
			isRefreshed = true;
			pageNumber = 1;
			lastId = 0;
			mLastSortValue = 0;
			mCountry = null;
			fetchChannels(mCountry);
		}
	}

	/**
	 * Switches to one country's listing; the list is emptied at once, so the first page is
	 * appended rather than replacing anything.
	 */
	private void countryPage(Country country) {
		if (!isDownloading) {
			pageNumber = 1;
			lastId = 0;
			mLastSortValue = 0;
			mCountry = country;
			mChannelItems.clear();
			mChanelListAdapter.notifyDataSetChanged();
			fetchChannels(mCountry);
		}
	}

	/**
	 * Clear cache
	 * - calc level up and level down
	 * - and clear on specified position
	 */
	private static class Cache implements RecyclerView.RecyclerListener {

		/**
		 * levelUp and levelDown count blocks of 10 rows passed while scrolling down and up;
		 * neither goes below 0.
		 */
		private int levelDown;
		private int levelUp;
		/**
		 * Adapter position of the last recycled row, used to tell scroll direction.
		 */
		private int previousPosition;
		private VizoChanelListAdapter mChanelListAdapter;

		private Cache(VizoChanelListAdapter adapter) {
			this.mChanelListAdapter = adapter;
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			// Position 0 and NO_POSITION (-1) are skipped; other rows have their download paused
			// before the cache is cleared.
			int position = holder.getAdapterPosition();
			if (position > 0) {
				mChanelListAdapter.pauseDownload(holder);
				clearCache(position);
			}
		}

		private void clearCache(int newPosition) {
			// Direction comes from the previous recycled position, and work is done only at
			// multiples of 10. Example: previousPosition 0, row 10 recycled means down, so levelUp
			// becomes 1, clearTop(1) runs and levelDown stays 0; row 10 recycled after row 25
			// means up, so levelUp drops to 0 and clearBottom(1) runs.
			if (previousPosition == newPosition) {
				return;
			}
			int column = (newPosition % 10);
			if (newPosition - previousPosition > 0) { // DOWN
				if (column == 0) {
					levelUp += 1;
					mChanelListAdapter.clearTop(levelUp);
					levelDown -= 1;
					levelDown = levelDown < 0 ? 0 : levelDown;
				}
			} else { // UP
				if (column == 0) {
					levelUp -= 1;
					levelUp = levelUp < 0 ? 0 : levelUp;
					levelDown += 1;
					mChanelListAdapter.clearBottom(levelDown);
				}
			}
			previousPosition = newPosition;
		}

		/**
		 * Returns all three counters to 0.
		 */
		void resetCache() {
			previousPosition = 0;
			levelUp = 0;
			levelDown = 0;
		}

	}

}
