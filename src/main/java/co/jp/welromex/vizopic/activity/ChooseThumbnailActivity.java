package co.jp.welromex.vizopic.activity;

import android.content.pm.LabeledIntent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewOnClicklistener;
import co.jp.welromex.vizopic.filter.listener.RecyclerViewTouchListener;
import co.jp.welromex.vizopic.player.PlayerInfo;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.entry.ChannelItem;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;
import co.jp.welromex.vizopic.view.thumbnail.adapter.ThumbnailAdapter;
import co.jp.welromex.vizopic.view.thumbnail.interfaces.OnThumbnailListener;
import co.jp.welromex.vizopic.view.thumbnail.view.VizoThumbnailBaseView;
import co.jp.welromex.vizopic.view.thumbnail.view.thumb.VizoThumbnail1Column;
import co.jp.welromex.vizopic.view.thumbnail.view.thumb.VizoThumbnail3Column;
import co.jp.welromex.vizopic.view.thumbnail.view.thumb.VizoThumbnail3D;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the thumbnail image that goes with a share. Three layouts of the item's
 * frames (one frame, three frames side by side, a 3D cover flow) are rendered off-screen into
 * files and listed; the first is picked until the user taps another. The pick is stored with
 * References.setThumbnailItem and the screen finishes with SELECT_THUMBNAIL (3), which the callers
 * check instead of the request code.
 * Started by EditorViewActivity ("EFFECTS", "IMAGE_FOLDER", "PLAYERINFOR") and by
 * VizoChanelViewDetailActivity ("CHANNEL"); both pass "APP_SHARE_INTENT" and "CURRENT_IMAGE".
 */
public class ChooseThumbnailActivity extends BaseActivity implements View.OnClickListener {

    public static final int SELECT_THUMBNAIL = 3;

    /**
     * Thumbnail codes, sent to the server as "thumbnail-type". "v1" is also the code of the
     * one-frame thumbnail made for Pinterest.
     */
    public static final String CODE_1_COLUMN = "v1";
    public static final String CODE_3_COLUMN = "v2";
    public static final String CODE_3D = "v3";

    private static final int THUMBNAILS = 3;
    private static final int FRAMES_3_COLUMN = 3;
    private static final int FRAMES_3D = 7;

    private final List<VizoThumbnailItem> mThumbnailItems = new ArrayList<>();
    private ThumbnailAdapter mAdapter;
    private RecyclerView mListThumbnail;
    private ImageView mImagePreview;
    private TextView mBtnDone;
    private LinearLayout mParentThumbnailView;
    private int mSelected = -1;

    private ChannelItem mChannelItem;
    private Effects mEffects;
    private ImageFolder mImageFolder;
    private File mOriginalFolder;
    private File mOutputFolder;
    private int mCount;
    private int mCurrentImage;
    /**
     * 1 for landscape content, 0 for portrait, as VizoThumbnail3Column and VizoThumbnail3D read it.
     */
    private int mOrientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_thumbnail);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mBtnDone = findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(this);
        mImagePreview = findViewById(R.id.img_preview);
        mParentThumbnailView = findViewById(R.id.view_parent_thumbnail);
        showShareApp((LabeledIntent) getIntent().getParcelableExtra("APP_SHARE_INTENT"));

        mCurrentImage = getIntent().getIntExtra("CURRENT_IMAGE", 0);
        mChannelItem = getIntent().getParcelableExtra("CHANNEL");
        if (mChannelItem != null) {
            // Frames of a channel item are its downloaded originals, <net>/<code>/org.
            mOriginalFolder = new File(new File(mStorageManager.getNetFolder(), mChannelItem.getCode()),
                    ChannelItem.ORG_FOLDER);
            mOutputFolder = mOriginalFolder;
            mCount = mChannelItem.getImagesNumber();
            mOrientation = mChannelItem.getOrientation() == 1 ? 1 : 0;
        } else {
            mEffects = getIntent().getParcelableExtra("EFFECTS");
            mImageFolder = getIntent().getParcelableExtra("IMAGE_FOLDER");
            PlayerInfo playerInfo = getIntent().getParcelableExtra("PLAYERINFOR");
            mOutputFolder = Utils.getThumbnailFolder(mImageFolder);
            if (mOutputFolder == null) {
                mOutputFolder = getCacheDir();
            }
            mCount = mImageFolder.getCount();
            mOrientation = playerInfo != null && playerInfo.isLandscape() ? 1 : 0;
        }

        mListThumbnail = findViewById(R.id.list_thumbnail);
        mListThumbnail.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new ThumbnailAdapter(this, mThumbnailItems);
        mListThumbnail.setAdapter(mAdapter);
        mListThumbnail.addOnItemTouchListener(new RecyclerViewTouchListener(this, mListThumbnail,
                new RecyclerViewOnClicklistener() {
            @Override
            public void onClick(View view, int position) {
                if (position >= 0 && position < mThumbnailItems.size()) {
                    select(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Rows bound later show the current pick too.
        mListThumbnail.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setSelected(mListThumbnail.getChildAdapterPosition(view) == mSelected);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        createThumbnails();
    }

    /**
     * Title and icon of the app the thumbnail is for, from the share sheet entry.
     */
    private void showShareApp(LabeledIntent shareIntent) {
        if (shareIntent == null) {
            return;
        }
        TextView title = findViewById(R.id.text_title);
        title.setText(getString(R.string.choose_thumbnail_title_app, shareIntent.getNonLocalizedLabel()));
        int icon = shareIntent.getIntExtra("ICON", 0);
        if (icon != 0) {
            ((ImageView) findViewById(R.id.img_share_app)).setImageResource(icon);
        }
    }

    private void createThumbnails() {
        Size size = new Size(VizoThumbnailBaseView.THUMB_WIDTH, VizoThumbnailBaseView.THUMB_HEIGHT);
        render(CODE_1_COLUMN, new VizoThumbnail1Column(this, new VizoItem(getFramePath(mCurrentImage)), size).getView());
        render(CODE_3_COLUMN, new VizoThumbnail3Column(this, getFrames(FRAMES_3_COLUMN), mOrientation).getView());
        render(CODE_3D, new VizoThumbnail3D(this, getFrames(FRAMES_3D), mOrientation).getView());
    }

    /**
     * Renders one layout into thumb_<code>.jpg; the item joins the list once the file is written
     * (about 500 ms later, in the order the layouts were started).
     */
    private void render(String code, View content) {
        final String name = "thumb_" + code + ".jpg";
        VizoThumbnailItem item = new VizoThumbnailItem();
        item.setFile(new File(mOutputFolder, name));
        item.setName(name);
        item.setCode(code);
        final VizoThumbnailBaseView thumbnailView = new VizoThumbnailBaseView(this);
        thumbnailView.setUp();
        thumbnailView.attachedToParent(mParentThumbnailView);
        thumbnailView.setThumbnailItem(item);
        thumbnailView.setContentView(content);
        thumbnailView.setOnThumbnailListener(new OnThumbnailListener() {
            @Override
            public void onThumb(VizoThumbnailItem thumbnailItem) {
                mAdapter.setVizoItems(thumbnailItem);
                // The off-screen host is cleared once every layout has been written.
                if (mThumbnailItems.size() == THUMBNAILS) {
                    mParentThumbnailView.removeAllViews();
                }
                if (mSelected < 0) {
                    select(0);
                }
            }
        });
        thumbnailView.createThumbnail();
    }

    /**
     * Path of frame index (wrapped into 0..count-1) of the item's current effect or, for a
     * channel item, of its originals.
     */
    private String getFramePath(int index) {
        if (mCount > 0) {
            index = ((index % mCount) + mCount) % mCount;
        }
        if (mChannelItem != null) {
            return new File(mOriginalFolder, mChannelItem.getImageName(index)).getAbsolutePath();
        }
        return Utils.getFullPath(mEffects, mImageFolder, index);
    }

    /**
     * Frames spread evenly over the item with the current frame in the middle: 7 of 70 frames
     * around frame 20 are 60, 0, 10, 20, 30, 40, 50. An item without frames gives an empty list.
     */
    private ArrayList<VizoItem> getFrames(int number) {
        ArrayList<VizoItem> items = new ArrayList<>();
        if (mCount <= 0) {
            return items;
        }
        int step = Math.max(1, mCount / number);
        for (int i = 0; i < number; i++) {
            items.add(new VizoItem(getFramePath(mCurrentImage + (i - number / 2) * step)));
        }
        return items;
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mListThumbnail.getChildCount(); i++) {
            View child = mListThumbnail.getChildAt(i);
            child.setSelected(mListThumbnail.getChildAdapterPosition(child) == position);
        }
        Picasso.get().load(mThumbnailItems.get(position).getFile()).into(mImagePreview);
        mBtnDone.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnDone) {
            if (mSelected >= 0) {
                mPReferences.setThumbnailItem(mThumbnailItems.get(mSelected));
                setResult(SELECT_THUMBNAIL);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
