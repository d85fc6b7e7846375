/*
 * Shows one saved image folder in a player, lets the user preview and save a color effect or
 * slider adjustments, and drives sharing, location tagging and deletion for that folder. The
 * gallery item in the launching intent selects the folder, and DBManager supplies the folder and
 * its saved effect, which feed PlayerViewEditor. Effect taps replace mEffects and re-render it.
 * The player's callbacks supply mPlayerInfo (onReady) and re-enable saving after a render
 * (onCompleted). Sharing runs from the share view through thumbnail creation, showPopupUpload and
 * showMessage into messages for the upload service. The service's status codes come back through
 * onReceiveResult, which drives the progress and upload views.
 */
package co.jp.welromex.vizopic.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.entry.GalleryItem;
import co.jp.welromex.vizopic.filter.adapter.AdjustAdapter;
import co.jp.welromex.vizopic.filter.adapter.EffectsColorAdapter;
import co.jp.welromex.vizopic.filter.helper.VizoFilterType;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewOnClicklistener;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewTouchListener;
import co.jp.welromex.vizopic.filter.model.adjust.VizoFilterAdjuster;
import co.jp.welromex.vizopic.net.service.UploadManagerService;
import co.jp.welromex.vizopic.net.util.CreateVideo;
import co.jp.welromex.vizopic.net.util.VideoConfig;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.player.view.PlayerViewEditor;
import co.jp.welromex.vizopic.player.view.PlayerViewProgress;
import co.jp.welromex.vizopic.player.view.trim.PlayerTrimController;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.StorageManager;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.VizoViewAnimation;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.Adjust;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.database.entry.Thumbnail;
import co.jp.welromex.vizopic.util.database.entry.Upload;
import co.jp.welromex.vizopic.view.RecyclerViewMargin;
import co.jp.welromex.vizopic.view.VizoAdjustView;
import co.jp.welromex.vizopic.view.VizoApplyEffectConfirm;
import co.jp.welromex.vizopic.view.VizoBaseView;
import co.jp.welromex.vizopic.view.VizoCheckBox;
import co.jp.welromex.vizopic.view.VizoLocationView;
import co.jp.welromex.vizopic.view.VizoShareView;
import co.jp.welromex.vizopic.view.VizoShareView.ShareType;
import co.jp.welromex.vizopic.view.VizoUploadView;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;
import co.jp.welromex.vizopic.view.thumbnail.interfaces.OnThumbnailListener;
import co.jp.welromex.vizopic.view.thumbnail.view.VizoThumbnailBaseView;
import co.jp.welromex.vizopic.view.thumbnail.view.thumb.VizoThumbnail1Column;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class EditorViewActivity extends UploadBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, PlayerViewEditor.OnPlayerListener,
        VizoApplyEffectConfirm.OnButtonOnClickListener, SeekBar.OnSeekBarChangeListener,
        VizoLocationView.OnEventLocationListener, VizoUploadView.OnUploadViewOnButtonClickListener,
        PlayerViewEditor.OnPlayerEventListener {

    public final static String FROM_ACTIVITY = "FROM_ACTIVITY";
    /**
     * Result code, not a request code: onActivityResult matches it against resultCode to resume a
     * share after the thumbnail chooser returns.
     */
    public static final int SELECT_THUMBNAIL = 3;
    /**
     * Request code that addCaption passes when starting the caption screen.
     */
    public static final int REQUEST_ADD_CAPTION_FOR_SHARE_VIZO_CHANNEL = 5;
    /**
     * Result code that onActivityResult matches to continue a channel share with the caption
     * returned in the intent.
     */
    public static final int ADD_CAPTION_FOR_SHARE_VIZO_CHANNEL = 4;
    /**
     * Request code for the place picker; it is the only branch of onActivityResult keyed on
     * requestCode.
     */
    private final static int PLACE_PICKER_REQUEST = 2;
    private RadioGroup radioGroupToolbar;
    private PlayerViewEditor mPlayerViewEditor;
    private ViewFlipper viewFlipper;
    private ViewFlipper viewFlipperTool;
    private RecyclerView effectColorListView;
    private RecyclerView effectAdjustListView;
    private TextView mBtnCancel;
    private TextView mBtnsave;
    private EffectsColorAdapter effectsColorAdapter;
    private LinearLayout mLayoutEditToolBottom;
    private FrameLayout mLayoutEdit;
    private Animation mAnimationAlpha;
    private PlayerTrimController mPlayerTrimController;
    private LinearLayout mLayoutToolTop;
    private VizoApplyEffectConfirm vizoApplyEffectConfirm;

    /**
     * Effect currently shown in the player. It is loaded from the database for the folder,
     * replaced by setEffect on each new choice, and reloaded by stopApplyEffect on cancel.
     */
    private Effects mEffects;
    private ImageFolder mImageFolder;
    private VizoFilterAdjuster mFilterAdjuster;
    private Adjust mAdjust;
    private PlayerViewProgress progressBar;
    private TextView textTitle;
    private DBManager mDbManager;

    /**
     * Effect id of the current choice: -1 for the original image, otherwise the list position
     * chosen in setEffect.
     */
    private int currentEffectColor;
    /**
     * Effect id saved in the database when the screen opened; onBackPressed compares it with
     * currentEffectColor to decide whether to report an edit.
     */
    private int oldEffectColor;
    private AdjustAdapter adjustAdapter;
    private ImageView btnLocation;
    private ImageView btnUpload;
    private ImageView btnDelete;
    private ImageView btnCamera;
    private ImageView btnEffect;
    private ImageView btnBack;
    /**
     * Null until the player calls onReady; the share and video paths dereference it, so they
     * assume the player is ready.
     */
    private PlayerInfo mPlayerInfo;

    private TextView mTextProgressUpload;
    private ProgressWheel mProgressbarUpload;
    private LinearLayout mLayoutUploadProgress;
    private LinearLayout layoutProgress;
    private VizoAdjustView adjustView;
    private RelativeLayout mLayoutPlayerToolTop;
    private VizoShareView mVizoShareView;
    private LinearLayout mParentThumbnailView;
    /**
     * Place chosen in the place picker; showPopupUpload writes its text into the player info
     * before an upload.
     */
    private Place place;

    private GalleryItem mGalleryItem;
    private LinearLayout mLayoutEditToolTop;

    /**
     * Adjust type last tapped in the adjust list; the slider and the confirm bar's save use it.
     */
    private VizoFilterType mAdjustType;
    private FrameLayout mRootView;
    private VizoBaseView mLayoutUpload;
    private VizoUploadView mVizoUploadView;

    private VizoLocationView mLocationView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        toggleHideyBar();
        // Looked up before initView because the delayed player setup and the upload-busy snackbar
        // both need the root view.
        mRootView = findViewById(R.id.layout_root_edit);
        initView();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The motion sensor runs only while the activity is resumed; onPause stops it, so the two
        // calls stay paired.
        if (mPlayerViewEditor != null) {
            mPlayerViewEditor.startSensor();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerViewEditor != null) {
            mPlayerViewEditor.stopSensor();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Drops the player's temporary effect output and the adapter's effect thumbnails before
        // the activity is torn down.
        mPlayerViewEditor.removeEffectTemp();
        if (effectsColorAdapter != null) {
            effectsColorAdapter.deleteThumbnail();
        }
        super.onDestroy();
    }


    /**
     *{@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, system bars are hidden again after 300 ms, but only while the upload
        // overlay is not visible, because that overlay shows the status bar on purpose.
        if (hasFocus) {
            if (mLayoutUpload != null  && mLayoutUpload.getVisibility() != View.VISIBLE) {
                mLayoutUpload.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleHideyBar();
                    }
                }, 300);
            }
        }
    }

    /**
     * Init share view; for Pinterest, Instagram, YouTube and the channel a thumbnail is created before the upload popup
     */
    private void initSNSShare() {
        // Wires the share sheet. Pinterest, Instagram, YouTube and the channel first render a
        // thumbnail of the current frame, and showPopupUpload runs only when that render reports
        // back through onThumb. Every other share type goes straight to showPopupUpload.
        mVizoShareView = findViewById(R.id.vizo_share_view);
        mVizoShareView.init(this);
        mVizoShareView.setOnShareListener(new VizoShareView.OnShareListener() {
            @Override
            public void onShare(ShareType type) {
                if (type == ShareType.PINTEREST || type == ShareType.INSTAGRAM ||
                        type == ShareType.YOUTUBE || type == ShareType.VIZO_CHANNLEL) {
                    // Path of the image currently shown, built from the effect, the folder and the
                    // player's current image index, so the thumbnail matches what the user sees.
                    String fullPath = Utils.getFullPath(mEffects, mImageFolder, mPlayerViewEditor.getCurrentImageIndex());
                    File outputDirImage = Utils.getThumbnailFolder(mImageFolder);
                    // With no thumbnail folder, these four share types do nothing at all, not even
                    // the popup.
                    if (outputDirImage != null) {
                        VizoThumbnailBaseView view = new VizoThumbnailBaseView(EditorViewActivity.this);
                        view.setUp();
                        Size size;
                        // Thumbnail canvas follows the content orientation: 960x540 for landscape,
                        // 540x960 for portrait. This reads mPlayerInfo, which onReady sets.
                        if (mPlayerInfo.isLandscape()) {
                            size = new Size(960, 540);
                        } else {
                            size = new Size(540, 960);
                        }
                        view.setSize(size);
                        view.attachedToParent(mParentThumbnailView);
                        view.setOnThumbnailListener(new OnThumbnailListener() {
                            @Override
                            public void onThumb(VizoThumbnailItem thumbnailItem) {
                                // The upload popup waits until the thumbnail is written, so later
                                // steps can rely on the file existing.
                                showPopupUpload(type);
                            }
                        });
                        // Each share type writes its own file name and code. The code is later the
                        // key passed to findThumbnail, so it must stay stable per type.
                        VizoThumbnailItem thumbnaiItem = new VizoThumbnailItem();
                        if (type == ShareType.PINTEREST) {
                            thumbnaiItem.setFile(new File(outputDirImage, "thumb_pinterest.jpg"));
                            thumbnaiItem.setName("thumb_pinterest.jpg");
                            thumbnaiItem.setCode("v1");
                        } else if (type == ShareType.INSTAGRAM) {
                            thumbnaiItem.setFile(new File(outputDirImage, "thumb_instagram.jpg"));
                            thumbnaiItem.setName("thumb_instagram.jpg");
                            thumbnaiItem.setCode("instagram");
                        } else if (type == ShareType.YOUTUBE) {
                            thumbnaiItem.setFile(new File(outputDirImage, "thumb_youtube.jpg"));
                            thumbnaiItem.setName("thumb_youtube.jpg");
                            thumbnaiItem.setCode("youtube");
                        } else if (type == ShareType.VIZO_CHANNLEL) {
                            thumbnaiItem.setFile(new File(outputDirImage, "thumb_vizo_channel.jpg"));
                            thumbnaiItem.setName("thumb_vizo_channel.jpg");
                            thumbnaiItem.setCode("channel");
                        }
                        view.setThumbnailItem(thumbnaiItem);
                        VizoThumbnail1Column thumbView = new VizoThumbnail1Column(EditorViewActivity.this, new VizoItem(fullPath), size);
                        thumbView.setUp();
                        view.setContentView(thumbView.getView());
                        view.createThumbnail();
                        // Stored in preferences so showPopupUpload, onActivityResult and the
                        // caption branch can read the same item back through getThumbnailItem.
                        mPReferences.setThumbnailItem(thumbnaiItem);
                    }
                } else {
                    showPopupUpload(type);
                }
            }
        });
    }

    /**
     * Init buttons of player tool bar
     */
    private void initToolButtonPlayer() {
        // Every player tool button routes its taps to this activity's onClick, which tells them
        // apart by reference.
        btnLocation = findViewById(R.id.btn_location);
        btnLocation.setOnClickListener(this);

        btnEffect = findViewById(R.id.btn_effect);
        btnEffect.setOnClickListener(this);

        btnBack = findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        btnUpload = findViewById(R.id.btn_share);
        btnUpload.setOnClickListener(this);

        btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);

        btnCamera = findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);
    }

    /**
     * For load all View in this Class
     */
    private void initView() {
        // Builds the whole screen. The gallery item must be in the intent under "ITEM", and its
        // folder must exist in the database, because later steps dereference both. Player setup is
        // deferred 200 ms and the banner 500 ms after the views are inflated.
        mDbManager = new DBManager();

        initToolButtonPlayer();
        mLayoutEditToolBottom = findViewById(R.id.layout_edit_bottom);
        textTitle = findViewById(R.id.edit_title);
        mPlayerTrimController = findViewById(R.id.trim_controller);

        // One fade-in shared by showButton and the toolbar switches: 0 to full opacity over 500
        // ms, played once.
        mAnimationAlpha = new AlphaAnimation(0.0f, 1.0f);
        mAnimationAlpha.setDuration(500);
        mAnimationAlpha.setRepeatCount(0);

        mBtnCancel = findViewById(R.id.check_bock_full_screen);
        mBtnCancel.setOnClickListener(this);
        mLayoutToolTop = findViewById(R.id.layout_top);
        mLayoutPlayerToolTop = findViewById(R.id.layout_player_tool_top);
        mLayoutEditToolTop = findViewById(R.id.layout_edit_tool_top);
        mTextProgressUpload = findViewById(R.id.text_progress);
        mProgressbarUpload = findViewById(R.id.progressbar_upload);
        mLayoutUploadProgress = findViewById(R.id.layout_upload_progress);
        mLayoutEdit = findViewById(R.id.layout_tool_edit);
        layoutProgress = findViewById(R.id.layout_progress);
        layoutProgress.bringToFront();
        progressBar = findViewById(R.id.progress_left);
        progressBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // The gallery item's name finds the folder, and the folder's name finds its saved effect.
        // The two lookups must run in this order.
        mGalleryItem = getIntent().getParcelableExtra("ITEM");
        mImageFolder = mDbManager.getImageFolder(mGalleryItem.getName());
        mEffects = mDbManager.getCurrentEffect(mImageFolder.getName());
        // Snapshot of the saved effect id at open time, used by onBackPressed to detect a changed
        // effect.
        oldEffectColor = mEffects.getEffectId();
        mPlayerViewEditor = findViewById(R.id.player_view);
        mPlayerViewEditor.setOnPlayerEventListener(this);
        viewFlipper = findViewById(R.id.layout_flipview);
        viewFlipper.setOutAnimation(VizoViewAnimation.animationOutToLeft());
        viewFlipper.setInAnimation(VizoViewAnimation.animationInFromLeft());
        viewFlipperTool = findViewById(R.id.layout_view_flipper_tool);

        effectColorListView = findViewById(R.id.list_view_effect_color);
        // Tapping an effect other than the current one switches the tool area to the confirm bar
        // (child 1) and resets the render progress. It also disables both save controls, builds a
        // new Effects through setEffect and starts rendering; onCompleted re-enables saving when
        // the render finishes.
        effectColorListView.addOnItemTouchListener(new RecyclerViewTouchListener(this,
                effectColorListView, new RecyclerViewOnClicklistener() {
            @Override
            public void onClick(View view, int position) {
                // Compares the list position with the stored effect id. For the original, the id
                // is -1 while its position is 0, so tapping the first entry always re-renders it.
                if (currentEffectColor != position) {
                    vizoApplyEffectConfirm.setAdjustTitle(effectsColorAdapter.getEffectName(position));
                    vizoApplyEffectConfirm.setEnableBttonSave(false);
                    viewFlipperTool.setDisplayedChild(1);
                    progressBar.setProgress(0);
                    mBtnsave.setEnabled(false);
                    setEffect(position);
                    mPlayerViewEditor.applyEffect(mEffects, mFilterAdjuster);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        effectsColorAdapter = new EffectsColorAdapter(this, mImageFolder);

        effectColorListView.setAdapter(effectsColorAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectColorListView.setLayoutManager(mLayoutManager);

        radioGroupToolbar = findViewById(R.id.radio_group_toolbar);
        radioGroupToolbar.setOnCheckedChangeListener(this);
        // The listener is registered before the first tab is checked, so onCheckedChanged runs now
        // and sets up the first page; that is why it guards vizoApplyEffectConfirm, which is only
        // assigned further down.
        radioGroupToolbar.check(radioGroupToolbar.getChildAt(0).getId());

        mBtnsave = findViewById(R.id.button_save);
        // Saving stays disabled until the player reports a finished render through onCompleted.
        mBtnsave.setEnabled(false);
        mBtnsave.setOnClickListener(this);
        initEffectAdjust();

        vizoApplyEffectConfirm = findViewById(R.id.apply_confirm_view);
        vizoApplyEffectConfirm.setAutoHide(true);
        vizoApplyEffectConfirm.setOnButtonOnClickListener(this);
        mParentThumbnailView = findViewById(R.id.view_parent_thumbnail);
        showButton();
        initSNSShare();
        mLocationView = findViewById(R.id.location_view);
        mLocationView.setOnEventLocationListener(this);
        mLocationView.init();

        // Player wiring waits 200 ms after the views exist. It sets the progress bar and listener,
        // syncs currentEffectColor with the loaded effect, or creates the original effect through
        // setEffect(0) when none was loaded, and then starts the first render.
        mPlayerViewEditor.postDelayed(() -> {
            mPlayerViewEditor.setProgressBar(progressBar);
            mPlayerViewEditor.setOnPlayerListener(this);
            if (mEffects == null) {
                setEffect(0);
            } else {
                currentEffectColor = mEffects.getEffectId();
            }
            mPlayerViewEditor.setImageFolder(mImageFolder, mEffects);
            mPlayerViewEditor.setPlayerController(mPlayerTrimController);
            mPlayerViewEditor.setShuttle(mRootView);
            mPlayerViewEditor.applyEffect(mEffects, mFilterAdjuster);
        }, 200);

        mLayoutUpload = findViewById(R.id.layout_upload);
        // The upload view layout follows the folder's camera orientation; it is added to fill the
        // upload container.
        if (mImageFolder.getCameraInfo().isPortrait()) {
            mVizoUploadView = (VizoUploadView) LayoutInflater.from(this).inflate(R.layout.item_upload_ads, null);
        } else {
            mVizoUploadView = (VizoUploadView) LayoutInflater.from(this).inflate(R.layout.item_upload_ads_land, null);
        }
        mVizoUploadView.initView();
        mVizoUploadView.setOnButtonClickListener(this);
        mLayoutUpload.addView(mVizoUploadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        boolean fromNoti = getIntent().getBooleanExtra("from_notification", false);
        int status = getIntent().getIntExtra("upload_status", -1);
        boolean btnShare = mPReferences.getBoolean("key_click_share", false);
        // When opened from a finished-upload notification and share was not yet tapped, the
        // success state is shown at once. showUploadView disables the share button, so it is
        // enabled again afterwards, and this order matters.
        if (fromNoti && status == UploadManagerService.STATUS_FINISH && !btnShare) {
            mVizoUploadView.setStatus(VizoUploadView.Status.SUCCESS);
            showUploadView();
            mVizoUploadView.setShareButtonEndable(true);
        }
        mPlayerViewEditor.postDelayed(this::showBanner, 500);
    }

    /**
     * Resets any slider adjustments and re-renders mEffects as the current effect; stopApplyEffect
     * uses it after reloading the saved effect.
     */
    private void setOriginalImage() {
        if (mFilterAdjuster != null) {
            mFilterAdjuster.reset();
        }
        mEffects.setCurrent(true);
        mPlayerViewEditor.applyEffect(mEffects, mFilterAdjuster);
    }

    /**
     * This method for set the current Effect
     *
     * @param index is position of effect
     */
    private void setEffect(int index) {
        // Always builds a fresh Effects for the folder, so no earlier adjustment carries over.
        // Index 0 means the original image (id -1, code "original"); any other index n gives id n
        // and code "vizo360_effect_n", for example index 3 gives "vizo360_effect_3". Locale.US
        // keeps the digits ASCII whatever the device language.
        mEffects = new Effects();
        mEffects.setFolderId(mImageFolder.getName());
        String code;
        if (index == 0) {
            mEffects.setCurrent(true);
            mEffects.setEffectId(-1);
            code = "original";
        } else {
            mEffects.setEffectId(index);
            code = String.format(Locale.US, "vizo360_effect_%d", index);
        }

        mEffects.setEffectCode(code);
        currentEffectColor = mEffects.getEffectId();
    }

    /**
     * This method for init view effect adjust
     */
    private void initEffectAdjust() {
        // Tapping an adjust entry selects that type on the filter adjuster and seeds the slider
        // with the adjuster's stored percent for that type. It then titles and slides up the
        // slider panel. The adjuster is created in onCheckedChanged when the adjust tab is chosen.
        effectAdjustListView = findViewById(R.id.list_view_adjust);
        effectAdjustListView.addOnItemTouchListener(new RecyclerViewTouchListener(this,
                effectAdjustListView, new RecyclerViewOnClicklistener() {
            @Override
            public void onClick(View view, int position) {
                mAdjustType = adjustAdapter.getAdjustType(position);
                mFilterAdjuster.setAdjust(mAdjustType);
                adjustView.getAdjustSeekBar().setValue(mFilterAdjuster.getPercent(mAdjustType));
                adjustView.setAdjustTitle(adjustAdapter.getEffectName(position));
                // Animates only when the panel is hidden, so repeated taps just retarget the
                // slider without replaying the slide-in.
                if (adjustView.getVisibility() != View.VISIBLE) {
                    animationUpDown(adjustView, View.VISIBLE);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        adjustAdapter = new AdjustAdapter(this);
        effectAdjustListView.setAdapter(adjustAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectAdjustListView.setLayoutManager(mLayoutManager);
        // Spacing of 10 between items; the decoration also receives the item count.
        RecyclerViewMargin decoration = new RecyclerViewMargin(10, adjustAdapter.getItemCount());
        effectAdjustListView.addItemDecoration(decoration);
        adjustView = findViewById(R.id.layout_adjust_seekbar);
        adjustView.init();
        // Slider moves reach onProgressChanged and its release reaches onStopTrackingTouch, which
        // split live adjustment from re-rendering.
        adjustView.getAdjustSeekBar().setOnSeekBarChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPlayerEventChanged(MotionEvent motionEvent) {
        // While the share sheet is up, lifting a finger on the player calls show(View.VISIBLE) on
        // the share view again.
        if (mVizoShareView.isShow() &&
                motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            mVizoShareView.show(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each slider step updates only the adjuster's value; the player is re-rendered once, on
        // release.
        mFilterAdjuster.adjust(progress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, a new Adjust tagged with the current effect id is attached to mEffects, and
        // the player re-renders with the adjuster's values.
        mAdjust = new Adjust();
        mAdjust.setEffectId(mEffects.getEffectId());
        mEffects.setAdjust(mAdjust);
        mPlayerViewEditor.applyEffect(mEffects, mFilterAdjuster);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Three outcomes, checked in this order. A changed effect returns ACTION_EDIT with the
        // item and finishes, even when the upload overlay is showing. Otherwise a visible upload
        // overlay is just closed. Otherwise the result is RESULT_CANCELED. In both finishing cases
        // the channel activity is opened first if it is not already running.
        if (currentEffectColor != oldEffectColor) {
            Intent intent = new Intent();
            intent.putExtra("ITEM", mGalleryItem);
            setResult(VizoMyGalleryActivity.ACTION_EDIT, intent);
            if (!isActivityRunning(VizoChanelActivity.class)) {
                openActivity(VizoChanelActivity.class, null);
            }
            finish();
        } else if (mLayoutUpload.getVisibility() == View.VISIBLE){
            mLayoutUpload.setVisible(View.GONE, null);
            toggleHideyBar();
        } else {
            if (!isActivityRunning(VizoChanelActivity.class)) {
                openActivity(VizoChanelActivity.class, null);
            }
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Back is handled before the upload check, so it still works during an upload; every other
        // button is refused with a snackbar while the upload service reports progress.
        if (view == btnBack) {
            onBackPressed();
        } else {
            if (UploadManagerService.checkUpload() == UploadManagerService.STATUS_PROGRESS) {
                // The snackbar text is wrapped in a white font tag through Html.fromHtml.
                Snackbar.make(mRootView, Html.fromHtml("<font color=\"#ffffff\">" +
                        getString(R.string.please_wait_message)
                        + "</font>"), Snackbar.LENGTH_LONG).show();
                return;
            }
            if (view == btnUpload) {
                if (!mVizoShareView.isShow()) {
                    mVizoShareView.show(View.VISIBLE);
                }
            } else if (view == btnDelete) {
                // Playback stops before the delete confirmation so the player is not running while
                // its files may be removed.
                mPlayerViewEditor.stopPlay();
                deleteImage(mGalleryItem.getName());
            } else if (view == mBtnsave) {
                // After confirmation, edit mode closes: the effect is marked current and saved by
                // the player, and the player gets full-size layout params again. Landscape content
                // gets landscape orientation back, mirroring the portrait lock set when editing
                // began.
                showSimpleMessagePopup("", getString(R.string.popup_message_save),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mEffects != null) {
                            mLayoutEditToolBottom.setVisibility(View.VISIBLE);
                            mPlayerViewEditor.showShuttle(true);
                            hideEffectConfirmTool();
                            mEffects.setCurrent(true);
                            mPlayerViewEditor.saveImageEffect(mEffects);
                            mLayoutEditToolTop.setVisibility(View.GONE);
                            mLayoutPlayerToolTop.setVisibility(View.VISIBLE);
                            mLayoutPlayerToolTop.setAnimation(mAnimationAlpha);
                            mPlayerViewEditor.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                            mLayoutEdit.setVisibility(View.GONE);
                            animationUpDown(mLayoutEdit, View.GONE);
                            if (mPlayerInfo != null && mPlayerInfo.isLandscape()) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }
                    }
                }, null);
            } else if (view == btnEffect) {
                // Entering edit mode hides the playback tools and shuttle, disables save until a
                // render completes, and shows the edit panels. It applies the edit margins to the
                // player and locks portrait orientation for landscape content.
                mLayoutEditToolBottom.setVisibility(View.GONE);
                mPlayerViewEditor.showShuttle(false);
                mBtnsave.setEnabled(false);
                mLayoutPlayerToolTop.setVisibility(View.GONE);
                mLayoutPlayerToolTop.setAnimation(mAnimationAlpha);
                animationUpDown(mLayoutEdit, View.VISIBLE);
                mBtnCancel.setVisibility(View.VISIBLE);
                mLayoutEditToolTop.setVisibility(View.VISIBLE);
                setMarginPlayerView(false);
                if (mPlayerInfo != null && mPlayerInfo.isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (view == mBtnCancel) {
                // Cancel leaves edit mode the same way save does, but reverts to the saved effect
                // through stopApplyEffect instead of saving.
                mLayoutEditToolBottom.setVisibility(View.VISIBLE);
                mPlayerViewEditor.showShuttle(true);
                stopApplyEffect();
                hideEffectConfirmTool();
                mLayoutEditToolTop.setVisibility(View.GONE);
                mLayoutPlayerToolTop.setVisibility(View.VISIBLE);
                mLayoutPlayerToolTop.setAnimation(mAnimationAlpha);
                mPlayerViewEditor.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                mLayoutEdit.setVisibility(View.GONE);
                animationUpDown(mLayoutEdit, View.GONE);
                if (mPlayerInfo != null && mPlayerInfo.isLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (view == btnLocation) {
                mLocationView.show(View.VISIBLE);
            } else if (view == btnCamera) {
                // Opens the camera and closes this screen, so returning from the camera does not
                // land here.
                startActivity(new Intent(this, CameraActivity.class));
                finish();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUploadViewOnButtonClick(View view, VizoUploadView.Action action) {
        // The upload overlay always closes, but only CONTINUE goes on to share. The share type
        // comes from the intent when the screen was opened from a notification, otherwise from the
        // share view.
        mLayoutUpload.setVisible(View.GONE, null);
        toggleHideyBar();
        if (action == VizoUploadView.Action.CONTINUE) {
            mPReferences.removeKey("key_click_share");
            ShareType type;
            boolean fromForceNoti = getIntent().getBooleanExtra("from_notification", false);
            if (fromForceNoti) {
                type = (ShareType) getIntent().getSerializableExtra("share_type");
            } else {
                type = mVizoShareView.getCurrentSharetype();
            }
            // Instagram and YouTube need a video. One is built from all of the folder's effect
            // images in the content orientation, and the finished file is handed to the share
            // view.
            if (type == ShareType.INSTAGRAM || type == ShareType.YOUTUBE) {
                VideoConfig videoConfig = new VideoConfig();
                videoConfig.setCount(mImageFolder.getCount());
                videoConfig.setOrientation(mPlayerInfo.getOrientation());
                videoConfig.setImageSource(new File(Utils.getFullPathEffect(mEffects, mImageFolder)));
                videoConfig.setOutVideoFilePath(mStorageManager.getVideoFolder().getAbsolutePath());
                // The output name is a hash of the folder name plus ".mp4", the same name
                // showPopupUpload uses to find an existing video.
                videoConfig.setOutVideoFileName(Utils.hashKeyForDisk(mImageFolder.getName()) + ".mp4");
                CreateVideo createVideo = new CreateVideo(this, videoConfig);
                createVideo.setOnCreateVideoListener(new CreateVideo.OnCreateVideoListener() {
                    @Override
                    public void onCreateVideoCompleted(File videoFile) {
                        mVizoShareView.shareVideo(type, videoFile);
                    }
                });
                createVideo.execute();
            } else if (type == ShareType.VIZO_CHANNLEL) {
                Toast.makeText(this, getString(R.string.popup_upload_message_successful), Toast.LENGTH_LONG).show();
            } else {
                // Other services share the URL and thumbnail of an existing upload for this folder
                // and effect; without an upload record nothing is shared.
                Upload upload = mDbManager.checkUploaded(mImageFolder.getId(), mEffects.getEffectId());
                if (upload != null) {
                    mVizoShareView.shareToSNS(type, upload.getUrl(), upload.getThumbnail());
                }
            }
        }
    }

    /**
     * For Show PlacePicker
     */
    public void showPlacePicker() {
        // Both Play services errors are only logged, so on failure no picker appears and no result
        // arrives.
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method for cancel apply effect
     */
    private void stopApplyEffect() {
        // Reloads the saved effect from the database and selects it in the list. Id -1 maps to
        // position 0 and any other id is used as the position, matching how setEffect assigns ids.
        // It then re-renders and discards the player's temporary render.
        mEffects = mDbManager.getCurrentEffect(mImageFolder.getName());
        currentEffectColor = mEffects.getEffectId();
        if (mEffects.getEffectId() == -1) {
            effectsColorAdapter.setSelection(0);
        } else {
            effectsColorAdapter.setSelection(mEffects.getEffectId());
        }
        setOriginalImage();
        mPlayerViewEditor.stopApplyEffect();
        mPlayerViewEditor.removeEffectTemp();
    }

    /**
     * For startVizoAddCaptionActivity
     */
    private void addCaption() {
        // Passes the folder and player info; the result comes back to onActivityResult with
        // ADD_CAPTION_FOR_SHARE_VIZO_CHANNEL as resultCode.
        Intent intent = new Intent(this, VizoAddCaptionActivity.class);
        intent.putExtra("CONTENT", mImageFolder);
        intent.putExtra("PLAY_INFO", mPlayerInfo);
        startActivityForResult(intent, REQUEST_ADD_CAPTION_FOR_SHARE_VIZO_CHANNEL);
    }

    /**
     * For run ChooseThumbnail Activity
     */
    public void chooseThumbnail() {
        // Passes everything the chooser needs to render and share, including the current frame
        // index. It starts with request code 113, but onActivityResult picks its branch by the
        // result code SELECT_THUMBNAIL.
        Intent intent = new Intent(this, ChooseThumbnailActivity.class);
        intent.putExtra("EFFECTS", mEffects);
        intent.putExtra("IMAGE_FOLDER", mImageFolder);
        intent.putExtra("PLAYERINFOR", mPlayerInfo);
        intent.putExtra("APP_SHARE_INTENT", mVizoShareView.getCurrentIntent());
        intent.putExtra("CURRENT_IMAGE", mPlayerViewEditor.getCurrentImageIndex());
        intent.putExtra("share_type", mVizoShareView.getCurrentSharetype());
        startActivityForResult(intent, 113);
    }

    /**
     * For Show PopupUpload
     *
     * @param type is share type selected by user
     */
    private void showPopupUpload(ShareType type) {
        // Chooses the next share step. If this folder and effect were already uploaded, Instagram
        // and YouTube share a video, reusing the cached file or building it, and ask the service
        // for a missing thumbnail. Pinterest shares its stored thumbnail URLs or requests one.
        // Anything else, or no upload yet, goes to showMessage.
        if (place != null) {
            mPlayerInfo.setLocationContent(Utils.getLocationContent(this, Locale.ENGLISH, place));
        }
        Upload upload = mDbManager.checkUploaded(mImageFolder.getId(), mEffects.getEffectId());
        if (upload != null) {
            mLayoutUploadProgress.setVisibility(View.GONE);
            mLayoutToolTop.setVisibility(View.VISIBLE);
            animationUpDown(mLayoutToolTop, View.VISIBLE);
            // The thumbnail item is the one last stored in preferences; initSNSShare stores it for
            // the four thumbnail share types. Its code and the share type code pick the stored
            // thumbnail.
            VizoThumbnailItem item = mPReferences.getThumbnailItem();
            Thumbnail mThumbnail = mDbManager.findThumbnail(mImageFolder.getId(), mEffects.getEffectId(),
                    mVizoShareView.getCurrentSharetype().getCode(), item.getCode());
            if (type == ShareType.INSTAGRAM || type == ShareType.YOUTUBE) {
                if (mThumbnail == null) {
                    sendMessageToUploadService(UploadManagerService.ADD_THUMBNAIL);
                }
                // The cached video is looked up by the same hashed name that video creation
                // writes, so a video built once is reused.
                File file = mStorageManager.getVideoFile(Utils.hashKeyForDisk(mImageFolder.getName()) + ".mp4");
                if (file != null) {
                    mVizoShareView.shareVideo(file);
                } else {
                    VideoConfig videoConfig = new VideoConfig();
                    videoConfig.setCount(mImageFolder.getCount());
                    videoConfig.setOrientation(mPlayerInfo.getOrientation());
                    videoConfig.setImageSource(new File(Utils.getFullPathEffect(mEffects, mImageFolder)));
                    videoConfig.setOutVideoFilePath(mStorageManager.getVideoFolder().getAbsolutePath());
                    videoConfig.setOutVideoFileName(Utils.hashKeyForDisk(mImageFolder.getName()) + ".mp4");
                    CreateVideo createVideo = new CreateVideo(this, videoConfig);
                    createVideo.setOnCreateVideoListener(new CreateVideo.OnCreateVideoListener() {
                        @Override
                        public void onCreateVideoCompleted(File videoFile) {
                            mVizoShareView.shareVideo(videoFile);
                        }
                    });
                    createVideo.execute();
                }
            } else if (type == ShareType.PINTEREST) {
                if (mThumbnail != null) {
                    mVizoShareView.sharePinterest(mThumbnail.getUrl(), mThumbnail.getUrlThumbnail());
                } else {
                    sendMessageToUploadService(UploadManagerService.ADD_THUMBNAIL);
                }
            } else {
                showMessage(type);
            }
        } else {
            showMessage(type);
        }
    }

    /**
     * For show the yes/no upload confirm popup, unless the user chose not to see it again.
     */
    private void showMessage(ShareType type) {
        // Asks before uploading unless the "key_show_again" preference is set, and then acts at
        // once. Instagram, YouTube and Pinterest ask the service to create a thumbnail, the
        // channel opens the caption screen, and any other type opens the thumbnail chooser.
        // Declining restores the top tools, and the checkbox writes the preference directly.
        String message = getString(R.string.popup_upload_message_confirm);
        boolean showMsg = mPReferences.getBoolean("key_show_again", false);
        if (showMsg) {
            if (type == ShareType.INSTAGRAM || type == ShareType.YOUTUBE) {
                sendMessageToUploadService(UploadManagerService.CREATE_THUMBNAIL);
            } else if (type == ShareType.PINTEREST) {
                sendMessageToUploadService(UploadManagerService.CREATE_THUMBNAIL);
            } else if (type == ShareType.VIZO_CHANNLEL) {
                addCaption();
            } else {
                chooseThumbnail();
            }
        } else {
            showSimpleMessagePopupWithCheckbox(null,
                    message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (type == ShareType.INSTAGRAM || type == ShareType.YOUTUBE) {
                        sendMessageToUploadService(UploadManagerService.CREATE_THUMBNAIL);
                    } else if (type == ShareType.PINTEREST) {
                        sendMessageToUploadService(UploadManagerService.CREATE_THUMBNAIL);
                    } else if (type == ShareType.VIZO_CHANNLEL) {
                        addCaption();
                    } else {
                        chooseThumbnail();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mLayoutUploadProgress.setVisibility(View.GONE);
                    mLayoutToolTop.setVisibility(View.VISIBLE);
                    animationUpDown(mLayoutToolTop, View.VISIBLE);
                }
            }, new VizoCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(VizoCheckBox compoundButton, boolean isChecked) {
                    mPReferences.setBoolean("key_show_again", isChecked);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps tabs to flipper pages: color 0, adjust 1, crop 2, frame 3. Each time the adjust tab
        // is selected a fresh adjuster replaces the old one, so earlier slider values are dropped.
        // Color and crop reset the adjuster, and frame only switches the page.
        switch (checkedId) {
            case R.id.radio_effect_adjust:
                mFilterAdjuster = new VizoFilterAdjuster();
                viewFlipper.setDisplayedChild(1);
                break;
            case R.id.radio_effect_color:
                viewFlipper.setDisplayedChild(0);
                if (vizoApplyEffectConfirm != null) {
                    vizoApplyEffectConfirm.setAdjustTitle(getString(R.string.title_filter));
                }
                textTitle.setText(R.string.title_filter);
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.reset();
                }
                break;
            case R.id.radio_effect_crop:
                viewFlipper.setDisplayedChild(2);
                if (vizoApplyEffectConfirm != null) {
                    vizoApplyEffectConfirm.setAdjustTitle(getString(R.string.title_trimming));
                }
                textTitle.setText(R.string.title_trimming);
                if (mFilterAdjuster != null) {
                    mFilterAdjuster.reset();
                }
                break;
            case R.id.radio_effect_frame:
                viewFlipper.setDisplayedChild(3);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReady(PlayerInfo playerinfo) {
        // Called once the player knows its content. Landscape content locks landscape orientation,
        // and any stored location text is shown in the location view.
        this.mPlayerInfo = playerinfo;
        if (playerinfo.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (mPlayerInfo.getLocationContent() != null) {
            mLocationView.setInfo(mPlayerInfo.getLocationContent());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompleted() {
        // A finished render brings back the top buttons and enables both save controls; mBtnsave
        // is checked because this callback can come from the player independently of initView's
        // progress.
        showButton();
        if (mBtnsave != null) {
            mBtnsave.setEnabled(true);
            vizoApplyEffectConfirm.setEnableBttonSave(true);
        }
    }

    /**
     * <p>Receive result from other Activity</p>
     *
     * @param requestCode is mode request
     * @param resultCode  is result of action
     * @param intent      is Intent for verify activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The place picker is matched by request code and needs RESULT_OK. The other two branches
        // are matched by result code whatever request started them. Updating the location text
        // assumes mPlayerInfo is already set.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                place = PlacePicker.getPlace(this, intent);
                mPlayerInfo.setLocationContent(Utils.getLocationContent(EditorViewActivity.this, Locale.ENGLISH, place));
                mLocationView.setInfo(place);
            }
        } else if (resultCode == SELECT_THUMBNAIL) {
            // After a thumbnail is chosen: with an existing upload, share the stored thumbnail for
            // this share type and thumbnail code, or ask the service to add one. Without an
            // upload, show the upload overlay and ask the service to create the content.
            Upload mUpload = mDbManager.checkUploaded(mImageFolder.getId(), mEffects.getEffectId());
            VizoThumbnailItem item = mPReferences.getThumbnailItem();
            if (mUpload != null) {
                Thumbnail mThumbnail = mDbManager.findThumbnail(mImageFolder.getId(), mEffects.getEffectId(),
                        mVizoShareView.getCurrentSharetype().getCode(), item.getCode());
                if (mThumbnail != null) {
                    mVizoShareView.shareToSNS(mThumbnail.getUrl(), mThumbnail.getUrlThumbnail());
                } else {
                    sendMessageToUploadService(UploadManagerService.ADD_THUMBNAIL);
                }
            } else {
                showUploadView();
                sendMessageToUploadService(UploadManagerService.CREATE_CONTENT);
            }

        } else if (resultCode == ADD_CAPTION_FOR_SHARE_VIZO_CHANNEL) {
            Upload mUpload = mDbManager.checkUploaded(mImageFolder.getId(), mEffects.getEffectId());
            VizoThumbnailItem thumbnailItem = mPReferences.getThumbnailItem();
            // The caption is stored as the thumbnail item's description and saved back, and the
            // player info from the caption screen replaces the local one before the service is
            // messaged, so the service receives both.
            String title = intent.getStringExtra("CAPTION");
            thumbnailItem.setDescription(title);
            mPReferences.setThumbnailItem(thumbnailItem);
            mPlayerInfo = intent.getParcelableExtra("PLAY_INFO");
            if (mUpload != null) {
                sendMessageToUploadService(UploadManagerService.ADD_CONTENT_TO_VIZO_CHANNEL);
            } else {
                showUploadView();
                sendMessageToUploadService(UploadManagerService.CREATE_CONTENT);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChangeLocation() {
        showPlacePicker();
    }

    /**
     * Send Message to UploadService
     *
     * @param what is constant of action
     */
    private void sendMessageToUploadService(int what) {
        // Packs the current folder, player info, effect, frame index, share type and gallery item
        // into a message for the upload service, using fixed bundle keys. A RemoteException is
        // only logged, so that request is lost.
        Message message = Message.obtain(new InComingHandle(), what, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("image_folder", mImageFolder);
        bundle.putParcelable("play_info", mPlayerInfo);
        bundle.putParcelable("effect", mEffects);
        bundle.putInt("current_index", mPlayerViewEditor.getCurrentImageIndex());
        bundle.putSerializable("share_type", mVizoShareView.getCurrentSharetype());
        bundle.putParcelable("gallery_item", mGalleryItem);
        message.setData(bundle);
        try {
            mUploadService.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param context  is apply-context
     * @param resourceId is ID resource
     * @return text of the raw resource, or null if reading fails
     */
    public static String readRawTextFile(Context context, int resourceId) {
        // Reads a raw resource line by line and appends '\n' after every line, the last one
        // included, so "a" and "b" on two lines give "a\nb\n". An IOException mid-read returns
        // null and discards the partial text.
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        while (true) {
            try {
                if (!((line = buffreader.readLine()) != null)) {
                    break;
                }
                text.append(line);
                text.append('\n');
            } catch (IOException e) {
                return null;
            }
        }
        return text.toString();
    }

    /**
     * Show share, delete, effect and location buttons in top view
     */
    private void showButton() {
        // Fades in the share, delete, effect and location buttons; back and camera are left as
        // they are.
        btnUpload.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        btnEffect.setVisibility(View.VISIBLE);
        btnLocation.setVisibility(View.VISIBLE);
        btnUpload.setAnimation(mAnimationAlpha);
        btnDelete.setAnimation(mAnimationAlpha);
        btnEffect.setAnimation(mAnimationAlpha);
        btnLocation.setAnimation(mAnimationAlpha);
    }

    /**
     * Delete image
     *
     * @param mImageName that to delete
     */
    private void deleteImage(final String mImageName) {
        // On yes, removes the stored image files by name and the folder's database rows, returns
        // ACTION_DELETE with the item and finishes. No only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.VizoAlertDialogStyle);
        builder.setMessage(getString(R.string.popup_delete_message)).setPositiveButton(getString(R.string.popup_button_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StorageManager.create(getApplicationContext()).deleteImage(mImageName);
                        Effects effects = new Effects();
                        effects.setFolderId(mImageFolder.getName());
                        mDbManager.deleteImageFolder(mImageFolder.getId(), effects);
                        Intent intent = new Intent();
                        intent.putExtra("ITEM", mGalleryItem);
                        setResult(VizoMyGalleryActivity.ACTION_DELETE, intent);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.popup_button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceiveResult(int what, Bundle bundle) {
        // Reacts to upload service status codes after the base class has handled them. Each status
        // that ends a wait closes the spinner dialog if one is open.
        super.onReceiveResult(what, bundle);
        switch (what) {
            case UploadManagerService.STATUS_STARTED:
                // Instagram and YouTube skip the preparing spinner, because their share path
                // builds a video with its own flow.
                if (mVizoShareView.getCurrentSharetype() != ShareType.INSTAGRAM &&
                        mVizoShareView.getCurrentSharetype() != ShareType.YOUTUBE) {
                    showProgressBar(getString(R.string.popup_upload_prepare), ProgressDialog.STYLE_SPINNER);
                }
                break;
            case UploadManagerService.STATUS_PROGRESS:
                if (mProgressDialog != null) {
                    hideProgressBar();
                }
                // Percent is 0 to 100 as a float. The label shows its integer part and the wheel
                // takes a fraction, so 42.7 shows "42%" and sets the wheel to 0.427.
                float percent = bundle.getFloat("status_progress");
                mTextProgressUpload.setText(((int) percent) + "%");
                mProgressbarUpload.setProgress(percent / 100);
                mLayoutUploadProgress.setVisibility(View.VISIBLE);
                mVizoUploadView.setProgress(percent);
                break;
            case UploadManagerService.STATUS_FINISH:
                // Clearing "key_click_share" and enabling the share button lets the success
                // overlay offer sharing. The top tools return 200 ms later, after the overlay is
                // shown.
                mPReferences.setBoolean("key_click_share", false);
                mVizoUploadView.setShareButtonEndable(true);
                if (mProgressDialog != null) {
                    hideProgressBar();
                }
                if (mLayoutUpload.getVisibility() == View.GONE) {
                    mLayoutUpload.setVisible(View.VISIBLE, null);
                }
                if (mVizoShareView.getCurrentSharetype() == ShareType.VIZO_CHANNLEL) {
                    mVizoUploadView.setShareButtonText(R.string.message_finish);
                }
                mVizoUploadView.setStatus(VizoUploadView.Status.SUCCESS);
                mVizoUploadView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutUploadProgress.setVisibility(View.GONE);
                        mLayoutToolTop.setVisibility(View.VISIBLE);
                        animationUpDown(mLayoutToolTop, View.VISIBLE);
                    }
                }, 200);
                break;
            case UploadManagerService.STATUS_ERROR:
                if (mProgressDialog != null) {
                    hideProgressBar();
                }
                mVizoUploadView.setStatus(VizoUploadView.Status.ERROR);
                break;
            case UploadManagerService.STATUS_SHARE:
                // The service returns a stored thumbnail whose URLs are shared; a missing
                // thumbnail only closes the spinner.
                Thumbnail thumbnail = bundle.getParcelable("status_share");
                if (thumbnail != null) {
                    mVizoShareView.shareToSNS(thumbnail.getUrl(), thumbnail.getUrlThumbnail());
                }
                if (mProgressDialog != null) {
                    hideProgressBar();
                }
                break;
            case UploadManagerService.STATUS_SHARE_VIZO_CHANNEL:
                if (mProgressDialog != null) {
                    hideProgressBar();
                }
                Toast.makeText(this, getString(R.string.popup_upload_message_successful), Toast.LENGTH_LONG).show();
                break;
            case UploadManagerService.STATUS_START_UPLOAD_CONTENT:
                if (mProgressDialog != null) {
                    hideProgressBar();
                }
                // Shows a light status bar, then after 200 ms brings the upload overlay to the
                // front and asks the service to continue with UPDATE_CONTENT.
                showStatusbar();
                setLightStatusBar();
                mLayoutUpload.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutUpload.setVisible(View.VISIBLE, null);
                        mLayoutUpload.bringToFront();
                        sendMessageToUploadService(UploadManagerService.UPDATE_CONTENT);
                    }
                }, 200);
                break;

        }
    }

    /**
     * Opens the upload overlay with sharing disabled until STATUS_FINISH enables it. The status
     * bar is shown, and onWindowFocusChanged leaves it while the overlay is visible.
     */
    private void showUploadView() {
        mVizoUploadView.setShareButtonEndable(false);
        if (mProgressDialog != null) {
            hideProgressBar();
        }
        showStatusbar();
        setLightStatusBar();
        mLayoutUpload.setVisible(View.VISIBLE, null);
        mLayoutUpload.bringToFront();
    }

    @Override
    public void onButtonSaveClicked() {
        hideEffectConfirmTool();
        if (mFilterAdjuster != null) {
            mFilterAdjuster.setAdjust(mAdjustType);
        }
    }

    @Override
    public void onButtonCloseClicked() {
        stopApplyEffect();
        hideEffectConfirmTool();
    }

    /**
     * Hide the apply-effect confirm bar and show the tool list again
     */
    private void hideEffectConfirmTool() {
        // The confirm bar slides down and the tool flipper returns to its list page (child 0).
        if (vizoApplyEffectConfirm != null) {
            vizoApplyEffectConfirm.startAnimation(VizoViewAnimation.animationDown());
        }
        viewFlipperTool.setDisplayedChild(0);
    }

    /**
     * Slides a view by its own height: hiding moves it from 0 down to its height, and showing
     * moves it from its height up to 0. Only the show animation keeps its end position. Both take
     * 300 ms, and visibility changes at once, so for a 200 px panel the slide covers 200 px.
     */
    private void animationUpDown(final View layoutShow, int state) {
        TranslateAnimation mAnimation;
        if (View.GONE == state) {
            mAnimation = new TranslateAnimation(0, 0, 0, layoutShow.getHeight());
        } else {
            mAnimation = new TranslateAnimation(0, 0, layoutShow.getHeight(), 0);
            mAnimation.setFillAfter(true);
        }
        mAnimation.setDuration(300);
        layoutShow.startAnimation(mAnimation);
        layoutShow.setVisibility(state);
    }

    public void preventEvent(View view) {

    }

    /**
     * Changes the player's current RelativeLayout params in place. Closed sets both margins to -1,
     * and open takes them from the edit dimensions. The cast needs the player's parent to be a
     * RelativeLayout.
     */
    public void setMarginPlayerView(boolean close) {
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mPlayerViewEditor.getLayoutParams());
        if (close) {
            layoutParams.topMargin = -1;
            layoutParams.bottomMargin = -1;
        } else {
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.edit_activity_player_view_margin_top);
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.edit_activity_player_view_margin_bottom);
        }
    }
}
