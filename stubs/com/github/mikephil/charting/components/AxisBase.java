package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's AxisBase (not served), with the letters the app calls: g enabled,
 * B axis minimum, C draw axis line, D draw grid lines, E draw labels, F granularity. The fields are
 * read by the stand-in BarChart when it draws.
 */
public class AxisBase {
    public boolean mEnabled = true;
    public boolean mDrawAxisLine = true;
    public boolean mDrawGridLines = true;
    public boolean mDrawLabels = true;
    public boolean mCustomAxisMin = false;
    public float mAxisMinimum = 0f;
    public float mGranularity = 1f;
    public IAxisValueFormatter mValueFormatter;

    public void g(boolean enabled) {
        mEnabled = enabled;
    }

    public void B(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void C(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void D(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void E(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void F(float granularity) {
        mGranularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        mValueFormatter = f;
    }
}
