package co.jp.welromex.vizopic.view.thumbnail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Cover flow of the adapter's views: every cover has the same size, the middle one faces the
 * viewer and the others overlap it to the left and right, turned away and a little smaller.
 * Covers farther from the middle are drawn first, so nearer ones lie on top.
 */
public class WatchView extends ViewGroup {

    /**
     * Horizontal distance between neighbouring covers, as a fraction of the cover width.
     */
    private static final float SPACING = 0.45f;
    private static final float SIDE_ANGLE = 45f;
    private static final float SIDE_SCALE = 0.85f;

    private int mCoverWidth;
    private int mCoverHeight;
    private BaseAdapter mAdapter;

    public WatchView(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public WatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setCoverWidth(int coverWidth) {
        mCoverWidth = coverWidth;
        requestLayout();
    }

    public void setCoverHeight(int coverHeight) {
        mCoverHeight = coverHeight;
        requestLayout();
    }

    /**
     * Takes one view per adapter item at once; the adapter is not observed afterwards.
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View cover = mAdapter.getView(i, null, this);
            addViewInLayout(cover, i, new LayoutParams(mCoverWidth, mCoverHeight), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int coverWidth = MeasureSpec.makeMeasureSpec(mCoverWidth, MeasureSpec.EXACTLY);
        int coverHeight = MeasureSpec.makeMeasureSpec(mCoverHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(coverWidth, coverHeight);
        }
        int width = (int) (mCoverWidth * (1 + SPACING * Math.max(0, getChildCount() - 1)));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mCoverHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        int top = (b - t - mCoverHeight) / 2;
        float middle = (getChildCount() - 1) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View cover = getChildAt(i);
            float offset = i - middle;
            int left = centerX - mCoverWidth / 2 + (int) (offset * mCoverWidth * SPACING);
            cover.layout(left, top, left + mCoverWidth, top + mCoverHeight);
            cover.setPivotX(mCoverWidth / 2f);
            cover.setPivotY(mCoverHeight / 2f);
            // Left covers turn their outer edge away (positive angle), right covers the other way.
            cover.setRotationY(-Math.signum(offset) * Math.min(1f, Math.abs(offset)) * SIDE_ANGLE);
            float scale = offset == 0 ? 1f : SIDE_SCALE;
            cover.setScaleX(scale);
            cover.setScaleY(scale);
        }
    }

    /**
     * Drawing position i gets the child i-th farthest from the middle, alternating sides, so the
     * middle cover is drawn last.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int middle = (childCount - 1) / 2;
        int drawnAfter = childCount - 1 - i;
        // drawnAfter 0 is the middle, then 1 right, 2 left, 3 right, ...
        int distance = (drawnAfter + 1) / 2;
        // With an even count the extra cover sits on the right and is drawn first.
        return drawnAfter % 2 == 1 ? middle + distance : middle - distance;
    }
}
