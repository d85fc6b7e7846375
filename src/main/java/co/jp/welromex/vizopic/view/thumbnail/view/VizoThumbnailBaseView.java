/*
 * Renders a caller-supplied content view off-screen into a fixed-size bitmap and writes it as a
 * compressed image to the file held by a thumbnail item. setUp must run first, because it inflates
 * the root layout and finds the container that setContentView and attachedToParent use.
 * createThumbnail waits half a second on the main thread. It then measures and lays out the root
 * at mSize, captures its drawing cache, scales and compresses it into the item's file, and passes
 * the item to the listener. Size, quality, format and listener are settable fields that are read
 * when the capture runs.
 */
package co.jp.welromex.vizopic.view.thumbnail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.util.Size;
import co.jp.welromex.vizopic.view.VizoBaseView;
import co.jp.welromex.vizopic.view.thumbnail.VizoThumbnailItem;
import co.jp.welromex.vizopic.view.thumbnail.interfaces.OnThumbnailListener;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VizoThumbnailBaseView extends VizoBaseView {

    /**
     * Default output size in pixels, used to initialise mSize.
     */
    public static final int THUMB_WIDTH = 960;
    public static final int THUMB_HEIGHT = 540;

    private LayoutInflater mLayoutInflater;

    private View mRootView;

    private VizoThumbnailItem mThumbnailItem;
    private LinearLayout mThumbailContainer;

    private Size mSize = new Size(THUMB_WIDTH, THUMB_HEIGHT);
    private int mDirection = 2;
    /**
     * Passed to Bitmap.compress, which takes 0–100; lossless formats such as PNG ignore it.
     */
    private int mQuality = 70;
    private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
    private OnThumbnailListener onThumbnailListener;

    public VizoThumbnailBaseView(Context context) {
        super(context);
    }

    public VizoThumbnailBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoThumbnailBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before any other method that touches the layout, because mRootView and
     * mThumbailContainer stay null until then.
     */
    public void setUp(){
        findView();
    }

    public void setContentView(View view){
        // Any earlier child is cleared, so the container holds only this view, stretched to fill
        // it.
        mThumbailContainer.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        mThumbailContainer.addView(view, layoutParams);
    }

    private void findView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root stays detached until attachedToParent adds it
        // somewhere.
        mRootView = mLayoutInflater.inflate(R.layout.layout_thumb_base_view, null);

        mRootView.setDrawingCacheEnabled(true);
        mRootView.buildDrawingCache(true);

        mThumbailContainer = mRootView.findViewById(R.id.thumbnail_container);

    }

    /**
     * The capture runs on the main looper after 500 ms. If no listener is set at that moment,
     * nothing is generated or reported. mThumbnailItem must be set by then, because its file is
     * the output target.
     */
    public void createThumbnail(){
        // Delay so the content view has time to render before capturing it
        new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onThumbnailListener != null) {
                    generationThumbnail();
                    onThumbnailListener.onThumb(mThumbnailItem);
                }
            }
        }, 500);
    }

    public void attachedToParent(LinearLayout parent){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        parent.addView(mRootView, layoutParams);
        parent.invalidate();
    }


    /**
     * EXACTLY specs force the root to mSize whatever its parent allows. With the default, it
     * measures to 960x540 and is laid out at the origin before the cache is rebuilt and saved.
     */
    private void generationThumbnail() {

        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                mSize.getWidth(),
                View.MeasureSpec.EXACTLY
        );
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                mSize.getHeight(),
                View.MeasureSpec.EXACTLY
        );

        mRootView.measure(widthSpec, heightSpec);
        mRootView.layout(0, 0, mRootView.getMeasuredWidth(), mRootView.getMeasuredHeight());
        mRootView.buildDrawingCache();
        saveImage(mRootView.getDrawingCache(), mThumbnailItem.getFile().getAbsolutePath());

        mRootView.destroyDrawingCache();
    }


    /**
     * The path argument is only null-checked; the file actually written comes from mThumbnailItem.
     * A null bitmap or path throws IllegalArgumentException.
     */
    private void saveImage(Bitmap bitmap, String mThumbnailPath){
        if(mThumbnailPath == null || bitmap == null){
            throw new IllegalArgumentException("Parameter cannot be null");
        }

        File imageFIle = mThumbnailItem.getFile();

        try {
            // The filter flag false means nearest-neighbour scaling when the captured bitmap
            // differs from mSize.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, mSize.getWidth(), mSize.getHeight(), false);

            // Any existing thumbnail is deleted before the new one is written over it.
            if(imageFIle.exists()){
                imageFIle.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(imageFIle);
            newBitmap.compress(mFormat, mQuality, fileOutputStream);
            fileOutputStream.close();
            bitmap.recycle();
            newBitmap.recycle();

            // Drops Picasso's cached copy of this file, so later loads read the new image instead
            // of the stale one.
            Picasso.get().invalidate(imageFIle);

        } catch (IOException e) {
            // A write failure is only logged, and the listener is still called with the item
            // afterwards.
            e.printStackTrace();
        }

    }

    public VizoThumbnailItem getThumbnailItem() {
        return mThumbnailItem;
    }

    public void setThumbnailItem(VizoThumbnailItem mThumbnailItem) {
        this.mThumbnailItem = mThumbnailItem;
    }

    public Size getSize() {
        return mSize;
    }

    public void setSize(Size mSize) {
        this.mSize = mSize;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int mDirection) {
        this.mDirection = mDirection;
    }

    public int getQuality() {
        return mQuality;
    }

    public void setQuality(int mQuality) {
        this.mQuality = mQuality;
    }

    public Bitmap.CompressFormat getFormat() {
        return mFormat;
    }

    public void setFormat(Bitmap.CompressFormat mFormat) {
        this.mFormat = mFormat;
    }

    public OnThumbnailListener getOnThumbnailListener() {
        return onThumbnailListener;
    }

    public void setOnThumbnailListener(OnThumbnailListener onThumbnailListener) {
        this.onThumbnailListener = onThumbnailListener;
    }
}
