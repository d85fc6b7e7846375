/*
 * Shows an image loaded from a URL, and starts the download only on the first draw after a URL is
 * set. Each attach creates a new download manager, and each detach clears the URL, so any running
 * download is cancelled. An optional companion view, found by id among the parent's children or
 * given directly, is made visible while this view has no drawable and invisible once one is set.
 * The URL and task fields are inherited from the base class.
 */
package co.jp.welromex.vizopic.net.downloader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.player.view.zoom.VizoBaseImageView;

import java.lang.ref.WeakReference;
import java.net.URL;

public class VizoImageView extends VizoBaseImageView {
    private VizoDownloadManager mDownloadManager;
    /**
     * Set on the first draw that has a URL and never reset here. Once it is true, setImageURL
     * starts each new download at once instead of waiting for onDraw.
     */
    private boolean             mIsDrawn;
    private boolean             mCacheFlag;
    /**
     * Id read from the hideShowView layout attribute. It is resolved to a view on attach; NO_ID
     * means there is no companion view.
     */
    private int                 mHideShowResId = View.NO_ID;
    /**
     * Held weakly, so this view does not keep the companion view alive. It is cleared on detach.
     */
    private WeakReference<View> mHideShowView;

    public VizoImageView(final Context context) {
        super(context);
    }

    public VizoImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        getAttributes(attrs);
    }

    public VizoImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        getAttributes(attrs);
    }

    /**
     * Recycling the TypedArray hands it back to the framework. The array must not be read after
     * that.
     */
    private void getAttributes(final AttributeSet attrs) {
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ImageDownloaderView);
        mHideShowResId = array.getResourceId(R.styleable.ImageDownloaderView_hideShowView, View.NO_ID);
        array.recycle();
    }

    /**
     * Does nothing when no companion view was set or when it has already been collected.
     */
    private void showView(final int visibility) {
        if (mHideShowView != null) {
            final View view = mHideShowView.get();
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public void clearImage() {
        setImageDrawable(null);
        showView(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Must exist before onDraw or setImageURL can start a download, since both call it without
        // a null check.
        mDownloadManager = new VizoDownloadManager();
        if (mHideShowResId != View.NO_ID) {
            // The lookup covers only the parent and its descendants. If the id is not found there,
            // the view stays unset and status images are drawn on this view instead.
            if (getParent() instanceof View) {
                final View view = ((View)getParent()).findViewById(mHideShowResId);
                if (view != null) {
                    mHideShowView = new WeakReference<View>(view);
                }                
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Passing null cancels the current download through setImageURL. Because the new URL is
        // null, no download is started.
        setImageURL(null, false, null);
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            // Clears the drawable's callback so that it no longer refers back to this detached
            // view.
            drawable.setCallback(null);
        }
        if (mHideShowView != null) {
            mHideShowView.clear();
            mHideShowView = null;
        }
        mDownloadTask = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Example: a URL set before the view is laid out waits here and starts downloading on the
        // first frame. Later frames skip this because mIsDrawn is then true.
        if (!mIsDrawn) {
            if (mImageURL != null) {
                mDownloadTask = mDownloadManager.startDownload(this, mCacheFlag);
                mIsDrawn = true;
            }
        }

        super.onDraw(canvas);
    }

    URL getImageURL() {
        return mImageURL;
    }

    public void setHideView(final View view) {
        mHideShowView = new WeakReference<View>(view);
    }

    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setImageDrawable(final Drawable drawable) {
        // INVISIBLE hides the companion view but keeps its layout space.
        showView((drawable == null) ? View.VISIBLE : View.INVISIBLE);
        super.setImageDrawable(drawable);
    }

    public void setImageResource(final int resId) {
        super.setImageResource(resId);
    }
    
    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
    }

    public void setImageURL(final URL httpURL, final boolean cache, final Drawable defaultDrawable) {
        // Setting the same non-null URL again keeps the running download. A different URL cancels
        // the old download first. Before the first draw, the URL and cache flag are only stored.
        // Before the first attach there is no manager, and no download to cancel.
        if (mImageURL != null) {
            if (mImageURL.equals(httpURL)) {
                return;
            }
            if (mDownloadManager != null) {
                mDownloadManager.removeDownload(mDownloadTask, mImageURL);
            }
        }
        // A null URL leaves nothing stored and starts no download.
        mImageURL = httpURL;
        mCacheFlag = cache;
        if (mIsDrawn) {
            if (mImageURL != null) {
                mDownloadTask = mDownloadManager.startDownload(this, mCacheFlag);
            }
        }
    }
    
    public void setStatusDrawable(final Drawable drawable) {
        // Status images go on this view only when there is no companion view to show instead.
        if (mHideShowView == null) {
            setImageDrawable(drawable);            
        }
    }

    public void setStatusResource(final int resId) {
        if (mHideShowView == null) {
            setImageResource(resId);
        }
    }
}
