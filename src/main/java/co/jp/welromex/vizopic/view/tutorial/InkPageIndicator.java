/*
 * Draws a row of dots, one per page of a ViewPager, plus a rounded ink bar over the current dot
 * that stretches and then shrinks towards the next dot as the pager scrolls. setViewPager
 * registers this view as the page listener and reads the page count once. The three listener
 * callbacks update the shared current page and offset, and onDraw turns them into geometry. A
 * later change in the adapter's page count is only picked up by calling setViewPager again.
 */
package co.jp.welromex.vizopic.view.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.jp.welromex.vizopic.R;

/**
 * Page indicator for a ViewPager: one dot per page, and a selected dot that stretches towards
 * the next page while the pager is dragged, like ink running between the dots.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final float DOT_DIAMETER_DP = 8f;
    private static final float DOT_GAP_DP = 12f;

    private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mInkRect = new RectF();
    private final float mDotDiameter;
    private final float mDotGap;

    private ViewPager mViewPager;
    private int mPageCount;
    private int mCurrentPage;
    private float mPageOffset;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are fixed in dp and converted once; at density 2 a dot is 16 px across with 24 px
        // gaps.
        float density = context.getResources().getDisplayMetrics().density;
        mDotDiameter = DOT_DIAMETER_DP * density;
        mDotGap = DOT_GAP_DP * density;
        mUnselectedPaint.setColor(ContextCompat.getColor(context, R.color.ink_indicator_dot));
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.ink_indicator_selected));
    }

    /**
     * Follows the pager's page changes and takes its adapter's page count.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager keeps an old pager from still moving the dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        mPageCount = adapter == null ? 0 : adapter.getCount();
        mCurrentPage = viewPager.getCurrentItem();
        // The offset resets so a half-finished stretch from before is not drawn for the new pager.
        mPageOffset = 0f;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the page left of the visible boundary plus a fraction towards the next
        // one; position 2 with offset 0.3 means 30% of the way to page 3.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Scrolling reports come first while dragging; a jump by setCurrentItem only selects.
        if (mPageOffset == 0f) {
            mCurrentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // At rest the pager's current item wins, and any leftover offset is dropped so the bar
        // settles as a plain dot.
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0f;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 5 pages at density 1 with no padding the width is 5*8 + 4*12 = 88 px; with zero
        // pages only the padding is asked for.
        int wanted = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + mPageCount * mDotDiameter + Math.max(0, mPageCount - 1) * mDotGap);
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + mDotDiameter);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount <= 0) {
            return;
        }
        float radius = mDotDiameter / 2f;
        float total = mPageCount * mDotDiameter + (mPageCount - 1) * mDotGap;
        // The dot row is centred in the padded area; in a view narrower than the row, left falls
        // short of the padding and both ends are cut off equally.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float centerY = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float step = mDotDiameter + mDotGap;
        for (int i = 0; i < mPageCount; i++) {
            canvas.drawCircle(left + radius + i * step, centerY, radius, mUnselectedPaint);
        }
        // The first half of a drag stretches the ink towards the next dot, the second half
        // pulls its tail in after it.
        float start = left + mCurrentPage * step;
        float end = start + mDotDiameter;
        // The last page never stretches, since there is no next dot to run to.
        if (mCurrentPage < mPageCount - 1 && mPageOffset > 0f) {
            if (mPageOffset <= 0.5f) {
                // At density 1 the step is 20 px: offset 0.25 moves the right end 10 px, and 0.5
                // brings it to the far edge of the next dot.
                end += step * (mPageOffset * 2f);
            } else {
                end += step;
                // At offset 0.75 the left end has moved 10 px, halfway across the gap; as the
                // offset nears 1 the bar covers only the next dot.
                start += step * ((mPageOffset - 0.5f) * 2f);
            }
        }
        mInkRect.set(start, centerY - radius, end, centerY + radius);
        // A corner radius of half the height makes the unstretched bar a circle exactly over the
        // current dot.
        canvas.drawRoundRect(mInkRect, radius, radius, mSelectedPaint);
    }
}
