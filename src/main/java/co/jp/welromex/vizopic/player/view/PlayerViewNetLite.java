/*
 * Shows frames of a downloaded channel item and steps through them as the device turns, using
 * gyroscope values delivered to onSensorChange once the item is cached. setDownloadChannelItem and
 * onScrollIdle load frame 0 asynchronously through a Picasso callback, while sensor steps fetch
 * bitmaps directly. Three flags gate loading: isRunning blocks a load while another is underway,
 * and mIdle blocks sensor steps while the list scrolls. mSizeChanging, set in onSizeChanged and
 * cleared on the next layout change, defers loads during a resize. Downloads stop when the hosting
 * activity stops or is destroyed.
 */
package co.jp.welromex.vizopic.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.activity.BaseActivity;
import co.jp.welromex.vizopic.activity.VizoChanelActivity;
import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;
import co.jp.welromex.vizopic.net.channel.DownloadChannelItem;
import co.jp.welromex.vizopic.net.downloader.VizoImageView;
import co.jp.welromex.vizopic.player.listener.OnScrollIdleListener;

import com.squareup.picasso.Callback;

public class PlayerViewNetLite extends VizoImageView implements OnScrollIdleListener,
        BaseActivity.OnActivityListener, GyroscopeOrientation.OnSensorListener,
        View.OnLayoutChangeListener {

    private static Object mLock = new Object();
    private Context mContext;
    private DownloadChannelItem mDownloadChannelItem;
    private int mImageNumber;
    private int mOrientation;
    private VizoChanelActivity vizoChanelActivity;
    private int mCurrentImageIndex ;
    private int mPreviousImageIndex;
    private double mPreviousDegree;
    /**
     * -1 means no frame has yet been set by a sensor step, so the first step always loads.
     */
    private int oldCurrent = -1;
    private volatile boolean isRunning = false;
    private volatile boolean mIdle = true;
    // true between a size change and the following layout pass
    private boolean mSizeChanging;

    public PlayerViewNetLite(Context context) {
        super(context);
        init(context);
    }

    public PlayerViewNetLite(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerViewNetLite(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        super.addOnLayoutChangeListener(this);
        // The context must be a VizoChanelActivity, which then reports its lifecycle to this view.
        vizoChanelActivity = (VizoChanelActivity) mContext;
        vizoChanelActivity.setOnActivityListener(this);
    }

    public void setDownloadChannelItem(DownloadChannelItem item) {
        mDownloadChannelItem = item;
        this.setBackgroundColor(mDownloadChannelItem.getChannelItem().getBackGroundColor());
        mImageNumber = mDownloadChannelItem.getChannelItem().getImageThumbnailNumber();
        mOrientation = mDownloadChannelItem.getChannelItem().getOrientation();
        // During a resize the first frame is not loaded here and is left to a later setFirstImage
        // or onScrollIdle call.
        if(!mSizeChanging){
            setFirstImage(mOrientation);
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        mSizeChanging = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSizeChanging = true;
    }

    @Override
    public void onSensorChange(float[] values) {
        if(mDownloadChannelItem == null) return;
        if(mDownloadChannelItem.hasCache()){
            if(mIdle){
                // values[2] is taken as radians and converted to degrees.
                final double currentDegree = Math.toDegrees(values[2]);
                final double delta = mPreviousDegree - currentDegree;
                // The threshold in degrees is mImageNumber/540, so 54 images need 0.1 degree per
                // frame. mPreviousDegree moves only when the threshold is passed, so small turns
                // add up.
                if(Math.abs(delta) >= mImageNumber/540.0f){
                    mPreviousDegree = currentDegree;
                    // Each passed threshold moves exactly one frame: forward when the angle
                    // decreases and back when it increases.
                    mCurrentImageIndex = (int) (mCurrentImageIndex + Math.signum(delta));
                    setBitmapToView();
                }
                return;
            }
        }

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        if (mDownloadChannelItem != null) {
            mDownloadChannelItem.stopDownLoad();
        }
    }

    @Override
    public void onDestroy() {
        if (mDownloadChannelItem != null) {
            mDownloadChannelItem.stopDownLoad();
        }
    }

    public DownloadChannelItem getDownloadChannelItem() {
        return mDownloadChannelItem;
    }

    public void setFirstImage() {
        setFirstImage(mOrientation);
    }

    private void setFirstImage(int orientation) {
        if (mDownloadChannelItem == null) return;

        // isRunning stays true until Picasso reports success or error, so sensor steps are ignored
        // until frame 0 is in place.
        isRunning = true;
        mCurrentImageIndex = 0;
        oldCurrent = -1;
        mDownloadChannelItem.getImageByIndex(this, mCurrentImageIndex,orientation, new Callback() {
            @Override
            public void onSuccess() {
                isRunning = false;
            }

            @Override
            public void onError(Exception e) {
                isRunning = false;
            }
        });

    }

    @Override
    public void onScrollIdle(boolean isIdle) {
        // Every idle notification that arrives outside a resize sends the view back to frame 0.
        if(isIdle != mIdle){
            mIdle = isIdle;
        }

        if (mIdle && !mSizeChanging) {
            setFirstImage(mOrientation);
        }
    }

    private void setBitmapToView() {

        if (isRunning || !mIdle || mSizeChanging) return;
        isRunning = true;

        // Clamps to 0 through mImageNumber - 1: with 54 images an index of 60 becomes 53 and -1
        // becomes 0. With no images the result is -1 and nothing is loaded.
        mCurrentImageIndex = Math.min(Math.max(0, mCurrentImageIndex), mImageNumber - 1);
        // The frame already shown is not fetched again.
        if (mCurrentImageIndex >= 0 && (oldCurrent != mCurrentImageIndex )) {

            Bitmap bitmap = mDownloadChannelItem.getImageByIndex(mCurrentImageIndex,mOrientation);
            if (bitmap != null) {
                setImageBitmap(bitmap);
                oldCurrent = mCurrentImageIndex;
            } else {
                // When the bitmap is not available, the index goes back to the shown frame, so the
                // next step counts from what is on screen.
                mCurrentImageIndex = oldCurrent;
            }
        }
        isRunning = false;
    }

    public boolean idleScrolling() {
        return mIdle;
    }
}
