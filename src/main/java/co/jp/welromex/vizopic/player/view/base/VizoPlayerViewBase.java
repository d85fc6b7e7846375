/*
 * Abstract frame player drawn on a GL surface. It shows one image from a numbered file sequence
 * and picks the frame either from a horizontal drag or, while no drag or pinch is active, from the
 * device's roll, which a handler loop polls. Touches go to a scale detector, a scroll detector and
 * the lift/cancel forwarder, and their callbacks come back to this view. Subclasses supply the
 * config through getPlayerConfig. initPlayer must run before startSensor, since it creates the
 * orientation source and the handler loop.
 */
package co.jp.welromex.vizopic.player.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;
import co.jp.welromex.vizopic.filter.view.VizoEffectViewRenderer;
import co.jp.welromex.vizopic.player.cache.BitmapProcessor;
import co.jp.welromex.vizopic.player.view.base.scale.VizoGestureScaleListener;
import co.jp.welromex.vizopic.player.view.base.scale.VizoGestureScaler;
import co.jp.welromex.vizopic.player.view.base.scale.VizoScalerListener;
import co.jp.welromex.vizopic.player.view.base.scroll.VizoGestureScrollListener;
import co.jp.welromex.vizopic.player.view.base.scroll.VizoGestureScroller;
import co.jp.welromex.vizopic.player.view.base.scroll.VizoScrollerListener;
import co.jp.welromex.vizopic.util.database.DBManager;

import java.util.Locale;

public abstract class VizoPlayerViewBase extends VizoGLSurfaceBaseView implements View.OnTouchListener,
        VizoScalerListener, VizoScrollerListener, VizoGesCreatorListener {
    
    public static final String     PLAY_INFO             = "PLAY_INFO";
    public static final String     CONTENT               = "CONTENT";
    protected int mCurrentImageIndex;
    protected DBManager mDbManager;

    protected Handler handler;
    protected Runnable runnable;
    private float[] vOrientation = new float[3];

    private float mStartX;
    private float mStartImageIndex;
    /**
     * True from onDown until a lift or cancel; the roll loop skips stepping while it is set.
     */
    private volatile boolean isMoving;

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    private VizoGestureScroller mGestureScroller;
    private VizoGestureScaler mGestureScaler;
    private VizoGestureScaleListener mGestureScaleListener;
    private VizoGestureCreator mGestureCreator;
    private VizoEffectViewRenderer mEffectViewRenderer;
    private OnPlayerListener onPlayerListener;
    private final Object mLock = new Object();
    private GyroscopeOrientation orientation;
    private double mPreviousDegree;
    /**
     * Index of the last frame shown; a failed load rolls mCurrentImageIndex back to it.
     */
    private int oldCurrent;
    /**
     * Drag distance in pixels that spans the whole frame range, set in initPlayer.
     */
    private float maxDestination;
    /**
     * True while updateImage decodes; drag moves are dropped meanwhile.
     */
    private boolean isRunning;

    public VizoPlayerViewBase(Context context) {
        super(context);
        init();
    }
    public VizoPlayerViewBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnTouchListener(this);

        mGestureScroller = new VizoGestureScroller(this);
        mGestureScaler = new VizoGestureScaler(this);
        mGestureScaleListener = new VizoGestureScaleListener(mGestureScaler);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mGestureScaleListener);
        mGestureDetector = new GestureDetector(getContext(), new VizoGestureScrollListener(mGestureScroller));
        mGestureCreator = new VizoGestureCreator(this);
        mEffectViewRenderer = new VizoEffectViewRenderer(getContext(), this, mGestureScroller, mGestureScaleListener);
        mDbManager = new DBManager();
    }

    private void initGyroscope() {
        orientation = new GyroscopeOrientation(getContext());
        handler = new Handler();
        // Polls the device roll every 10 ms and steps the frame index when it has turned far enough.
        runnable = new Runnable() {
            public void run() {
                synchronized (mLock) {
                    if(!isMoving && !mScaleGestureDetector.isInProgress()) {
                        // Roll angle in degrees per frame step; with a view width of 1000,
                        // maxDestination is 1487 and the step is about 0.091 degrees.
                        float knob = 135f/ maxDestination;
                        vOrientation = orientation.getOrientation();
                        double currentOffset = Math.toDegrees(vOrientation[2]);

                        // mPreviousDegree moves only when a step is taken, so a slow turn builds
                        // up until it crosses the threshold.
                        double diff = mPreviousDegree - currentOffset;
                        if(Math.abs(diff) >= knob) {
                            mPreviousDegree = currentOffset;
                            // At most one frame per poll, in the direction of the turn times
                            // leftToRight.
                            mCurrentImageIndex += Math.signum(diff) * getPlayerConfig().getLeftToRight();
                            mCurrentImageIndex = Math.min(Math.max(getPlayerConfig().getMinCount(), mCurrentImageIndex), getPlayerConfig().getMaxCount());
                            if(mCurrentImageIndex != oldCurrent) {
                                updateImage(mCurrentImageIndex);
                            }
                        }
                    }
                    // Reposted on every pass, skipped ones included, so polling goes on until
                    // stopSensor removes the callback.
                    handler.postDelayed(this, 10);
                }
            }
        };

    }

    /**
     * Needs initPlayer first, which builds the orientation source and the handler.
     */
    public synchronized void startSensor() {
        orientation.onResume();
        handler.post(runnable);
    }

    public synchronized void stopSensor() {
        orientation.onPause();
        handler.removeCallbacks(runnable);
    }

    public int getCurrentImageIndex() {
        return mCurrentImageIndex;
    }

    public void unlockZoom() { mEffectViewRenderer.unlockZoom(); }

    public void lockZoom() { mEffectViewRenderer.lockZoom(); }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The scale call is made on its own line and the scroll call sits left of the ||, so every
        // event reaches both detectors.
        boolean retVal = mScaleGestureDetector.onTouchEvent(event);
        boolean handled = mGestureDetector.onTouchEvent(event) || retVal;
        // Runs whether or not a detector handled the event, so a lift or cancel always clears
        // isMoving.
        mGestureCreator.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void onCanvasChanged(final RectF newParams) {
    }

    @Override
    public void onScaleChange(final float factor, final RectF viewport) {
        // Runs on the GL thread: the scroller takes the scaled viewport before the renderer zooms,
        // then a frame is drawn.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mGestureScroller.updateCurrentViewport(viewport);
                mEffectViewRenderer.zoom(factor);
                requestRender();
            }
        });
    }

    @Override
    public void onViewPortChange(RectF newPort) {
        // Keeps the scale listener's viewport in step with the one the scroller reports.
        mGestureScaleListener.setCurrentViewport(newPort);
    }

    @Override
    public void onDown(MotionEvent e) {
        // Pauses roll stepping and records where the drag and the frame started, so moves are
        // measured from here.
        isMoving = true;
        mStartX = e.getRawX();
        mStartImageIndex = mCurrentImageIndex;
    }

    @Override
    public void onFling(MotionEvent e) {
    }

    @Override
    public void onMoving(MotionEvent e) {
        if(!isRunning && !mScaleGestureDetector.isInProgress()) {
            float destination = e.getRawX() - mStartX;
                // Drag distance as a share of maxDestination, scaled to maxCount and rounded up;
                // with maxCount 120, maxDestination 1487 and start 60, dx 100 gives ceil(8.07)=9
                // and frame 69, while dx -50 gives ceil(-4.03)=-4 and frame 56.
                mCurrentImageIndex = (int) ((mStartImageIndex + Math.ceil(destination / maxDestination * getPlayerConfig().getMaxCount()) *
                        getPlayerConfig().getLeftToRight()));
                mCurrentImageIndex = Math.min(Math.max(getPlayerConfig().getMinCount(), mCurrentImageIndex), getPlayerConfig().getMaxCount());

                // Loads only when the clamped index differs from the frame shown.
                if (oldCurrent >= 0 && oldCurrent != mCurrentImageIndex) {
                    updateImage(mCurrentImageIndex);
                }
        }
    }

    @Override
    public void onSingleUp(MotionEvent e) {
        isMoving = false;
    }

    @Override
    public void onActionUp(MotionEvent e) {
        isMoving = false;
    }

    protected void initPlayer() {
        // A drag of 1.487 view widths spans the whole frame range.
        maxDestination = getPlayerConfig().getViewSize().getWidth() * 1.487f;
        // Starts at the middle frame, e.g. 60 for maxCount 120.
        mCurrentImageIndex = getPlayerConfig().getMaxCount() / 2;
        initGyroscope();
        updateImage(mCurrentImageIndex);
    }

    protected Bitmap getImageByIndex(int index) {
        // Accepts minCount up to but not including maxCount, so the clamped index maxCount returns
        // null.
        if (index < getPlayerConfig().getMinCount() || index >= getPlayerConfig().getMaxCount()) return null;
        String key = getKeyFromIndex(index);
        return BitmapProcessor.decodeSampledBitmapRGB565FromFile(
                String.format("%s/%s", getPlayerConfig().getFullPath(), key),
                getPlayerConfig().getViewSize());
    }

    protected synchronized void updateImage(int index) {
        // While this is set, onMoving drops drag moves until the bitmap has decoded.
        isRunning = true;
        Bitmap bitmap = getImageByIndex(index);
        if (bitmap != null) {
            mEffectViewRenderer.setImageBitmap(bitmap, true);
            oldCurrent = index;
            if (onPlayerListener != null) onPlayerListener.onPlaying(mCurrentImageIndex);
        } else {
            // No bitmap: the index reverts to the last frame shown, so the next step starts from
            // there.
            mCurrentImageIndex = oldCurrent;
        }
        isRunning = false;
    }

    private String getKeyFromIndex(int index) {
        // Locale.US keeps the digits ASCII; index 7 gives frame_0007.jpg.
        return String.format(Locale.US, "frame_%04d.jpg", index);
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    protected abstract VizoPlayerConfig getPlayerConfig();

    public interface OnPlayerListener {
        void onPlaying(int frame);
    }
}
