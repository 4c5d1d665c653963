package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis (not served). */
public class YAxis extends AxisBase {
    public boolean mDrawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
