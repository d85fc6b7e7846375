/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the library is not served here):
 * when enabled, LineChart draws a colour mark and the label of each labelled data set below the view port.
 */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
