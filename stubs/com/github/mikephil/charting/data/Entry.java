package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's Entry (not served): an x position and its value. */
public class Entry {
    public float x;
    protected float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
