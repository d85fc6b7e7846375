/*
 * Wraps a three-column thumbnail layout. The constructor stores the context, items and
 * orientation, then inflates the layout and asks the FacebookThumbnail inside it to build its
 * thumbnail from that orientation and item list. getView returns the inflated root afterwards.
 */
package co.jp.welromex.vizopic.view.thumbnail.view.thumb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;
import co.jp.welromex.vizopic.view.thumbnail.view.FacebookThumbnail;

import java.util.ArrayList;

public class VizoThumbnail3Column {

    private Context mContext;

    private ArrayList<VizoItem> mVizoItems;

    private View mRootView;

    private FacebookThumbnail mFacebookThumbnail;

    private int orientation;

    public VizoThumbnail3Column(Context context, ArrayList<VizoItem> vizoItems, int orientation) {
        mContext = context;
        mVizoItems = vizoItems;
        this.orientation = orientation;

        setUp();
    }

    public void setUp() {
        findView();
    }

    private void findView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.thumb_3_column, null);
        mFacebookThumbnail = mRootView.findViewById(R.id.image_thumbnail);
        // The caller's list reference and orientation are passed straight through, with no check
        // for null or empty here.
        mFacebookThumbnail.createThumbnail(orientation, mVizoItems);
    }

    public View getView() {
        return mRootView;
    }

}
