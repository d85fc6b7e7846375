/*
 * Bottom navigation bar with three tappable areas for home, camera and gallery. initView stores
 * the context and wires the three child layouts, and must be called before any tap is handled. A
 * tap goes to the registered OnChannelToolBottomClicked when one is set; otherwise the bar itself
 * starts the matching channel, camera or gallery activity. setEnable and setSelected change the
 * state of the single button chosen by ButtonType.
 */
package co.jp.welromex.vizopic.view.chanel;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.activity.CameraActivity;
import co.jp.welromex.vizopic.activity.VizoChanelActivity;
import co.jp.welromex.vizopic.activity.VizoMyGalleryActivity;

public class VizoChanelToolBottom extends FrameLayout implements View.OnClickListener {

    private LinearLayout mBtnHome;
    private LinearLayout mBtnCamera;
    private LinearLayout mBtnMyGalery;
    /**
     * Set only in initView; every open method starts its activity through this context, whatever
     * context it is passed.
     */
    private Context mContext;

    /**
     * When set, it fully replaces the built-in navigation for all three buttons.
     */
    private OnChannelToolBottomClicked onChannelToolBottomClicked;

    public VizoChanelToolBottom(Context context) {
        super(context);
    }

    public VizoChanelToolBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoChanelToolBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the layout with these ids is inflated; until it runs, the buttons and
     * mContext are null.
     */
    public void initView(Context context){
        mContext = context;

        mBtnHome = findViewById(R.id.btn_home);
        mBtnCamera = findViewById(R.id.btn_camera);
        mBtnMyGalery = findViewById(R.id.btn_my_gallery);

        mBtnHome.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mBtnMyGalery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch prefers the listener, and the built-in launch happens only when none is
        // registered.
        if (v == mBtnHome){
            if (onChannelToolBottomClicked != null) onChannelToolBottomClicked.onHomeClicked();
            else {
                openChannelActivity(mContext);
            }
        } else if (v == mBtnCamera) {
            if (onChannelToolBottomClicked != null) onChannelToolBottomClicked.onCameraClick();
            else {
                openCameraActivity(mContext);
            }
        }
        else if (v == mBtnMyGalery) {
            if (onChannelToolBottomClicked != null) onChannelToolBottomClicked.onMyGalleryClick();
            else {
                openMyGalleryActivity(mContext);
            }
        }
    }

    /**
     * The given context only builds the Intent's target; the launch itself goes through mContext,
     * as in the three methods below.
     */
    public void openActicvity(Context packgeContext, Class cls){
        Intent intent = new Intent(packgeContext, cls);
        mContext.startActivity(intent);
    }

    public void openChannelActivity(Context packageContext){
        Intent intent = new Intent(packageContext, VizoChanelActivity.class);
        mContext.startActivity(intent);
    }

    public void openCameraActivity(Context packageContext){
        Intent intent = new Intent(packageContext, CameraActivity.class);
        mContext.startActivity(intent);
    }

    public void openMyGalleryActivity(Context packageContext){
        Intent intent = new Intent(packageContext, VizoMyGalleryActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * A null buttonType matches no branch and leaves all buttons unchanged; setSelected below
     * follows the same rule.
     */
    public void setEnable(ButtonType buttonType, boolean enable) {
        if (buttonType == ButtonType.HOME) {
            mBtnHome.setEnabled(enable);
        } else if (buttonType == ButtonType.CAMERA) {
            mBtnCamera.setEnabled(enable);
        } else if (buttonType == ButtonType.GALLERY) {
            mBtnMyGalery.setEnabled(enable);
        }
    }

    public void setSelected(ButtonType buttonType, boolean selected) {
        if (buttonType == ButtonType.HOME) {
            mBtnHome.setSelected(selected);
        } else if (buttonType == ButtonType.CAMERA) {
            mBtnCamera.setSelected(selected);
        } else if (buttonType == ButtonType.GALLERY) {
            mBtnMyGalery.setSelected(selected);
        }
    }

    public void setOnChannelToolBottomClicked(OnChannelToolBottomClicked onChannelToolBottomClicked) {
        this.onChannelToolBottomClicked = onChannelToolBottomClicked;
    }

    /**
     * All three callbacks take no arguments, so the implementer must know which screen each one
     * means.
     */
    public interface OnChannelToolBottomClicked {
        void onHomeClicked();
        void onCameraClick();
        void onMyGalleryClick();
    }

    public enum ButtonType {
        HOME, CAMERA, GALLERY
    }
}
