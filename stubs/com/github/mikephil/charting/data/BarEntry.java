package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's BarEntry (not served): a stacked bar; its value is the stack's sum. */
public class BarEntry extends Entry {
    public float[] yVals;

    public BarEntry(float x, float[] yVals) {
        super(x, 0f);
        this.yVals = yVals;
        for (float v : yVals) {
            y += v;
        }
    }
}
