package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box whose change listener receives this type, as the confirm and rate dialogs use it.
 */
public class VizoCheckBox extends AppCompatCheckBox {

    public VizoCheckBox(Context context) {
        super(context);
    }

    public VizoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VizoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any listener set before; null removes it.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener(null);
        } else {
            super.setOnCheckedChangeListener((buttonView, isChecked) ->
                    listener.onCheckedChanged(VizoCheckBox.this, isChecked));
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(VizoCheckBox view, boolean isChecked);
    }
}
