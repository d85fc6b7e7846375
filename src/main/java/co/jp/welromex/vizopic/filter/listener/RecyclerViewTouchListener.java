/*
 * Reports taps and long presses on RecyclerView rows to a RecyclerViewOnClicklistener. Each
 * intercepted event over a row is fed to a GestureDetector. A tap is detected inline when the
 * detector returns true for the finishing up event. A long press arrives later through the
 * detector's callback, which finds the row again from the press location.
 */
package co.jp.welromex.vizopic.filter.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a list row into onClick and a long press into onLongClick, each with the row's
 * adapter position. The touch is never consumed, so the row's own click listeners still run.
 */
public class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Created in the constructor; it sees only the events that onInterceptTouchEvent passes on.
     */
    private GestureDetector mGestureDetector;
    private RecyclerViewOnClicklistener mClickListener;

    public RecyclerViewTouchListener(Context context, final RecyclerView recyclerView,
                                     final RecyclerViewOnClicklistener clickListener) {
        mClickListener = clickListener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap's up event as handled, and
                // onInterceptTouchEvent takes that as its click signal.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A press over empty space, or on a row whose adapter position is not settled,
                // gives NO_POSITION and no callback.
                int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
                if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                    mClickListener.onLongClick(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, events outside any row, or with no listener set, never
        // reach the detector.
        if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                mClickListener.onClick(child, position);
            }
        }
        // Returning false leaves the gesture with the list and its rows, so scrolling and the
        // rows' own listeners keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
