/*
 * Shows one frame at a time from a captured image folder and steps through the frames as the
 * device rotates, so turning the phone scrubs the sequence. setImageFolder loads the folder's
 * count, current effect and thumbnail size, then draws a frame. onSensorChange turns rotation into
 * one-frame steps while no scroll is in progress. setBitmapToView clamps the index and decodes
 * through getImageByIndex, keeping the last good frame when a decode fails. mCurrentImageIndex,
 * oldCurrent and mIdle are the state these paths share.
 */
package co.jp.welromex.vizopic.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.camera.sensor.GyroscopeOrientation;
import co.jp.welromex.vizopic.player.cache.BitmapProcessor;
import co.jp.welromex.vizopic.player.listener.OnScrollIdleListener;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.util.Utils;
import co.jp.welromex.vizopic.util.database.DBManager;
import co.jp.welromex.vizopic.util.database.entry.Effects;
import co.jp.welromex.vizopic.util.database.entry.ImageFolder;
import co.jp.welromex.vizopic.util.log.Log;

public class PlayerViewLite extends AppCompatImageView implements
        OnScrollIdleListener,
        GyroscopeOrientation.OnSensorListener {
    private Context mContext;
    /**
     * Set for the length of setBitmapToView; a call that arrives while it is set returns at once
     * without drawing.
     */
    private boolean isRunning;
    private DBManager mDbManager;
    private Effects mEffects;
    private ImageFolder mImageFolder;
    private int mImageNumber;

    /**
     * Index of the frame to show. setImageFolder does not reset it, so a new folder opens at the
     * former index clamped to the new range.
     */
    private int mCurrentImageIndex;

    private Size size;
    private double mPreviousDegree;
    /**
     * Index of the frame last drawn, or -1 when none; a redraw is skipped when the wanted index
     * equals it.
     */
    private int oldCurrent = -1;
    /**
     * False while scrolling, and sensor events are ignored then.
     */
    private boolean mIdle = true;

    public PlayerViewLite(Context context) {
        super(context);
        init(context);
    }

    public PlayerViewLite(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerViewLite(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mDbManager = new DBManager();
    }

    /**
     * Until this runs, mImageNumber is 0, which leaves setBitmapToView drawing nothing.
     */
    public synchronized void setImageFolder(ImageFolder imageFolder) {
        this.mImageFolder = imageFolder;
        // Used as an exclusive upper bound below. For example, 10 images give mImageNumber 10, so
        // indices run 0 to 9.
        mImageNumber = mImageFolder.getCount();
        mEffects = mDbManager.getCurrentEffect(mImageFolder.getName());
        if (mImageFolder.getCameraInfo().isPortrait()) {
            size = new Size(
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_width_portrait),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_height_portrait));
        } else {
            size = new Size(
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_width_landscape),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_thumb_item_chanel_height_landscape));
        }
        // A new folder's frame is always decoded, even at the index the former folder showed.
        oldCurrent = -1;
        setBitmapToView();
    }

    @Override
    public void onScrollIdle(boolean isIdle) {
        if (isIdle != mIdle) {
            mIdle = isIdle;
        }
    }

    @Override
    public void onSensorChange(float[] values) {
        // While scrolling, mPreviousDegree is not updated. The first event after scrolling stops is
        // compared with the last angle seen before it.
        if (!mIdle) {
            return;
        }

        // values[2] is taken as radians and converted, so a change of 0.01 rad is about 0.57
        // degrees.
        double degree = Math.toDegrees(values[2]);
        double delta = mPreviousDegree - degree;
        // Step one frame once the rotation exceeds the per-frame angle threshold
        if (Math.abs(delta) >= mImageNumber / 540f) {
            mPreviousDegree = degree;
            // One frame per event however far past the threshold the rotation went; the sign of delta
            // picks the direction. Example: 270 images give a threshold of 270/540 = 0.5 degrees.
            int step = (int) Math.signum(delta);
            mCurrentImageIndex += step;
            setBitmapToView();
        }
    }

    private void setBitmapToView() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        // Clamps into 0 to mImageNumber-1: with 10 images, an index of 12 becomes 9 and -3 becomes
        // 0. With zero images the result is -1, and the check below skips drawing.
        mCurrentImageIndex = Math.min(Math.max(0, mCurrentImageIndex), mImageNumber - 1);
        if (mCurrentImageIndex >= 0 && oldCurrent != mCurrentImageIndex) {

            Bitmap bitmap = getImageByIndex(mCurrentImageIndex);
            if (bitmap != null) {
                setImageBitmap(bitmap);
                oldCurrent = mCurrentImageIndex;
            } else {
                // On a failed decode, the index falls back to the frame still on screen, so the
                // next sensor step starts from it.
                mCurrentImageIndex = oldCurrent;
            }
        }
        isRunning = false;
    }


    public Bitmap getImageByIndex(int position) {
        try {
            // Out-of-range positions and decode exceptions both give null, which setBitmapToView
            // treats as a failed decode.
            if (position < 0 || position >= mImageNumber) {
                return null;
            }
            // The path comes from the current effect, the folder and the position; size is the
            // thumbnail size chosen in setImageFolder.
            return BitmapProcessor.decodeSampledBitmapRGB565FromFile(Utils.getFullPath(mEffects, mImageFolder, position), size);

        } catch (Exception ex) {
            Log.e(">>>PlayerView", ex.getMessage(), ex);
        }
        return null;
    }
}
