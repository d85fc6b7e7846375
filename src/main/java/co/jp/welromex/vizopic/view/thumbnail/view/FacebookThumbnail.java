/*
 * Builds a thumbnail by adding image views to this layout: createThumbnail stores the orientation
 * and items, then decodes each image path into a bitmap. In landscape only the first item's image
 * is shown, stretched over the whole view; otherwise every item gets an equal-weight slot
 * separated by one-pixel gaps.
 */
package co.jp.welromex.vizopic.view.thumbnail.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.common.Config;
import co.jp.welromex.vizopic.view.thumbnail.VizoItem;

import java.util.List;

public class FacebookThumbnail extends LinearLayout {
    private List<VizoItem> mVizoItems;
    private int mOrientation;
    private static final int THUMBNAIL_WIDTH = 960;
    private static final int THUMBNAIL_HEIGHT = 540;
    private static final int ITEM_WIDTH = 320;
    private static final int ITEM_HEIGHT = 960;
    public FacebookThumbnail(Context context) {
        super(context);
    }

    public FacebookThumbnail(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookThumbnail(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void createThumbnail(int orientation, List<VizoItem> vizoItems) {
        mVizoItems = vizoItems;
        mOrientation = orientation;
        // Null or empty input returns after the fields are stored, so no child views are added.
        if (mVizoItems ==null || mVizoItems.isEmpty()){
            return;
        }
        // Orientation 1: a single image fills the whole thumbnail
        if (mOrientation == Config.ORIENTATION_LANDSCAPE) {
            setPadding(0,0,0,0);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            LayoutParams imageViewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            // Items after the first are ignored here; decodeFile returns null for an unreadable
            // file, which leaves the view blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(mVizoItems.get(0).getImagePath()));

            addView(imageView, imageViewParams);
        } else {
            // Each child below has weight 1, so with three items each gets one third of the
            // layout's length.
            setWeightSum(3);
            setPadding(1,0,1,0);

            for (int i = 0; i < vizoItems.size(); i++) {
                VizoItem vizoItem = vizoItems.get(i);
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LayoutParams imageViewParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                        1
                );
                // Only index 1 gets margins, so with three items the middle image has a one-pixel
                // gap on each side, matching the one-pixel padding at the outer edges.
                if (i == 1){
                    imageViewParams.leftMargin = 1;
                    imageViewParams.rightMargin = 1;
                }
                imageView.setImageBitmap(BitmapFactory.decodeFile(vizoItem.getImagePath()));
                addView(imageView, imageViewParams);
            }
        }
    }
}
