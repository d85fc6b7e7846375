package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Slider of the adjust panel. Its progress is a percentage from 0 to 100, the value the filter
 * adjuster takes.
 */
public class VizoAdjustSeekBar extends AppCompatSeekBar {

    public static final int MAX_VALUE = 100;

    public VizoAdjustSeekBar(Context context) {
        super(context);
        setMax(MAX_VALUE);
    }

    public VizoAdjustSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_VALUE);
    }

    public VizoAdjustSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(MAX_VALUE);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setValue(int percent) {
        setProgress(Math.max(0, Math.min(MAX_VALUE, percent)));
    }
}
