/*
 * Hosts an adjustment seek bar and an apply/close confirm bar. init caches both children and
 * registers this view as the confirm bar's listener. After that, either confirm button hides the
 * whole panel by calling animationUpDown with GONE. Callers reach the children through the two
 * getters, which return null until init has run.
 */
package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import co.jp.welromex.vizopic.R;

public class VizoAdjustView extends VizoBaseView implements VizoApplyEffectConfirm.OnButtonOnClickListener {

    private VizoAdjustSeekBar adjustSeekBar;
    private VizoApplyEffectConfirm adjConfirm;

    public VizoAdjustView(Context context) {
        super(context);
    }

    public VizoAdjustView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoAdjustView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Must run before setAdjustTitle, since that method dereferences adjConfirm directly.
     */
    public void init() {
        adjustSeekBar = findViewById(R.id.adjust_seek_bar);
        adjConfirm = findViewById(R.id.apply_effect_confirm);
        adjConfirm.setOnButtonOnClickListener(this);
    }


    public void setAdjustTitle(String title) {
        adjConfirm.setAdjustTitle(title);
    }

    @Override
    public void onButtonCloseClicked() {
        animationUpDown(this, GONE);
    }

    /**
     * Save hides the panel exactly like close; this class itself applies no adjustment value.
     */
    @Override
    public void onButtonSaveClicked() {
        animationUpDown(this, GONE);
    }


    public VizoAdjustSeekBar getAdjustSeekBar() {
        return adjustSeekBar;
    }

    public VizoApplyEffectConfirm getEffectConfirm() {
        return adjConfirm;
    }
}
