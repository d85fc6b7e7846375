package co.jp.welromex.vizopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import co.jp.welromex.vizopic.R;

/**
 * The gallery's filter switch. Each tap moves ALL to CLOUD to LOCAL and back to ALL, shows the
 * filter's icon and name, and reports the new status to the listener.
 */
public class VizoButtonFilter extends AppCompatTextView implements View.OnClickListener {

    private FilterStatus mStatus = FilterStatus.ALL;
    private OnFilterStatusListener onFilterStatusListener;

    public VizoButtonFilter(Context context) {
        super(context);
        init();
    }

    public VizoButtonFilter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VizoButtonFilter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
        showStatus();
    }

    @Override
    public void onClick(View v) {
        // The order of the enum is the order of the cycle.
        FilterStatus[] values = FilterStatus.values();
        mStatus = values[(mStatus.ordinal() + 1) % values.length];
        showStatus();
        if (onFilterStatusListener != null) {
            onFilterStatusListener.onStatusChange(mStatus);
        }
    }

    /**
     * Dimmed while disabled, which the gallery does while a list is loading.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    private void showStatus() {
        int icon;
        int text;
        if (mStatus == FilterStatus.CLOUD) {
            icon = R.drawable.icon_filter_cloud;
            text = R.string.filter_cloud;
        } else if (mStatus == FilterStatus.LOCAL) {
            icon = R.drawable.icon_cloud_off_gray;
            text = R.string.filter_local;
        } else {
            icon = R.drawable.icon_filter_all;
            text = R.string.filter_all;
        }
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        setText(text);
    }

    public void setOnFilterStatusListener(OnFilterStatusListener onFilterStatusListener) {
        this.onFilterStatusListener = onFilterStatusListener;
    }

    public interface OnFilterStatusListener {
        void onStatusChange(FilterStatus status);
    }

    public enum FilterStatus {
        ALL,
        CLOUD,
        LOCAL
    }
}
