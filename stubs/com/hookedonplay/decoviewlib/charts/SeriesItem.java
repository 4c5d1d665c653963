/*
 * Holds one arc's colour, range, start value, visibility, width and listeners, which Builder fills
 * in and DecoView reads.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DecoView's SeriesItem (not served): one arc's colour, range, start value, width and
 * listeners. The fields are read by the stand-in DecoView.
 */
public class SeriesItem {
    public int color;
    public float minValue;
    public float maxValue;
    public float initialValue;
    public boolean initialVisibility = true;
    public float lineWidth = 30f;
    public final List<SeriesItemListener> listeners = new ArrayList<>();

    public interface SeriesItemListener {
        /** percentComplete: the share of the range filled, 0 to 1. */
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public static class Builder {
        private final SeriesItem item = new SeriesItem();

        public Builder(int color) {
            item.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            item.minValue = minValue;
            item.maxValue = maxValue;
            item.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            item.initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            item.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return item;
        }
    }
}
