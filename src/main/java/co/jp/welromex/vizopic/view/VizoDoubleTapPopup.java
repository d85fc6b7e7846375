/*
 * Full-screen overlay that stays hidden after initView, appears on show and hides again on its own
 * tap, reporting each change to the listener passed to show. initView has to run first, since it
 * installs the click handler; without it nothing ever closes the overlay.
 */
package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Full-screen tutorial telling that a double tap on the preview locks focus; a tap closes it.
 */
public class VizoDoubleTapPopup extends FrameLayout implements View.OnClickListener {
    private OnDoubleTapPopupListener mListener;

    public interface OnDoubleTapPopupListener {
        void onShow();

        void onDismiss();
    }

    public VizoDoubleTapPopup(Context context) {
        super(context);
    }

    public VizoDoubleTapPopup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoDoubleTapPopup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hidden until show().
     */
    public void initView() {
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void show(OnDoubleTapPopupListener listener) {
        mListener = listener;
        setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap arriving once the overlay is already gone does nothing, so onDismiss fires at most
        // once per show.
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        if (mListener != null) {
            // The listener is cleared before onDismiss runs, so a dismiss callback that calls show
            // again keeps its new listener.
            OnDoubleTapPopupListener listener = mListener;
            mListener = null;
            listener.onDismiss();
        }
    }
}
