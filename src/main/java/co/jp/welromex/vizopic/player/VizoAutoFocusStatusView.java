/*
 * Briefly shows an autofocus lock or unlock icon with text, then hides itself. initView binds the
 * two child views and must be called once they exist and before setLock. setLock fills them, shows
 * the view and schedules it to go GONE three seconds later.
 */
package co.jp.welromex.vizopic.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;

public class VizoAutoFocusStatusView extends FrameLayout {
    private ImageView mImgStatus;
    private TextView mTextStatus;
    private static final int SHOW_MESSAGE = 5;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MESSAGE: {
                    break;
                }
            }

        }
    };

    private  final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies of itself means overlapping setLock calls hide the view at
            // the earliest deadline: calls at 0 s and 2 s hide it at 3 s.
            mHandler.removeCallbacks(this);
            setVisibility(GONE);
        }
    };


    public VizoAutoFocusStatusView(@NonNull Context context) {
        super(context);
    }

    public VizoAutoFocusStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoAutoFocusStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView() {
        mImgStatus = findViewById(R.id.img_lock_status);
        mTextStatus = findViewById(R.id.txt_lock_status);
    }

    public void setLock(boolean isLock) {

        if (isLock) {
            mImgStatus.setImageResource(R.drawable.icon_auto_focus_locked);
            mTextStatus.setText(R.string.af_locked);
        } else {
            mImgStatus.setImageResource(R.drawable.icon_auto_focus_unlocked);
            mTextStatus.setText(R.string.af_unlocked);
        }

        setVisibility(VISIBLE);
        mHandler.obtainMessage(SHOW_MESSAGE).sendToTarget();
        mHandler.postDelayed(mFadeOut, 3000);
    }
}
