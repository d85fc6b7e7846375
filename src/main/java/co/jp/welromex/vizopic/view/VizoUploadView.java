/*
 * Shows an upload popup with a progress wheel and percent text, a status icon and message, a share
 * button, a close button and a medium-rectangle ad. initView binds the child views and must run
 * before any setter here, since they all use the fields it fills. Callers push progress with
 * setProgress and switch state with setStatus. A tap on either button hides the view and reports
 * an Action to the registered listener.
 */
package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;
import co.jp.welromex.vizopic.view.ads.VizoAdsView;

import com.google.android.gms.ads.AdSize;
import com.pnikosis.materialishprogress.ProgressWheel;

public class VizoUploadView extends VizoBaseView implements View.OnClickListener {

    private TextView mTextProgressUpload;
    private ProgressWheel mProgressbarUpload;
    private ImageView mBtnClose;
    private Button mBtnShare;
    private ImageView mIcon;
    private TextView mTextMessage;
    private VizoAdsView mAdsView;
    /**
     * Optional; when it is null, taps still hide the view but nothing is notified.
     */
    private VizoUploadView.OnUploadViewOnButtonClickListener onButtonClickListener;

    public VizoUploadView(Context context) {
        super(context);
    }

    public VizoUploadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoUploadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks children up by id, so the layout holding these ids must already be inflated into this
     * view; each call also starts a new ad load.
     */
    public void initView(){
        mBtnShare = findViewById(R.id.button_share);
        mBtnShare.setOnClickListener(this);

        mTextProgressUpload = findViewById(R.id.text_progress);
        mProgressbarUpload = findViewById(R.id.progressbar_upload);
        
        mBtnClose = findViewById(R.id.btn_close_upload);
        mBtnClose.setOnClickListener(this);
        
        mIcon = findViewById(R.id.img_uploading);
        mTextMessage = findViewById(R.id.text_upload_successful);
        mAdsView = findViewById(R.id.vizo_ads_view);
        mAdsView.loadAds(VizoAdsView.AdsType.PUBLISHER, AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    public void onClick(View v) {
        // Taps from any view other than the two buttons are reported as NONE and do not hide the
        // popup.
        Action action = Action.NONE;
        if (v == mBtnClose) {
            show(View.GONE);
            action = Action.CLOSE;
        } else if (v == mBtnShare) {
            show(View.GONE);
            action = Action.CONTINUE;
        }
        
        if(onButtonClickListener != null) {
            onButtonClickListener.onUploadViewOnButtonClick(v, action);
        }
    }

    /**
     * Expects a percentage from 0 to 100: the label truncates, so 42.7 shows "42%", while the
     * wheel takes a 0–1 fraction, here 0.427.
     */
    public void setProgress(float progress) {
        mTextProgressUpload.setText((int) progress + "%");
        mProgressbarUpload.setProgress(progress / 100);
    }

    /**
     * UPLOADING leaves the wheel at its current progress and shows the percent label; SUCCESS and
     * ERROR fill the wheel to 1.0 and hide the label, differing only in bar color, icon and
     * message. A null status matches no branch and changes nothing.
     */
    public void setStatus(Status status) {
        if (status == Status.UPLOADING) {
            setSuccessful(R.drawable.icon_uploading_gray, R.string.popup_uploading);
            mProgressbarUpload.setBarColor(getContext().getResources().getColor(R.color.colorAccent));
            mTextProgressUpload.setVisibility(View.VISIBLE);
        } else if (status == Status.SUCCESS) {
            mProgressbarUpload.setBarColor(getContext().getResources().getColor(R.color.colorSuccess));
            setSuccessful(R.drawable.icon_checked, R.string.popup_upload_message_successful);
            mProgressbarUpload.setProgress(1.0f);
            mTextProgressUpload.setText("");
            mTextProgressUpload.setVisibility(View.GONE);
        } else if (status == Status.ERROR) {
            mProgressbarUpload.setBarColor(getContext().getResources().getColor(R.color.colorRed));
            setSuccessful(R.drawable.icon_error, R.string.popup_upload_message_failed);
            mTextProgressUpload.setText("");
            mProgressbarUpload.setProgress(1.0f);
            mTextProgressUpload.setVisibility(View.GONE);
        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    public boolean isShowing(){
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the icon and the message text together; every branch of setStatus goes through it.
     */
    private void setSuccessful(int res, int resString){
        mIcon.setImageResource(res);
        mTextMessage.setText(resString);
    }

    /**
     * Both overloads hand this view to animationUpDown from the base class; this one also forwards
     * the caller's animation listener.
     */
    public void show(int visibility, Animation.AnimationListener listener) {
        animationUpDown(this, visibility, listener);
    }

    public void show(int visibility) {
        animationUpDown(this, visibility);
    }

    public void setShareButtonEndable(boolean endable){
        mBtnShare.setEnabled(endable);
    }

    public void setShareButtonText(int resourceText){
        mBtnShare.setText(resourceText);
    }

    public void setOnButtonClickListener(VizoUploadView.OnUploadViewOnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Receives the tapped view and the Action chosen in onClick, called after the popup has
     * already been asked to hide.
     */
    public interface OnUploadViewOnButtonClickListener {
        void onUploadViewOnButtonClick(View view, VizoUploadView.Action action);
    }
    
    public enum Status {
        UPLOADING,
        SUCCESS,
        ERROR
    }
  
    public enum Action {
        NONE,
        CLOSE,
        CONTINUE
    }
}
