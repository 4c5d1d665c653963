package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight (not served): handed to the listener with a tapped bar. */
public class Highlight {
}
