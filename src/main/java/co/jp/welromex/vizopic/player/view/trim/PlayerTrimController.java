/*
 * A FrameLayout that inflates a controller layout holding a TrimRangeSeekBar, listens to that bar
 * while dragging, and reports each change as an int range to an OnTrimChangedListener. Each
 * constructor inflates the layout at once. setAnchorView then adds the controller along the bottom
 * of a FrameLayout anchor, initially hidden, and show and hide toggle its visibility.
 * setRangeValues sets the bar's limits and setSelectRangeValues its selected thumbs; both do
 * nothing if no bar is held.
 */
package co.jp.welromex.vizopic.player.view.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;

public class PlayerTrimController extends FrameLayout
        implements TrimRangeSeekBar.OnRangeSeekBarChangeListener{

    private boolean mShowing;
    private Context mContext;
    private View mRoot;
    private TrimRangeSeekBar mRangeSeekBar;
    private FrameLayout mAnchor;
    private OnTrimChangedListener onTrimChangedListener;
    public PlayerTrimController(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PlayerTrimController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerTrimController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context){
        mContext = context;
        makeControllerView();
    }

    private void initControllerView(View v) {
        // The inflated layout must contain this id; the controller becomes the bar's listener and
        // asks for updates during drags, not only on release.
        mRangeSeekBar = v.findViewById(R.id.range_seek_bar_trim);
        mRangeSeekBar.setOnRangeSeekBarChangeListener(this);
        mRangeSeekBar.setNotifyWhileDragging(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // inflate was given a null root, so the view is attached here with full width and wrapped
        // height.
        addView(mRoot,params);
    }

    public void setRangeValues(int min, int max){
        if(mRangeSeekBar!=null) {
            mRangeSeekBar.setRangeValues(min, max);
        }
    }
    public void setSelectRangeValues(int min, int max){
        if(mRangeSeekBar!=null) {
            mRangeSeekBar.setSelectedMinValue(min);
            mRangeSeekBar.setSelectedMaxValue(max);
        }
    }

    public void setOnTrimChangedListener(OnTrimChangedListener onTrimChangedListener){
        this.onTrimChangedListener = onTrimChangedListener;
    }
    protected View makeControllerView(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.palyer_controller,null);
        initControllerView(mRoot);
        return mRoot;
        
    }

    public TrimRangeSeekBar getRangeSeekBar() {
        return mRangeSeekBar;
    }

    public void setRangeSeekBar(TrimRangeSeekBar rangeSeekBar) {
        this.mRangeSeekBar = rangeSeekBar;
    }

    private void initFloatingWindow(){
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mAnchor.addView(this,params);
        // Starts hidden until show is called.
        hide();
    }
    public void setAnchorView(View view){
        // Only the first anchor is used; later calls return at once, so the controller is added to
        // an anchor just once.
        if(mAnchor!=null){
            return;
        }
        // The cast throws ClassCastException unless view is a FrameLayout.
        mAnchor = (FrameLayout) view;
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



    @Override
    public void onRangeSeekBarValuesChanged(TrimRangeSeekBar bar, Object minValue, Object maxValue) {
        // The cast unboxes Integer values, so the bar must hold Integers, and
        // setOnTrimChangedListener must be called before any drag.
        onTrimChangedListener.onTrimRangeChanged((int)minValue,(int)maxValue);
    }
    public interface OnTrimChangedListener{
        void onTrimRangeChanged(int min, int max);
    }
}
