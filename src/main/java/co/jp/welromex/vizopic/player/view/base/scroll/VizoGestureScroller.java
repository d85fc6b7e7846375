package co.jp.welromex.vizopic.player.view.base.scroll;

import android.graphics.RectF;
import android.view.MotionEvent;

import co.jp.welromex.vizopic.player.view.base.VizoGesture;

/**
 * Pans the viewport on two-finger scrolls and forwards single-finger
 * gestures to a {@link VizoScrollerListener}.
 */
public class VizoGestureScroller extends VizoGesture
        implements VizoGestureScrollListener.OnGestureScrollListener {

    private final VizoScrollerListener listener;

    public VizoGestureScroller(VizoScrollerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Two pointers pan the viewport; any other count goes to the listener as move or lift.
        if(hasTwoFingers(e2)) {
            // Scrolling uses math based on the viewport (as opposed to math using pixels).
            float viewportOffsetX = distanceX * mCurrentViewport.width() / mContentView.width();
            // Negated because screen y grows downward. Example: content 1000 px wide, viewport
            // width 2, distanceX 100 gives an offset of 0.2.
            float viewportOffsetY = -distanceY * mCurrentViewport.height() / mContentView.height();


            // Updates the viewport.
            setViewportBottomLeft(mCurrentViewport.left + viewportOffsetX, mCurrentViewport.bottom + viewportOffsetY);
        }else{
            // The raw action is compared, so only plain ACTION_MOVE and ACTION_UP match;
            // pointer-specific actions do nothing.
            switch (e2.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    listener.onMoving(e2);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onSingleUp(e2);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        listener.onDown(motionEvent);
        return true;
    }

    @Override
    public boolean onSingleUp(MotionEvent motionEvent) {
        listener.onSingleUp(motionEvent);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent) {
        // A fling is reported only as a single-finger lift, and only when its final event is
        // ACTION_UP.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                listener.onSingleUp(motionEvent);
                break;
        }
        return true;
    }

    public void updateCurrentViewport(RectF rect){
        mCurrentViewport.set(rect);
    }

    @Override
    public void setCurrentViewport(int w, int h) {
        super.setCurrentViewport(w,h);
        listener.onCanvasChanged(mCurrentViewport);
    }

    @Override
    public void setContentViewBounds(int width, int height) {
        super.setContentViewBounds(width,height);
        // The content bounds go through the same callback used for viewport pans.
        listener.onViewPortChange(mContentView);

    }
    private void setViewportBottomLeft(float x, float y) {
        /*
         * Constrains within the scroll range: the viewport extremes (-1 to 1)
         * minus the viewport size.
         */

        float currentWidth = mCurrentViewport.width();
        float currentHeight = mCurrentViewport.height();

        // Computes the new viewport left and bottom
        x = Math.max(-1.0f, Math.min(x, 1.0f - currentWidth));
        // Left stays in [-1, 1 - width] and the larger y edge in [-1 + height, 1]. Example: width
        // 0.5 allows left from -1 to 0.5.
        y = Math.max(-1.0f + currentHeight, Math.min(y, 1.0f));

        // RectF top is y minus the height, so top stays below bottom numerically.
        mCurrentViewport.set(x, y - currentHeight, x + currentWidth, y);
        constrainViewport();

        // Notifies the listener of the new viewport.
        listener.onViewPortChange(mCurrentViewport);
        // The listener receives the same viewport through both callbacks.
        listener.onCanvasChanged(mCurrentViewport);
    }


    private boolean hasTwoFingers(MotionEvent motionEvent){
        // Exactly two; three or more pointers take the single-finger path.
        return (motionEvent.getPointerCount() == 2);
    }

}
