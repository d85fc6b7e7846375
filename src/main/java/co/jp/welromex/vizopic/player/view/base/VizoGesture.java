package co.jp.welromex.vizopic.player.view.base;

import android.graphics.PointF;
import android.graphics.RectF;

public class VizoGesture {
    
    // Current attribute values and Viewport.
    
    protected static final float AXIS_X_MIN = -1f;
    protected static final float AXIS_X_MAX = 1f;
    protected static final float AXIS_Y_MIN = -1f;
    protected static final float AXIS_Y_MAX = 1f;

    protected RectF mContentView = new RectF();
    protected RectF mCurrentViewport = new RectF(AXIS_X_MIN, AXIS_Y_MIN, AXIS_X_MAX, AXIS_Y_MAX);
    
    /**
     * Ensures that current viewport is within bounds.
     */
    protected void constrainViewport() {
        // Clamps the edges into [-1, 1]. Bottom and right stay at least one float step past top
        // and left, so width and height stay positive after clamping.
        mCurrentViewport.left = Math.max(AXIS_X_MIN, mCurrentViewport.left);
        mCurrentViewport.top = Math.max(AXIS_Y_MIN, mCurrentViewport.top);
        mCurrentViewport.bottom = Math.max(Math.nextUp(mCurrentViewport.top),
                Math.min(AXIS_Y_MAX, mCurrentViewport.bottom));
        mCurrentViewport.right = Math.max(Math.nextUp(mCurrentViewport.left),
                Math.min(AXIS_X_MAX, mCurrentViewport.right));
    }
    
    /**
     * Sets the content size.
     */
    public void setContentViewBounds(int width, int height) {
        // Only right and bottom change, so the content rectangle keeps its current left and top
        // (0, 0 unless set elsewhere).
        mContentView.right = width;
        mContentView.bottom = height;
    }
    
    /**
     * Sets the right and bottom edges of the current viewport.
     */
    public void setCurrentViewport(int width, int height) {
        mCurrentViewport.right = width;
        mCurrentViewport.bottom = height;
    }
    
    /**
     * Returns a copy of the current viewport, in the -1..1 units of the content.
     */
    public RectF getCurrentViewport() {
        return new RectF(mCurrentViewport);
    }

    /**
     * Maps a content coordinate to a point in the data set coordinate system (that is, the
     * ranges specified by {@code mCurrentViewport.left}, etc.).
     *
     * @return true if x,y was in the content rectangle
     */
    protected boolean hitPoint(float x, float y, PointF dest) {
        // The int cast truncates toward zero, so x = -0.5 is tested as 0.
        if (!mContentView.contains((int) x, (int) y)) {
            return false;
        }
        // Y is flipped, so the content bottom maps to viewport top. With content 100 px wide and
        // tall and viewport [-1, 1]: x=50 gives 0, y=100 gives -1, and y=0 gives +1.
        dest.set(mCurrentViewport.left
                        + mCurrentViewport.width()
                        * (x - mContentView.left) / mContentView.width(),
                mCurrentViewport.top
                        + mCurrentViewport.height()
                        * (y - mContentView.bottom) / -mContentView.height());
        return true;
    }
}
