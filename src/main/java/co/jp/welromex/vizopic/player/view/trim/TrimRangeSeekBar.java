/*
 * Draws a horizontal track, the selected span and two circular thumbs, and lets touch move either
 * thumb. Values map linearly to pixels through valueToScreen and screenToValue, which onDraw,
 * evalPressedThumb and trackTouchEvent all share. A touch picks a thumb on down, moves it through
 * the clamping setters on each move, and clears it on up or cancel. mPressedThumb is the state
 * that links those events. The setters keep absoluteMin ≤ selectedMin ≤ selectedMax ≤ absoluteMax.
 */
package co.jp.welromex.vizopic.player.view.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;

/**
 * A bar with two thumbs that select a range of integer values, here frame indices. The selected
 * bounds are reported as Integer objects to OnRangeSeekBarChangeListener, on release, and on every
 * drag step too when notify-while-dragging is on.
 */
public class TrimRangeSeekBar extends View {

    /**
     * The whole range stays 0 to 100 until setRangeValues replaces it.
     */
    private int absoluteMinValue = 0;
    private int absoluteMaxValue = 100;
    private int selectedMinValue = 0;
    private int selectedMaxValue = 100;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;

    /**
     * One Paint serves the track, the span and both thumbs, so its color is set again before each
     * shape is drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mThumbRadius;
    private float mLineHeight;
    /**
     * The thumb being dragged, or null.
     */
    private Thumb mPressedThumb;

    private enum Thumb {MIN, MAX}

    public TrimRangeSeekBar(Context context) {
        super(context);
        init();
    }

    public TrimRangeSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimRangeSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mThumbRadius = getResources().getDimension(R.dimen.trim_thumb_radius);
        mLineHeight = getResources().getDimension(R.dimen.trim_line_height);
        setFocusable(true);
    }

    /**
     * Sets the whole range and selects all of it.
     */
    public void setRangeValues(int min, int max) {
        absoluteMinValue = min;
        // A max below min collapses the range to one value; for example (10, 5) gives 10..10,
        // which valueToScreen handles as a zero range.
        absoluteMaxValue = Math.max(min, max);
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        invalidate();
    }

    /**
     * Kept between the range's minimum and the selected maximum.
     */
    public void setSelectedMinValue(int value) {
        // Example with range 0..100 and selected max 60: a value of 80 becomes 60, and a value of
        // -5 becomes 0.
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
        invalidate();
    }

    /**
     * Kept between the selected minimum and the range's maximum.
     */
    public void setSelectedMaxValue(int value) {
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint, the bar takes twenty thumb radii, which is ten thumb
        // diameters.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (mThumbRadius * 20);
        }
        // The height fits one thumb diameter plus vertical padding, and it is cut down to the
        // given height whenever the parent imposes one.
        int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumbs and a track mLineHeight tall are both centered on the view's vertical middle.
        float centerY = getHeight() / 2f;
        float left = valueToScreen(absoluteMinValue);
        float right = valueToScreen(absoluteMaxValue);
        float minX = valueToScreen(selectedMinValue);
        float maxX = valueToScreen(selectedMaxValue);
        // Whole range, then the selected part over it, then the two thumbs.
        mPaint.setColor(getResources().getColor(R.color.trim_line));
        canvas.drawRect(left, centerY - mLineHeight / 2, right, centerY + mLineHeight / 2, mPaint);
        mPaint.setColor(getResources().getColor(R.color.trim_selected));
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);
        drawThumb(canvas, minX, centerY, mPressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, mPressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        mPaint.setColor(getResources().getColor(pressed ? R.color.trim_thumb_pressed : R.color.trim_thumb));
        canvas.drawCircle(x, y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down away from both thumbs gives null, and the event falls back to default
                // View handling.
                mPressedThumb = evalPressedThumb(event.getX());
                if (mPressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a parent such as a scrolling container from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Tracking the down itself moves the chosen thumb under the finger at once.
                trackTouchEvent(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    trackTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    // The position of the up is applied before the thumb is cleared, and the
                    // listener is then called once even if nothing changed.
                    trackTouchEvent(event);
                    mPressedThumb = null;
                    setPressed(false);
                    invalidate();
                    notifyListener();
                }
                break;
        }
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        // The value from screenToValue is clamped by the setter, so the MIN thumb cannot pass the
        // MAX thumb, though both can land on one value.
        int value = screenToValue(event.getX());
        int oldMin = selectedMinValue;
        int oldMax = selectedMaxValue;
        if (mPressedThumb == Thumb.MIN) {
            setSelectedMinValue(value);
        } else if (mPressedThumb == Thumb.MAX) {
            setSelectedMaxValue(value);
        }
        // Calls the listener only when a bound actually changed, so small moves within one value
        // do not repeat the call.
        if (notifyWhileDragging && (oldMin != selectedMinValue || oldMax != selectedMaxValue)) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
        }
    }

    /**
     * The thumb within reach of x. When both are, the one on x's side, or the nearer one; when
     * they sit on one value, the one that can still move away from the range's end.
     */
    private Thumb evalPressedThumb(float x) {
        float minX = valueToScreen(selectedMinValue);
        float maxX = valueToScreen(selectedMaxValue);
        // A thumb is within reach when the touch falls within two radii, one diameter, of its
        // center.
        boolean minReach = Math.abs(x - minX) <= mThumbRadius * 2;
        boolean maxReach = Math.abs(x - maxX) <= mThumbRadius * 2;
        if (minReach && maxReach) {
            // Example with radius 15 and thumbs at x 100 and 140: a touch at 115 reaches both,
            // lies between them, and is nearer MIN (15 against 25). When both thumbs sit at the
            // range's maximum, MIN is chosen so it can be dragged left.
            return x < minX ? Thumb.MIN : (x > maxX ? Thumb.MAX
                    : (minX == maxX ? (selectedMaxValue == absoluteMaxValue ? Thumb.MIN : Thumb.MAX)
                    : (x - minX < maxX - x ? Thumb.MIN : Thumb.MAX)));
        }
        if (minReach) {
            return Thumb.MIN;
        }
        return maxReach ? Thumb.MAX : null;
    }

    private float valueToScreen(int value) {
        // The usable track runs from one radius inside the left padding to one radius inside the
        // right padding, so thumbs at the ends stay fully visible.
        float start = getPaddingLeft() + mThumbRadius;
        float length = getWidth() - getPaddingRight() - mThumbRadius - start;
        int range = absoluteMaxValue - absoluteMinValue;
        if (range == 0) {
            return start;
        }
        // Example with no padding, radius 10 and width 220: start is 10 and length is 200, so
        // value 25 in 0..100 maps to 60.
        return start + length * (value - absoluteMinValue) / range;
    }

    private int screenToValue(float x) {
        float start = getPaddingLeft() + mThumbRadius;
        float length = getWidth() - getPaddingRight() - mThumbRadius - start;
        // Before layout, when the width is 0, length comes out negative, so the minimum is
        // returned.
        if (length <= 0) {
            return absoluteMinValue;
        }
        // The ratio is clamped so touches past either end pin to the bounds, then rounded; for
        // example x 65 gives 0.275, then 27.5, then 28.
        float ratio = Math.max(0f, Math.min(1f, (x - start) / length));
        return absoluteMinValue + Math.round(ratio * (absoluteMaxValue - absoluteMinValue));
    }

    public interface OnRangeSeekBarChangeListener {
        /**
         * The bounds arrive boxed as Integer, so implementations cast them to read the values.
         */
        void onRangeSeekBarValuesChanged(TrimRangeSeekBar bar, Object minValue, Object maxValue);
    }
}
