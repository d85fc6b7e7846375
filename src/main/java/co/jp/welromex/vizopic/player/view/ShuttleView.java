/*
 * Wraps the inflated shuttle_view layout, whose seek bar mirrors the playing frame, inside a
 * FrameLayout. Construction inflates the layout and adds it full width as this view's child.
 * setAnchorView then places this view in the anchor once. setMax and setProgress act on the seek
 * bar, while show and hide change this view's visibility.
 */
package co.jp.welromex.vizopic.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;

/**
 * Seek bar showing the playing position, attached to the top of an anchor layout.
 */
public class ShuttleView extends FrameLayout {

    private FrameLayout mAnchor;
    private View mRoot;
    private SeekBar mSeekBar;
    private Context mContext;
    /**
     * Records the last show or hide call; it is only written, never read, within this class.
     */
    private boolean mShowing;

    public ShuttleView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShuttleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShuttleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        makeControllerView();
    }


    /**
     * Inflated with no parent, so its size comes from the parameters passed to addView in
     * initControllerView.
     */
    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.shuttle_view, null);
        initControllerView(mRoot);
        return mRoot;
    }

    private void initControllerView(View v) {
        mSeekBar = v.findViewById(R.id.shuttle_seekbar);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(mRoot, params);
    }

    public void setMax(int max){
        mSeekBar.setMax(max);
    }

    public void setProgress(int progress){
        mSeekBar.setProgress(progress);
    }

    /**
     * Only the first anchor is used and later calls return early; the anchor must be a
     * FrameLayout, or the cast throws.
     */
    public void setAnchorView(View v) {
        if(mAnchor != null ) {
            return;
        }
        mAnchor = (FrameLayout) v;
        initFloatingWindow();
    }

    public void show(){
        setVisibility(View.VISIBLE);
        mShowing = true;
    }

    public void hide(){
        setVisibility(View.GONE);
        mShowing = false;
    }

    private void initFloatingWindow() {

        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Full width, content height, pinned to the anchor's top and centred horizontally.
        mAnchor.addView(this, frameParams);
    }

}
