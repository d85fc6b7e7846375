/*
 * Shows a panorama message as text plus an arrow image. initView looks up both child views by id
 * and caches them. The setters then write through those cached references, so initView must run
 * after the layout containing those ids is in place and before any setter is called.
 */
package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;

public class PanoMessageView extends VizoBaseView {
    private TextView mTxtPanoMessage;
    private ImageView mImgArraw;

    public PanoMessageView(Context context) {
        super(context);
    }

    public PanoMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Without this call both fields stay null and every setter fails.
     */
    public void initView() {
        mTxtPanoMessage = findViewById(R.id.txt_pano_error_message);
        mImgArraw = findViewById(R.id.img_pano_arrow);
    }

    public void setMessage(String message) {
        mTxtPanoMessage.setText(message);
    }

    public void setIcon(int iconId) {
        mImgArraw.setImageResource(iconId);
    }

    public void setIconDrawable(Drawable drawable) {
        mImgArraw.setImageDrawable(drawable);
    }

    /**
     * INVISIBLE still counts as showing; only GONE returns false.
     */
    public boolean isShowing(){
        return this.getVisibility() != GONE;
    }
}
