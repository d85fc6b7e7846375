/*
 * Callbacks for viewport and content-bound changes and for touch down, move, release and fling
 * events from scroll gestures.
 */
package co.jp.welromex.vizopic.player.view.base.scroll;

import android.graphics.RectF;
import android.view.MotionEvent;

public interface VizoScrollerListener {
    void onCanvasChanged(RectF rect);
    void onViewPortChange(RectF rect);
    void onSingleUp(MotionEvent motionEvent);
    void onMoving(MotionEvent motionEvent);
    void onDown(MotionEvent motionEvent);
    void onFling(MotionEvent motionEvent);
}
