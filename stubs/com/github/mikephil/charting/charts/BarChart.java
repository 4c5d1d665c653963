/*
 * Each draw recomputes the plot area and value ranges into fields, and onTouchEvent reuses them to
 * find the tapped bar. Unlike MPAndroidChart, it neither zooms nor drags.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's BarChart (not served): keeps its data and draws stacked bars, a
 * legend of the stack labels, the left/right y axes and the x axis as they are set. A tap on a bar
 * is reported to the listener.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    private OnChartValueSelectedListener listener;
    // Plot area and value ranges of the last draw, for taps.
    private float left, right, top, bottom, xMin, xMax, yMin, yMax;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** No description is drawn. */
    public void setDescription(Description desc) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    /** Widens the x range by half a bar on each side, so the outer bars are drawn whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    private float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    private String label(AxisBase axis, float v) {
        if (axis.mValueFormatter != null) {
            return axis.mValueFormatter.getFormattedValue(v, axis);
        }
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        BarDataSet set = data.mDataSet;
        float text = paint.getTextSize();
        left = axisLeft.mEnabled ? text * 3 : text / 2;
        right = getWidth() - (axisRight.mEnabled ? text * 3 : text / 2);
        top = text * 2;
        bottom = getHeight() - text * 2;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = axisLeft.mCustomAxisMin ? axisLeft.mAxisMinimum : 0f;
        yMax = yMin;
        for (BarEntry e : set.mValues) {
            xMin = Math.min(xMin, e.x);
            xMax = Math.max(xMax, e.x);
            yMax = Math.max(yMax, e.getY());
        }
        if (set.mValues.isEmpty()) {
            xMin = 0f;
            xMax = 0f;
        }
        float half = fitBars ? data.mBarWidth / 2 : 0f;
        xMin -= half;
        xMax += half;
        if (xMax <= xMin) xMax = xMin + 1f;
        if (yMax <= yMin) yMax = yMin + 1f;

        // Legend: one coloured square per stack label.
        float lx = left;
        for (int i = 0; i < set.mStackLabels.length; i++) {
            paint.setColor(set.mColors[i % set.mColors.length]);
            canvas.drawRect(lx, text / 2, lx + text, text * 1.5f, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.mStackLabels[i], lx + text * 1.3f, text * 1.4f, paint);
            lx += text * 2 + paint.measureText(set.mStackLabels[i]);
        }

        // y axes: ticks every granularity step, at least five steps apart over the range.
        float step = Math.max(axisLeft.mGranularity, (float) Math.ceil((yMax - yMin) / 5));
        for (float v = yMin; v <= yMax; v += step) {
            paint.setColor(Color.LTGRAY);
            if (axisLeft.mEnabled && axisLeft.mDrawGridLines) canvas.drawLine(left, py(v), right, py(v), paint);
            paint.setColor(Color.DKGRAY);
            if (axisLeft.mEnabled && axisLeft.mDrawLabels) canvas.drawText(label(axisLeft, v), 2, py(v) + text / 3, paint);
            if (axisRight.mEnabled && axisRight.mDrawLabels) canvas.drawText(label(axisRight, v), right + 2, py(v) + text / 3, paint);
        }
        paint.setColor(Color.DKGRAY);
        if (axisLeft.mEnabled && axisLeft.mDrawAxisLine) canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.mEnabled && axisRight.mDrawAxisLine) canvas.drawLine(right, top, right, bottom, paint);
        if (axisLeft.mDrawZeroLine && yMin <= 0 && yMax >= 0) canvas.drawLine(left, py(0), right, py(0), paint);

        // x axis, below or above the plot.
        if (xAxis.mEnabled) {
            float ay = xAxis.mPosition == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            float ty = xAxis.mPosition == XAxis.XAxisPosition.BOTTOM ? bottom + text * 1.3f : top - text / 2;
            if (xAxis.mDrawAxisLine) canvas.drawLine(left, ay, right, ay, paint);
            for (float v = (float) Math.ceil(xMin / xAxis.mGranularity) * xAxis.mGranularity; v <= xMax; v += xAxis.mGranularity) {
                paint.setColor(Color.LTGRAY);
                if (xAxis.mDrawGridLines) canvas.drawLine(px(v), top, px(v), bottom, paint);
                paint.setColor(Color.DKGRAY);
                if (xAxis.mDrawLabels) {
                    String s = label(xAxis, v);
                    canvas.drawText(s, px(v) - paint.measureText(s) / 2, ty, paint);
                }
            }
        }

        // Bars: each stack segment in its colour, its value inside the segment or above the bar.
        for (BarEntry e : set.mValues) {
            float acc = 0f;
            for (int j = 0; j < e.yVals.length; j++) {
                float bl = px(e.x - data.mBarWidth / 2), br = px(e.x + data.mBarWidth / 2);
                float bt = py(acc + e.yVals[j]), bb = py(acc);
                paint.setColor(set.mColors[j % set.mColors.length]);
                canvas.drawRect(bl, bt, br, bb, paint);
                acc += e.yVals[j];
                // Values appear only once a value formatter has been set. MPAndroidChart instead
                // draws them by default with its own default formatter.
                if (data.mValueFormatter != null) {
                    String s = data.mValueFormatter.getFormattedValue(e.yVals[j], e, 0, viewPortHandler);
                    paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                    float vy = drawValueAboveBar ? py(acc) - text / 3 : (bt + bb) / 2 + text / 3;
                    canvas.drawText(s, (bl + br - paint.measureText(s)) / 2, vy, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || data == null) {
            return super.onTouchEvent(event);
        }
        // A tap only reports the bar and never marks it, whereas MPAndroidChart by default draws
        // the tapped bar in its highlight colour. The Highlight passed here carries no position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (BarEntry e : data.mDataSet.mValues) {
                if (Math.abs(event.getX() - px(e.x)) <= (px(data.mBarWidth) - px(0)) / 2 && event.getY() >= py(e.getY()) && event.getY() <= py(0)) {
                    listener.onValueSelected(e, new Highlight());
                    return true;
                }
            }
            listener.onNothingSelected();
        }
        return true;
    }
}
