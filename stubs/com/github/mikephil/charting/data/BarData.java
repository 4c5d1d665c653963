package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

/** Stand-in for MPAndroidChart's BarData (not served): one data set; the bar width is in x units. */
public class BarData {
    public BarDataSet mDataSet;
    public float mBarWidth = 0.85f;
    public IValueFormatter mValueFormatter;

    public BarData(BarDataSet set) {
        mDataSet = set;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }
}
