package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's XAxis (not served): labels below or above the bars. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
