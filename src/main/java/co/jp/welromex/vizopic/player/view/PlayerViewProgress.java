/*
 * ProgressBar that hides itself whenever setProgress reaches or passes its max and shows itself
 * for any lower value. For example, with max 59, setProgress(59) hides it and setProgress(58)
 * shows it again.
 */
package co.jp.welromex.vizopic.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class PlayerViewProgress extends ProgressBar {

    public PlayerViewProgress(Context context) {
        super(context);
    }

    public PlayerViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerViewProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (progress >= getMax()) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
        }
    }
}
