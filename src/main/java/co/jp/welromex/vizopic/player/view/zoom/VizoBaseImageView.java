package co.jp.welromex.vizopic.player.view.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import co.jp.welromex.vizopic.net.downloader.VizoDownloadTask;

import java.net.URL;
import java.util.LinkedList;

/**
 * Base view for downloaded images. It supplies 200 ms fade animations and a cross-fade between
 * bitmaps. Subclasses set mImageURL and mDownloadTask.
 */
public class VizoBaseImageView extends AppCompatImageView {

    /** ダウンロードURL*/
    protected URL mImageURL;

    /** サムネイルの画像読み込みThread*/
    protected VizoDownloadTask mDownloadTask = null;

    /**
     * Milliseconds passed to startTransition, so the cross-fade finishes almost at once.
     */
    private final int FADE_DURATION = 5;

    public VizoBaseImageView(Context context) {
        super(context);
    }

    public VizoBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoBaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected Animation fadeinAnimation() {
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Set the interpolator for the animation
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        // Set the duration of the animation
        fadeInAnimation.setDuration(200);
        // Keeps the final alpha after the animation ends instead of snapping back to the start
        // value.
        fadeInAnimation.setFillAfter(true);
        return fadeInAnimation;
    }

    protected Animation fadeOutAnimation() {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setFillAfter(true);
        return fadeOutAnimation;
    }
    protected void animation() {
        // false lets each child keep its own interpolator. Both children start together and run
        // over the same 200 ms.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeinAnimation());
        animationSet.addAnimation(fadeOutAnimation());
        // setAnimation only schedules the set; it runs when the view is next drawn.
        this.setAnimation(animationSet);
    }

    /**
     * Returns null and leaves the current drawable when the list is null or empty. The transition
     * fades from layer 0 to layer 1; a single bitmap fills both, since a transition reads two.
     */
    protected TransitionDrawable transitionImage(LinkedList<Bitmap> bitmaps) {
        Drawable[] layers = null;
        TransitionDrawable transitionDrawable = null;
        if (bitmaps != null && bitmaps.size() > 0) {
            layers = new Drawable[Math.max(2, bitmaps.size())];
            for (int i = 0; i < layers.length; i ++) {
                layers[i] = new BitmapDrawable(getResources(), bitmaps.get(Math.min(i, bitmaps.size() - 1)));
            }
            transitionDrawable = new TransitionDrawable(layers);
            // The drawable is installed on the view before startTransition so the view draws the
            // running fade.
            this.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(FADE_DURATION);
            transitionDrawable.setAlpha(255);
            // Marks the drawable opaque, so the view may skip drawing what lies beneath it.
            transitionDrawable.setOpacity(PixelFormat.OPAQUE);
        }
        return transitionDrawable;
    }
    /**
     * Null until a subclass assigns mImageURL.
     */
    public final URL getLocation() {
        return mImageURL;
    }
}
