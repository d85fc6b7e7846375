/*
 * Shows one channel item in a network player, downloads its content when a connection exists, and
 * offers sharing of it. onCreate reads the parcelable ChannelItem from the intent, and initView
 * wires the views, the player's loading listener, the view-count update and the first download or
 * the network error screen. Connectivity callbacks from the base class show or hide the no-network
 * layout and restart or pause the player. onShare picks one of three paths by share type: build a
 * video, render and upload a Pinterest thumbnail, or open ChooseThumbnailActivity. Upload results
 * come back through onUploadSuccess, which shares the returned URL through the share view's
 * current type.
 */
package co.jp.welromex.vizopic.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.net.api.APIService;
import co.jp.welromex.vizopic.net.entry.MessageServer;
import co.jp.welromex.vizopic.net.service.VizoNetworkReceiver;
import co.jp.welromex.vizopic.net.util.CreateVideo;
import co.jp.welromex.vizopic.net.util.VideoConfig;
import co.jp.welromex.vizopic.player.LocationContent;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.view.PlayerViewEditor;
import co.jp.welromex.vizopic.player.view.VizoPlayerViewNetWork;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.view.VizoShareView;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;
import co.jp.welromex.vizopic.view.thumbnail.interfaces.OnThumbnailListener;
import co.jp.welromex.vizopic.view.thumbnail.view.VizoThumbnailBaseView;
import co.jp.welromex.vizopic.view.thumbnail.view.thumb.VizoThumbnail1Column;

import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

/**
 * The activity is its own click, player, touch and share listener; initView registers it on the
 * back, share and location buttons, the share view and the player view.
 */
public class VizoChanelViewDetailActivity extends BaseActivity implements View.OnClickListener, PlayerViewEditor.OnPlayerListener, VizoPlayerViewNetWork.OnEventTouchListener, VizoShareView.OnShareListener {
    /**
     * Key for the parcelable ChannelItem extra; onCreate calls getOrientation on the result, so
     * starting this activity without it throws a NullPointerException there.
     */
    public static final String CHANNEL_ITEM = "channel_item";
    /**
     * Passed as the request code to ChooseThumbnailActivity, but onActivityResult compares the
     * result code with it, so the chooser must finish with result code 3 for an upload to start.
     */
    private static final int SELECT_THUMBNAIL = 3;
    private ChannelItem mChannelItem;
    private FrameLayout mRootView;
    private VizoPlayerViewNetWork mPlayerView;
    private FrameLayout mLoadingLayout;
    private ProgressWheel mPlayerViewProgress;
    private LinearLayout mParentThumbnailView;
    private LinearLayout mLayoutNoNetworkConnection;
    private RelativeLayout mLayoutTools;
    private VizoShareView mVizoShareView;
    private ImageView btnBack;
    private ImageView mBtnShare;
    private ImageView mLocation;
    private LocationContent mLocationContent;
    private TextView mTextViewnumber, mTextDescription;
    /**
     * True between the player's onStart and onFinish callbacks; while set, the location and share
     * buttons only show the wait message.
     */
    private boolean isLoading = false;
    /**
     * Set by onActionMove and cleared on up or cancel, so the tools layout comes back on touch-up
     * only after a drag, not after a plain tap.
     */
    private boolean mHasMoving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vizo_chanel_view_detail);
        setLightStatusBar();
        mChannelItem = getIntent().getParcelableExtra(CHANNEL_ITEM);
        mRootView = findViewById(R.id.layout_root_view);
        initView();
        // Orientation 1 forces landscape; any other value keeps the manifest default. onReady
        // applies the same rule again.
        if (mChannelItem.getOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onUploadFailure(APIService.Error errorEvent) {
        super.onUploadFailure(errorEvent);
        hideProgressBar();
        // An unknown host is reported as having no network; every other error gets the generic
        // failure message.
        if (errorEvent == APIService.Error.UNKNOWN_HOST) {
            Toast.makeText(this, getString(R.string.popup_upload_message_no_network), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.popup_upload_message_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUploadProcess(float progress) {
        super.onUploadProcess(progress);
    }

    @Override
    public void onUploadSuccess(MessageServer message, APIService.TypeAPI typeAPI) {
        super.onUploadSuccess(message, typeAPI);
        hideProgressBar();
        // Only a successful ADD_THUMBNAIL response leads to sharing; the URL goes to whichever
        // channel the share view currently has selected, and Pinterest also gets the thumbnail
        // URL.
        if (message != null && message.isSuccess()) {
            if (typeAPI == APIService.TypeAPI.ADD_THUMBNAIL) {
                String url = message.getUrl();
                String urlThumbnail = message.getUrlThumbnail();
                if (mVizoShareView.getCurrentSharetype() == VizoShareView.ShareType.FACEBOOK) {
                    mVizoShareView.shareFacebook(url);
                } else if (mVizoShareView.getCurrentSharetype() == VizoShareView.ShareType.PINTEREST) {
                    mVizoShareView.sharePinterest(url, urlThumbnail);
                } else if (mVizoShareView.getCurrentSharetype() == VizoShareView.ShareType.LINE) {
                    mVizoShareView.shareLine(url);
                } else if (mVizoShareView.getCurrentSharetype() == VizoShareView.ShareType.TWITTER) {
                    mVizoShareView.shareTwitter(url);
                }
            }
        }
    }

    @Override
    public void onUploadCanceled() {
        super.onUploadCanceled();
        hideProgressBar();
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // Content already cached keeps playing, so a reconnect does not start a new download.
        if (mPlayerView.hasCache()) return;
        // The layout change and the download start are run through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the full error screen is showing, its retry button starts the download, so
                // a reconnect leaves it alone.
                if (mViewErrorNetwork != null && mViewErrorNetwork.getVisibility() == View.VISIBLE) {
                    return;
                }
                mLayoutNoNetworkConnection.setVisibility(View.GONE);
                mPlayerView.startDownload();
            }
        });
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        // Cached content plays without the network, and onConnected leaves it as it is.
        if (mPlayerView.hasCache()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewErrorNetwork != null && mViewErrorNetwork.getVisibility() == View.VISIBLE) {
                    return;
                }
                mLayoutNoNetworkConnection.setVisibility(View.VISIBLE);
                mPlayerView.pausePlayer();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onStop, so connectivity callbacks arrive only
        // between resume and stop.
        registerNetworkReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiverNetworkStatus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies toggleHideyBar each time focus returns, except over the error screen.
        if (hasFocus) {
            if (mViewErrorNetwork != null && mViewErrorNetwork.getVisibility() == View.VISIBLE) {
                return;
            }
            toggleHideyBar();
        }

    }

    @Override
    public void onShare(VizoShareView.ShareType type) {
        // Instagram and YouTube take a video file, so one is built from the channel's downloaded
        // images before sharing.
        if (type == VizoShareView.ShareType.INSTAGRAM || type == VizoShareView.ShareType.YOUTUBE) {
            //Create video to share.
            VideoConfig configs = new VideoConfig();
            configs.setCount(mChannelItem.getImagesNumber());
            configs.setOrientation(mChannelItem.getOrientation());
            configs.setOutVideoFilePath(mStorageManager.getVideoFolder().getAbsolutePath());
            File folder = mStorageManager.getNetFolder();
            // Source images are read from the net folder's subfolder named by the channel code,
            // inside its "org" directory; the image count and orientation come from the channel
            // item.
            File folderOrigin = new File(folder.getPath() + File.separator + mChannelItem.getCode(), "org");
            configs.setImageSource(folderOrigin);
            CreateVideo createVideo = new CreateVideo(this, configs);
            createVideo.setOnCreateVideoListener(new CreateVideo.OnCreateVideoListener() {
                @Override
                public void onCreateVideoCompleted(File videoFile) {
                    // The callback checks the share view's current type at completion time, not
                    // the type this method was called with.
                    if (mVizoShareView.getCurrentSharetype() == VizoShareView.ShareType.INSTAGRAM) {
                        mVizoShareView.shareInstagram(videoFile);
                    } else if (mVizoShareView.getCurrentSharetype() == VizoShareView.ShareType.YOUTUBE) {
                        mVizoShareView.shareYoutube(videoFile, "Share from Vizo360", "#vizo360");
                    }
                }
            });
            createVideo.execute();
        } else if (type == VizoShareView.ShareType.PINTEREST) {
            // The spinner stays up until onUploadSuccess, onUploadFailure or onUploadCanceled
            // hides it.
            showProgressBar(getString(R.string.popup_upload_prepare), ProgressDialog.STYLE_SPINNER);
            VizoThumbnailItem thumbnailItem = new VizoThumbnailItem();
            File fileImage = new File(mPlayerView.getOriginalFolder(), "thumb_pinterest.jpg");
            thumbnailItem.setFile(fileImage);
            thumbnailItem.setName("thumb_pinterest.jpg");
            thumbnailItem.setCode("v1");
            VizoThumbnailBaseView thumbnailBase = new VizoThumbnailBaseView(this);
            thumbnailBase.setUp();
            Size thumbnailSize;
            // Orientation 0 gives a 960x540 landscape thumbnail; any other value gives 540x960
            // portrait.
            if (mChannelItem.getOrientation() == 0) {
                thumbnailSize = new Size(960, 540);
            } else {
                thumbnailSize = new Size(540, 960);
            }
            thumbnailBase.setSize(thumbnailSize);
            // The thumbnail view is rendered inside mParentThumbnailView; the listener empties
            // that parent once the upload request is sent.
            thumbnailBase.attachedToParent(mParentThumbnailView);
            thumbnailBase.setOnThumbnailListener(new OnThumbnailListener() {
                @Override
                public void onThumb(VizoThumbnailItem thumbnailItem) {
                    // Uploads the rendered file with code "v1", the channel id as text, the share
                    // type name and the player's current image index.
                    mAPIService.createThumbnail(thumbnailItem.getFile(), thumbnailItem.getCode(), String.valueOf(mChannelItem.getId()), mVizoShareView.getCurrentSharetype().getName(), mPlayerView.getCurrentImageIndex());
                    mParentThumbnailView.removeAllViews();
                }
            });
            thumbnailBase.setThumbnailItem(thumbnailItem);
            //Set thumnail view for column
            VizoThumbnail1Column column = new VizoThumbnail1Column(this, new VizoItem(mPlayerView.getCurrentImage().getAbsolutePath()), thumbnailSize);
            column.setUp();
            thumbnailBase.setContentView(column.getView());
            //Take a thumbnail
            thumbnailBase.createThumbnail();
        } else {
            // Every other share type lets the user pick a thumbnail in ChooseThumbnailActivity;
            // the result returns in onActivityResult.
            chooseThumbnail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SELECT_THUMBNAIL) {
            showProgressBar(getString(R.string.popup_upload_prepare), ProgressDialog.STYLE_SPINNER);
            // The chosen thumbnail is read back from mPReferences rather than from the result
            // intent, then uploaded the same way as the Pinterest path.
            VizoThumbnailItem thumbnailItem = mPReferences.getThumbnailItem();
            mAPIService.createThumbnail(thumbnailItem.getFile(), thumbnailItem.getCode(), String.valueOf(mChannelItem.getId()), mVizoShareView.getCurrentSharetype().getName(), mPlayerView.getCurrentImageIndex());
        }
    }

    private void initToolButtonPlayer() {
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    /**
     * The loading listener is set and initPlayer called before the network check at the end, so
     * the first startDownload already reports through onStart and onFinish.
     */
    private void initView() {
        initToolButtonPlayer();
        mParentThumbnailView = findViewById(R.id.view_parent_thumbnail);
        mLayoutTools = findViewById(R.id.layout_tools);
        mTextDescription = findViewById(R.id.text_description);
        mVizoShareView = findViewById(R.id.vizo_share_view);
        mVizoShareView.setOnShareListener(this);
        mVizoShareView.init(this);
        mVizoShareView.hideShareButton(VizoShareView.ShareType.VIZO_CHANNLEL);
        mBtnShare = findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(this);
        mLocation = findViewById(R.id.icon_location_share_byuser);
        mLocation.setOnClickListener(this);
        mTextViewnumber = findViewById(R.id.text_view_number);
        mPlayerView = findViewById(R.id.player_view_network);
        mPlayerView.setOnEventTouchListener(this);
        mPlayerView.setShuttle(mRootView);

        //Work with progress bar
        mLoadingLayout = findViewById(R.id.layout_loading);
        mPlayerViewProgress = findViewById(R.id.progress_downloading);
        mPlayerView.setProgressBar(mPlayerViewProgress);
        mPlayerView.setOnPlayerLoadingContentListener(new VizoPlayerViewNetWork.OnPlayerLoadingContentListener() {
            @Override
            public void onStart() {
                // Marks loading, shows the player and loading overlay, and hides the error screen,
                // so a successful retry from that screen clears it.
                isLoading = true;
                toggleHideyBar();
                mPlayerView.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                if (mViewErrorNetwork != null) {
                    mViewErrorNetwork.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;
                // The progress wheel's count is reset so the next download starts from zero.
                mPlayerViewProgress.resetCount();
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
        mPlayerView.initPlayer(mChannelItem, mStorageManager);

        if (mChannelItem != null) {
            //Update view counter
            mTextViewnumber.setText("" + (mChannelItem.getNumberViews() + 1));
            mTextDescription.setText(mChannelItem.getDescription());
            PlayerInfo info = mChannelItem.getInfo();
            if (info != null) {
                mLocationContent = info.getLocationContent();
            }
            // The location button is enabled only when the item's PlayerInfo carries location
            // content; otherwise it shows the off icon.
            if (mLocationContent != null) {
                mLocation.setEnabled(true);
                mLocation.setImageResource(R.drawable.icon_location_white);
            } else {
                mLocation.setEnabled(false);
                mLocation.setImageResource(R.drawable.icon_location_off);
            }
            mAPIService.updateViewCountToServer((int) mChannelItem.getId());
        }

        mLayoutNoNetworkConnection = findViewById(R.id.layout_no_net_work_connection);
        // First load: connected starts the download at once, otherwise the error screen replaces
        // the player.
        if (VizoNetworkReceiver.checkConnection(this)) {
            toggleHideyBar();
            mLayoutNoNetworkConnection.setVisibility(View.GONE);
            mPlayerView.startDownload();
        } else {
            showErrorNetwork();
        }
    }

    public void chooseThumbnail() {
        Intent i = new Intent(VizoChanelViewDetailActivity.this, ChooseThumbnailActivity.class);
        i.putExtra("APP_SHARE_INTENT", mVizoShareView.getCurrentIntent());
        // The chooser always starts at image 0, not at the player's current image.
        i.putExtra("CURRENT_IMAGE", 0);
        i.putExtra("CHANNEL", mChannelItem);
        startActivityForResult(i, SELECT_THUMBNAIL);
    }

    private View mViewErrorNetwork;

    private void showErrorNetwork() {
        // The stub can inflate only once, so the inflated view is kept and reused on later calls.
        if (mViewErrorNetwork == null) {
            ViewStub viewStub = findViewById(R.id.inflated_error_network);
            mViewErrorNetwork = viewStub.inflate();
        }
        mPlayerView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mViewErrorNetwork.bringToFront();
        findViewById(R.id.btn_back_virtual).setVisibility(View.VISIBLE);
        Button mButtonRetry = mViewErrorNetwork.findViewById(R.id.button_retry);
        // The retry listener is set again on each call; it starts a download only when connected,
        // and the player's onStart then hides this screen.
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VizoNetworkReceiver.checkConnection(VizoChanelViewDetailActivity.this)) {
                    mPlayerView.startDownload();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view with the stored button references.
        if (v == btnBack) {
            onBackPressed();
        } else if (v == mLocation) {
            if (isLoading) {
                showMessageWaiting();
            } else if (mLocationContent != null) {
                Utils.openGoogleMap(this, mLocationContent);
            }
        } else if (v == mBtnShare) {
            if (isLoading) {
                showMessageWaiting();
            } else {
                // Opening the share view is skipped if it is already showing.
                if (!mVizoShareView.isShow()) {
                    mVizoShareView.show(View.VISIBLE);
                    mVizoShareView.bringToFront();
                }
            }
        }
    }

    private void showMessageWaiting() {
        // The message text is wrapped in a white font tag and parsed with Html.fromHtml so it
        // shows white in the snackbar.
        Snackbar
                .make(mRootView, Html.fromHtml("<font color=\"" + "#ffffff" + "\">" + getString(R.string.message_wait_load_content) + "</font>"), Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void onReady(PlayerInfo playerInfo) {
        // Repeats the landscape rule from onCreate once the player reports ready.
        if (mChannelItem.getOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped before the application's memory is cleared.
        mPlayerView.stopPlayer();
        VizoPicApplication.clearMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        VizoPicApplication.clearMemory();
    }

    @Override
    public void onActionDown() {
    }

    @Override
    public void onActionMove() {
        // Hides the tools while the user drags the player.
        mLayoutTools.setVisibility(View.GONE);
        mHasMoving = true;
    }

    @Override
    public void onActionUp() {
        // An open share view is shown again at the end of a touch.
        if (mVizoShareView.isShow()) {
            mVizoShareView.show(View.VISIBLE);
        }
        if (mHasMoving) {
            mLayoutTools.setVisibility(View.VISIBLE);
        }
        mHasMoving = false;
    }

    @Override
    public void onActionCancel() {
        mHasMoving = false;
    }

    public void preventEvent(View v) {
    }

    /**
     * Posted by showToolBar; it reads mControllerVisibility when it runs, not when it was posted.
     */
    private Runnable mToolController = new Runnable() {
        @Override
        public void run() {
            // View.VISIBLE fades in. Any other visibility fades out before
            // it is applied.
            if (mControllerVisibility == View.VISIBLE) {
                mLayoutTools.startAnimation(mAnimFadeIn);
            } else {
                mLayoutTools.startAnimation(mAnimFadeOut);
            }
            // The visibility is set right after the animation starts, so a fade-out runs on a view
            // already marked hidden.
            mLayoutTools.setVisibility(mControllerVisibility);
        }
    };

    /**
     * Starts visible, matching the fade-in branch.
     */
    private int mControllerVisibility = View.VISIBLE;

    private void showToolBar(int visibility) {
        mControllerVisibility = visibility;
        // Runs after 300 ms; two calls within that window post two runs that both use the later
        // value, e.g. GONE then VISIBLE gives two fade-ins.
        mRootView.postDelayed(mToolController, 300);
    }
}
