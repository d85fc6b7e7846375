/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (the library is not served here):
 * the chart's bottom axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private boolean mAvoidFirstLastClipping;

    /** When on, the first and last labels are kept inside the view port instead of centred on their x. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
