/*
 * Toolbar that blanks the built-in title and shows its own TextView instead, re-centered
 * horizontally after every layout pass. The constructor styles that TextView from the
 * titleTextAppearance attribute and a fixed dark gray color, and reads the theme's action bar size
 * into maxheight. setTitle writes only to this TextView. hide and show slide the whole bar up out
 * of view and back with translation animations.
 */
package co.jp.welromex.vizopic.view.chanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.util.Utils;

public class VizoChannelToolBar extends Toolbar {

    private TextView titleView;
    private int maxheight;

    public VizoChannelToolBar(Context context) {
        this(context, null);
    }

    public VizoChannelToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public VizoChannelToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the base setTitle directly, because the override below writes to titleView, which
        // is still null at this point.
        super.setTitle("");

        // getDimension returns pixels, or 0 when the theme lacks actionBarSize.
        TypedArray sizeArray = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        maxheight = (int) sizeArray.getDimension(0,0);
        sizeArray.recycle();

        titleView = new TextView(context);
        int appearance = 0;
        // Resolves titleTextAppearance from the XML attrs first, then from the defStyleAttr style;
        // 0 means none was found, so the TextView keeps its default appearance.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, new int[]{R.attr.titleTextAppearance}, defStyleAttr, 0);
        try {
            appearance = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        if (appearance > 0) {
            titleView.setTextAppearance(context, appearance);
        }
        // When Utils.hasM() is true, the getColor overload that also takes a theme (null here) is
        // used; otherwise the single-argument form is used.
        if (Utils.hasM()) {
            titleView.setTextColor(getResources().getColor(R.color.colorDarkGray, null));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.colorDarkGray));
        }
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Lets the bar shrink below any minimum height the base Toolbar style sets.
        setMinimumHeight(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-centers after the base layout runs; e.g. a width of 1080 and a title width of 300
        // give x = 390.
        this.titleView.setX((getWidth() - this.titleView.getWidth()) / 2);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * setY works through translationY, so a later hide() or show() animation replaces this
     * position.
     */
    public void setViewPosition(float position){
        this.setY(position);
        requestLayout();
    }

    /**
     * Translating by -getBottom() moves the bar up by its own bottom-edge position, so it ends
     * entirely above the parent's top edge.
     */
    public void hide() {
        animate()
                .translationY(-getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Animates back to translation 0, undoing hide().
     */
    public void show() {
        animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
