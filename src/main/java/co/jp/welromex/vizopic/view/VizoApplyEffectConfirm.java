/*
 * Builds its three children in code rather than from a layout. init, called from every
 * constructor, creates a close label, a centred title and a save label, lines them up horizontally
 * and makes this view the click listener of both buttons. onClick first applies auto hide, then
 * tells the buttons apart by reference and forwards the click to the registered listener. The
 * title text and the save button's state are set from outside.
 */
package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;

/**
 * Bar with a close button, the title of the effect or adjustment being applied, and a save
 * button. Both buttons report through OnButtonOnClickListener; with auto hide the bar also hides
 * itself after either button.
 */
public class VizoApplyEffectConfirm extends LinearLayout implements View.OnClickListener {

    private TextView mBtnClose;
    private TextView mTextTitle;
    private TextView mBtnSave;
    /**
     * False by default, so the bar stays visible after a click until setAutoHide(true) is called.
     */
    private boolean isAutoHide;
    private OnButtonOnClickListener onButtonOnClickListener;

    public VizoApplyEffectConfirm(Context context) {
        super(context);
        init(context);
    }

    public VizoApplyEffectConfirm(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VizoApplyEffectConfirm(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.apply_confirm_padding);
        mBtnClose = createText(context, R.string.apply_confirm_close, padding);
        // Passing 0 makes createText skip setText, so the title starts empty until setAdjustTitle
        // fills it.
        mTextTitle = createText(context, 0, padding);
        mTextTitle.setGravity(Gravity.CENTER);
        mBtnSave = createText(context, R.string.apply_confirm_save, padding);
        addView(mBtnClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 gives the title all the space left between the two buttons,
        // which wrap their text.
        addView(mTextTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mBtnSave, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mBtnClose.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
    }

    private TextView createText(Context context, int text, int padding) {
        TextView textView = new TextView(context);
        if (text != 0) {
            textView.setText(text);
        }
        textView.setTextColor(getResources().getColor(R.color.apply_confirm_text));
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // Hiding comes before the listener check, so an auto-hiding bar hides even when no
        // listener is set.
        if (isAutoHide) {
            setVisibility(GONE);
        }
        if (onButtonOnClickListener == null) {
            return;
        }
        // The clicked view is compared by reference with the two buttons init created; a click
        // from any other view reaches no callback.
        if (v == mBtnSave) {
            onButtonOnClickListener.onButtonSaveClicked();
        } else if (v == mBtnClose) {
            onButtonOnClickListener.onButtonCloseClicked();
        }
    }

    public void setAdjustTitle(String title) {
        mTextTitle.setText(title);
    }

    /**
     * The save button is dimmed while disabled.
     */
    public void setEnableBttonSave(boolean enable) {
        mBtnSave.setEnabled(enable);
        // Alpha 0.4 dims the disabled button, and 1.0 restores it when it is enabled again.
        mBtnSave.setAlpha(enable ? 1.0f : 0.4f);
    }

    public void setAutoHide(boolean autoHide) {
        isAutoHide = autoHide;
    }

    public void setOnButtonOnClickListener(OnButtonOnClickListener onButtonOnClickListener) {
        this.onButtonOnClickListener = onButtonOnClickListener;
    }

    public interface OnButtonOnClickListener {
        void onButtonSaveClicked();

        void onButtonCloseClicked();
    }
}
