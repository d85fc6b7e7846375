/*
 * Builds a single-image thumbnail view. The constructor stores the context, item and size, then
 * inflates a layout, sets its image view to the given pixel size and loads the item's image path
 * into it as a URI. Callers read the finished view through getView.
 */
package co.jp.welromex.vizopic.view.thumbnail.view.thumb;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;

public class VizoThumbnail1Column {

    private VizoItem mVizoItem;

    private Context mContext;

    private View rootView;

    private ImageView mImageView;

    private Size mSize;

    public VizoThumbnail1Column(Context context, VizoItem vizoItem, Size size) {
        mContext = context;
        mVizoItem = vizoItem;
        mSize = size;

        setUp();
    }

    public void setUp() {
        findView();
    }

    private void findView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.thumb_1_column, null);
        mImageView = rootView.findViewById(R.id.img_image);
        // The cast requires the image view's parent in this layout to be a FrameLayout. The given
        // size replaces whatever width and height the layout declared.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        params.width = mSize.getWidth();
        params.height = mSize.getHeight();
        mImageView.setLayoutParams(params);
        // The path string is parsed with Uri.parse and handed straight to setImageURI.
        mImageView.setImageURI(Uri.parse(mVizoItem.getImagePath()));
    }

    public View getView() {
        return rootView;
    }

}
