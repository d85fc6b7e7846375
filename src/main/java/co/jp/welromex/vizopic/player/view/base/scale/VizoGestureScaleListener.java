/*
 * Converts pinch gestures from a ScaleGestureDetector into changes to the inherited viewport
 * rectangle. onScaleBegin records the starting spans. Each onScale then rescales the viewport by
 * the ratio of previous to current span on each axis, moves it so the point under the fingers
 * stays put, and constrains it. It then hands the span change and the viewport to the
 * OnScaleListener. onScaleBegin must run before onScale so that the previous spans are set.
 */
package co.jp.welromex.vizopic.player.view.base.scale;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import co.jp.welromex.vizopic.player.view.base.VizoGesture;

/**
 * Turns pinch gestures into viewport changes and reports the span delta
 * together with the updated viewport.
 */
public final class VizoGestureScaleListener extends VizoGesture
        implements ScaleGestureDetector.OnScaleGestureListener {


    private float mLastSpan = 0;
    private PointF viewportFocus = new PointF();
    private float scaleFactor = 1.f;
    private float lastSpanX;
    private float lastSpanY;
    private OnScaleListener listener;
    public VizoGestureScaleListener(OnScaleListener listener) {
        this.listener  = listener;
    }


    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

        float spanX = scaleGestureDetector.getCurrentSpanX();
        float spanY = scaleGestureDetector.getCurrentSpanY();

        // Ratio of old to new span: spreading from 100 to 200 px halves a width of 2 to 1, so the
        // viewport shrinks as the fingers part.
        float newWidth = lastSpanX / spanX * mCurrentViewport.width();
        float newHeight = lastSpanY / spanY * mCurrentViewport.height();

        float focusX = scaleGestureDetector.getFocusX();
        float focusY = scaleGestureDetector.getFocusY();
        // Maps the gesture focus into viewport coordinates.
        hitPoint(focusX,focusY,viewportFocus);

        // Left is chosen so the focus keeps its screen fraction: focus x 250 in content 0..1000,
        // viewportFocus.x 0.5 and newWidth 1 give left 0.25. The y term measures from the
        // content's bottom because screen y grows downward; right and bottom are set just after.
        mCurrentViewport.set(
                        viewportFocus.x
                        - newWidth * (focusX - mContentView.left)
                        / mContentView.width(),
                viewportFocus.y
                        - (mContentView.bottom - focusY)
                        * newHeight
                        / mContentView.height(),
                0,
                0
        );
        mCurrentViewport.right = mCurrentViewport.left + newWidth;
        mCurrentViewport.bottom = mCurrentViewport.top + newHeight;
        constrainViewport();
        float currentSpan = scaleGestureDetector.getCurrentSpan();
        float span = currentSpan - mLastSpan;

        // Stored so the next call reports only the change since this event.
        mLastSpan = scaleGestureDetector.getCurrentSpan();
        listener.onScale(span,mCurrentViewport);
        lastSpanX = spanX;
        lastSpanY = spanY;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        mLastSpan = scaleGestureDetector.getCurrentSpan();
        lastSpanX = scaleGestureDetector.getCurrentSpanX();
        lastSpanY = scaleGestureDetector.getCurrentSpanY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }

    public void setCurrentViewport(RectF rect){
        mCurrentViewport.set(rect);
    }

    public interface OnScaleListener{
        boolean onScale(float span, RectF rect);
    }
}
