/*
 * Maps animation progress linearly in reverse, e.g. input 0.25 gives |0.25 - 1| = 0.75, so 0
 * becomes 1 and 1 becomes 0.
 */
package co.jp.welromex.vizopic.util;

import android.view.animation.Interpolator;

public class ReverseDeclerateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Math.abs(input - 1f);
    }
}
