/*
 * Draws a direction arrow over the line chart, at the right edge and level with the newest plotted
 * value. setDirection supplies the direction, and the arrow shows only while it is not
 * DIRECTION_NONE. The vertical position assumes a left axis fixed at -10..10, which is how
 * VizoPanoViewHandle sets it up.
 */
package co.jp.welromex.vizopic.view.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import co.jp.welromex.vizopic.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class VizoPanoView extends LineChart {
    private Paint mPaintLine;
    private Paint mPaintArrow;
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    private int mDirection = DIRECTION_NONE;
    private Bitmap mDirectionArrow = null;
    public VizoPanoView(Context context) {
        super(context);
        initPaint();
    }

    public VizoPanoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VizoPanoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Every constructor calls this, so the paints and the arrow bitmap exist before the first
     * onDraw and the resource is decoded once, not on each frame.
     */
    private void initPaint(){
        mPaintLine = new Paint();
        mPaintLine.setColor(getResources().getColor(R.color.colorButtonWelCome));
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(1f);
        mPaintLine.setStyle(Paint.Style.STROKE);

        mPaintArrow = new Paint();
        mDirectionArrow = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pano_direction_right);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float chartWidth = mViewPortHandler.getChartWidth();
        // Half of the content height, with offsetTop not added, serves as the zero line for the
        // ±10 axis.
        float chartHeight = (mViewPortHandler.getChartHeight() - (mViewPortHandler.offsetTop() + mViewPortHandler.offsetBottom()))/2;

        LineData lineData = getData();
        if (lineData != null) {
            ILineDataSet iLineDataSet = lineData.getDataSetByIndex(0);
            if (iLineDataSet != null) {
                Entry lastEntry = iLineDataSet.getEntryForIndex(iLineDataSet.getEntryCount() - 1);
                // Maps the last value to a pixel distance from that zero line. With a half height
                // of 100, y = 4 and y = -4 both give 40.
                float value = Math.abs(lastEntry.getY()) * chartHeight/10;

                // Positive values raise the arrow's top edge and negative values lower it. With
                // half height 100, y = 4 gives 60 and y = -4 gives 140.
                float arrowTop = lastEntry.getY() > 0 ? chartHeight - value : chartHeight + value;
                if (mDirection != DIRECTION_NONE && mDirectionArrow != null) {
                    // Right-aligns the bitmap within the chart width.
                    canvas.drawBitmap(mDirectionArrow, chartWidth - mDirectionArrow.getWidth(), arrowTop, mPaintArrow);
                }
            }
        }
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }
}
