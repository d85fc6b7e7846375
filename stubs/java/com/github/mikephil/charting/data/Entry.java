/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (the library is not served here):
 * one point of a data set.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
