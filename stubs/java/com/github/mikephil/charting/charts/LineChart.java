/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the library is not served here).
 * A View that keeps its LineData and draws each data set as a line in its view port (the view less the offsets
 * that axis labels, legend and the extra right offset take). It shows at most the visible x range, from the x
 * moved to, and takes no touches.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/**
 * Redraws everything in onDraw: it sizes the view port from the widths of the y labels, the
 * heights of the x axis and legend rows and the extra right offset, then works out the x window
 * from the data bounds, the visible range and the x moved to. The setters and
 * notifyDataSetChanged, setVisibleXRangeMaximum, moveViewToX and clearValues only store state and
 * post a redraw. Unlike MPAndroidChart, it has no animation, highlighting or touch handling.
 */
public class LineChart extends View {
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private LineData mData;
    private String mDescription;
    private boolean mDrawGridBackground;
    private float mExtraRightOffset;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mLowestVisibleX = -Float.MAX_VALUE;

    public LineChart(Context context) {
        super(context);
        initTextSize();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextSize();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextSize();
    }

    private void initTextSize() {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    /** In pixels. */
    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Text drawn at the bottom right of the view port; null draws none. */
    public void setDescription(String description) {
        mDescription = description;
    }

    /** This chart takes no touches, so it is never dragged. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This chart takes no touches, so it is never scaled. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Call after the data changed; redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        postInvalidate();
    }

    /** At most this x range is shown across the view port. */
    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMaximum = range;
        postInvalidate();
    }

    /** Shows the x range from x on, as far as the data reaches; near the end, the last visible range. */
    public void moveViewToX(float x) {
        mLowestVisibleX = x;
        postInvalidate();
    }

    /** Removes all data sets from the data. */
    public void clearValues() {
        if (mData != null) {
            mData.clearValues();
        }
        mLowestVisibleX = -Float.MAX_VALUE;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = mPaint.getFontSpacing();
        float pad = textHeight / 2;
        boolean hasEntries = mData != null && mData.getEntryCount() > 0;
        float yMin = hasEntries ? mData.getYMin() : 0;
        float yMax = hasEntries ? mData.getYMax() : 0;
        String[] leftLabels = axisLabels(mAxisLeft, yMin, yMax);
        String[] rightLabels = axisLabels(mAxisRight, yMin, yMax);
        float bottom = (mXAxis.isEnabled() ? textHeight + pad : 0) + (mLegend.isEnabled() ? textHeight + pad : 0);
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), labelsWidth(leftLabels, pad), 0,
                mExtraRightOffset + labelsWidth(rightLabels, pad), bottom);
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        float xLeft = 0;
        float xSpan = 0;
        if (hasEntries) {
            xSpan = Math.min(mData.getXMax() - mData.getXMin(), mVisibleXRangeMaximum);
            xLeft = Math.max(mData.getXMin(), Math.min(mLowestVisibleX, mData.getXMax() - xSpan));
        }
        drawYAxis(canvas, mAxisLeft, leftLabels, content.left - pad, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, rightLabels, content.right + pad, Paint.Align.LEFT);
        if (mXAxis.isEnabled() && hasEntries) {
            drawXAxis(canvas, format(xLeft), format(xLeft + xSpan), content.bottom + textHeight);
        }
        if (hasEntries) {
            canvas.save();
            canvas.clipRect(content);
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                drawDataSet(canvas, mData.getDataSetByIndex(i), xLeft, xSpan);
            }
            canvas.restore();
        }
        if (mLegend.isEnabled() && mData != null) {
            drawLegend(canvas, getHeight() - pad);
        }
        if (mDescription != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.GRAY);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, content.right - pad, content.bottom - pad, mPaint);
        }
    }

    private String[] axisLabels(YAxis axis, float dataMin, float dataMax) {
        if (!axis.isEnabled()) {
            return new String[0];
        }
        // Only two labels, the axis minimum and maximum, unlike MPAndroidChart, which spreads
        // several labels at rounded steps across the axis.
        return new String[] {format(axis.getAxisMinimum(dataMin)), format(axis.getAxisMaximum(dataMax))};
    }

    private float labelsWidth(String[] labels, float pad) {
        float width = 0;
        for (String label : labels) {
            width = Math.max(width, mPaint.measureText(label) + pad * 2);
        }
        return width;
    }

    private static String format(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, String[] labels, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.LTGRAY);
            // Always five evenly spaced lines, whatever the values, unlike MPAndroidChart, which
            // draws grid lines at its label positions.
            for (int i = 0; i <= 4; i++) {
                float y = content.top + content.height() * i / 4;
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextAlign(align);
        canvas.drawText(labels[0], x, content.bottom, mPaint);
        canvas.drawText(labels[1], x, content.top + mPaint.getTextSize(), mPaint);
    }

    private void drawXAxis(Canvas canvas, String first, String last, float baseline) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.LTGRAY);
            for (int i = 0; i <= 4; i++) {
                float x = content.left + content.width() * i / 4;
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
        }
        boolean inside = mXAxis.isAvoidFirstLastClippingEnabled();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.CENTER);
        canvas.drawText(first, content.left, baseline, mPaint);
        mPaint.setTextAlign(inside ? Paint.Align.RIGHT : Paint.Align.CENTER);
        canvas.drawText(last, content.right, baseline, mPaint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet dataSet, float xLeft, float xSpan) {
        int count = dataSet.getEntryCount();
        if (count == 0) {
            return;
        }
        YAxis axis = dataSet.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float yMin = axis.getAxisMinimum(mData.getYMin());
        float yMax = axis.getAxisMaximum(mData.getYMax());
        if (yMax <= yMin) {
            yMin -= 1;
            yMax += 1;
        }
        // Only the visible entries and one neighbour on each side.
        int first = 0;
        while (first < count - 1 && dataSet.getEntryForIndex(first + 1).getX() < xLeft) {
            first++;
        }
        int last = first;
        while (last < count - 1 && dataSet.getEntryForIndex(last).getX() <= xLeft + xSpan) {
            last++;
        }
        float[] xs = new float[last - first + 1];
        float[] ys = new float[xs.length];
        RectF content = mViewPortHandler.getContentRect();
        for (int i = 0; i < xs.length; i++) {
            Entry entry = dataSet.getEntryForIndex(first + i);
            xs[i] = content.left + (xSpan > 0 ? (entry.getX() - xLeft) / xSpan * content.width() : 0);
            ys[i] = content.bottom - (entry.getY() - yMin) / (yMax - yMin) * content.height();
        }
        mPath.reset();
        mPath.moveTo(xs[0], ys[0]);
        float intensity = dataSet.getCubicIntensity();
        for (int i = 1; i < xs.length; i++) {
            if (dataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Control points follow the direction from the point before to the point after.
                int before = Math.max(i - 2, 0);
                int after = Math.min(i + 1, xs.length - 1);
                mPath.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * intensity,
                        ys[i - 1] + (ys[i] - ys[before]) * intensity,
                        xs[i] - (xs[after] - xs[i - 1]) * intensity,
                        ys[i] - (ys[after] - ys[i - 1]) * intensity, xs[i], ys[i]);
            } else {
                mPath.lineTo(xs[i], ys[i]);
            }
        }
        mPaint.setColor(dataSet.getColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dataSet.getLineWidth(),
                getResources().getDisplayMetrics()));
        canvas.drawPath(mPath, mPaint);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < xs.length; i++) {
            if (dataSet.isDrawCirclesEnabled()) {
                mPaint.setColor(dataSet.getColor());
                // The radius is a third of the text size, unlike MPAndroidChart, which uses the
                // data set's own circle radius setting.
                canvas.drawCircle(xs[i], ys[i], mPaint.getTextSize() / 3, mPaint);
            }
            if (dataSet.isDrawValuesEnabled()) {
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(format(dataSet.getEntryForIndex(first + i).getY()), xs[i],
                        ys[i] - mPaint.getTextSize() / 2, mPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float baseline) {
        float x = mViewPortHandler.getContentRect().left;
        float size = mPaint.getTextSize();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet dataSet = mData.getDataSetByIndex(i);
            if (dataSet.getLabel() == null) {
                continue;
            }
            mPaint.setColor(dataSet.getColor());
            canvas.drawRect(x, baseline - size, x + size, baseline, mPaint);
            x += size * 1.5f;
            mPaint.setColor(Color.BLACK);
            canvas.drawText(dataSet.getLabel(), x, baseline, mPaint);
            x += mPaint.measureText(dataSet.getLabel()) + size;
        }
    }
}
