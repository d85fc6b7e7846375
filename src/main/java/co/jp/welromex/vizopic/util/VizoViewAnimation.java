package co.jp.welromex.vizopic.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the editor's views, in fractions of the view's own size.
 */
public class VizoViewAnimation {

    private static final long DURATION = 300L;

    private VizoViewAnimation() {
    }

    /**
     * The view leaves to the left.
     */
    public static Animation animationOutToLeft() {
        return slide(0f, -1f, 0f, 0f);
    }

    /**
     * The view comes in from the left.
     */
    public static Animation animationInFromLeft() {
        return slide(-1f, 0f, 0f, 0f);
    }

    /**
     * The view goes down out of sight and stays there.
     */
    public static Animation animationDown() {
        Animation animation = slide(0f, 0f, 0f, 1f);
        animation.setFillAfter(true);
        return animation;
    }

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
