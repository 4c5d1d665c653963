package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis (not served); X: draw the zero line. */
public class YAxis extends AxisBase {
    public boolean mDrawZeroLine = false;

    public void X(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
