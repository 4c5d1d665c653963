package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description (not served): only the type of setDescription(null). */
public class Description {
}
