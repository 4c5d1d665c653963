package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DecoView's SeriesItem (not served): one arc's colour, range, start value, width and
 * listeners. Letters as the app calls them: m() range start, l() range end; on the Builder u
 * initial visibility, v line width, t() build. The fields are read by the stand-in DecoView.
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

    public float m() {
        return minValue;
    }

    public float l() {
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

        public Builder u(boolean visible) {
            item.initialVisibility = visible;
            return this;
        }

        public Builder v(float lineWidth) {
            item.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem t() {
            return item;
        }
    }
}
