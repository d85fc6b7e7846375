/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (the library is not served
 * here): what XAxis and YAxis share. An enabled axis has labels at both ends of its range, in its text colour,
 * and, when drawGridLines is on, grid lines across the view port.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {
    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private boolean mDrawGridLines = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }
}
