package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Container base of the app's panels (share sheet, upload popup, adjust panel, messages). It
 * slides a view up into place when shown and down by its own height when hidden.
 */
public class VizoBaseView extends FrameLayout {

    private static final int SLIDE_DURATION = 300;

    public VizoBaseView(Context context) {
        super(context);
    }

    public VizoBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Slides this view in (VISIBLE) or out (GONE or INVISIBLE); the listener may be null.
     */
    public void setVisible(int visibility, @Nullable Animation.AnimationListener listener) {
        animationUpDown(this, visibility, listener);
    }

    protected void animationUpDown(View view, int visibility) {
        animationUpDown(view, visibility, null);
    }

    /**
     * The visibility is applied at once. A parent still draws a child whose animation runs, so
     * the slide out stays visible until it ends.
     */
    protected void animationUpDown(View view, int visibility,
                                   @Nullable Animation.AnimationListener listener) {
        TranslateAnimation animation;
        if (visibility == View.VISIBLE) {
            animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        } else {
            animation = new TranslateAnimation(0, 0, 0, view.getHeight());
        }
        animation.setDuration(SLIDE_DURATION);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }
}
