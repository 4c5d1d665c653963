package com.github.mikephil.charting.data;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

/** Stand-in for MPAndroidChart's BarDataSet (not served): the bars, their stack colours and labels. */
public class BarDataSet {
    public List<BarEntry> mValues;
    public String mLabel;
    public int[] mColors = {0xFF8CEAFF};
    public String[] mStackLabels = {};

    public BarDataSet(List<BarEntry> yVals, String label) {
        mValues = yVals;
        mLabel = label;
    }

    /** colors are colour resource ids, resolved through c. */
    public void setColors(int[] colors, Context c) {
        mColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            mColors[i] = ContextCompat.getColor(c, colors[i]);
        }
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }
}
