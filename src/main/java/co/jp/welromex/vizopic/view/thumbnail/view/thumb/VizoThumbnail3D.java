/*
 * Builds a 3D cover-style thumbnail strip. The constructor stores the context, items and
 * orientation, then inflates a layout holding a WatchView, sizes its covers from
 * orientation-dependent dimension resources and attaches an adapter. When the item list is null or
 * empty, it is replaced by seven placeholder items built from a drawable resource. The adapter
 * therefore always receives a non-empty list. getView returns the root afterwards.
 */
package co.jp.welromex.vizopic.view.thumbnail.view.thumb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;
import co.jp.welromex.vizopic.view.thumbnail.adapter.VizoThumbnailAdapter;
import co.jp.welromex.vizopic.view.thumbnail.view.WatchView;

import java.util.ArrayList;

public class VizoThumbnail3D {

    private Context mContext;

    private ArrayList<VizoItem> mVizoItems;

    private View mRootView;

    private WatchView mWatchView;

    private VizoThumbnailAdapter mAdapter;

    private int orientation;

    public VizoThumbnail3D(Context context, ArrayList<VizoItem> vizoItems, int orientation) {
        mContext = context;
        mVizoItems = vizoItems;
        this.orientation = orientation;
        setUp();
    }

    public void setUp() {
        findView();
    }

    private void findView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.thumb_3d, null);
        mWatchView = mRootView.findViewById(R.id.watch_view);

        int quad_width, quad_height;

        // 0 selects the portrait dimensions
        if (orientation == Config.ORIENTATION_PORTRAIT) {
            quad_width = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_width_portrait);
            quad_height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_height_portrait);
        } else {
            // Every value other than the portrait constant falls through to the landscape sizes,
            // not just a landscape value.
            quad_width = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_width_landscape);
            quad_height = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_height_landscape);
        }

        // Cover width and height are written before the drawing cache is built and again after it,
        // with the same values both times.
        mWatchView.setCoverWidth(quad_width);
        mWatchView.setCoverHeight(quad_height);

        // The cache is enabled and built before any adapter is attached.
        mWatchView.setDrawingCacheEnabled(true);
        mWatchView.buildDrawingCache(true);

        mWatchView.setCoverHeight(quad_height);
        mWatchView.setCoverWidth(quad_width);

        if (mVizoItems != null && mVizoItems.size() > 0) {
            // The adapter gets the same pixel size as the covers, and file loading is turned on
            // for the caller's real items.
            mAdapter = new VizoThumbnailAdapter(mContext, mVizoItems, new Size(quad_width, quad_height));
            mAdapter.setGetFromFile(true);
            mWatchView.setAdapter(mAdapter);
        } else {
            // no items: fill with placeholder resource entries
            mVizoItems = new ArrayList<>();
            // The field is replaced with seven placeholder entries that each hold the same
            // drawable id.
            for (int i = 0; i < 7; i++) {
                mVizoItems.add(new VizoItem(R.drawable.thum_vizo));
            }
            mAdapter = new VizoThumbnailAdapter(mContext, mVizoItems, new Size(quad_width, quad_height));
            // Placeholders carry a drawable id rather than a path, so file loading is switched off
            // for them.
            mAdapter.setGetFromFile(false);
            mWatchView.setAdapter(mAdapter);
        }
    }

    public View getView() {
        return mRootView;
    }
}
