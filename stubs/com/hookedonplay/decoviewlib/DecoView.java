/*
 * Keeps each series' current value and visibility in lists at the index addSeries returns. Events
 * run on the view's thread through postDelayed, and a move starts from the value stored there.
 */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DecoView's DecoView (not served): draws each shown series as an arc over the
 * configured angle. An event runs after its delay: a show event shows its series (all for index
 * -1); a move event animates its series from where it is to the event's value over the duration,
 * telling the series' listeners each step.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final List<Float> positions = new ArrayList<>();
    private final List<Boolean> visible = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int totalAngle = 360;
    private int rotateAngle = 0;

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int addSeries(SeriesItem item) {
        series.add(item);
        positions.add(item.initialValue);
        visible.add(item.initialVisibility);
        invalidate();
        return series.size() - 1;
    }

    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public void addEvent(final DecoEvent event) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event.type == DecoEvent.EventType.EVENT_SHOW) {
                    for (int i = 0; i < series.size(); i++) {
                        if (event.index < 0 || event.index == i) {
                            visible.set(i, event.display);
                            for (SeriesItem.SeriesItemListener l : series.get(i).listeners) {
                                l.onSeriesItemDisplayProgress(event.display ? 1f : 0f);
                            }
                        }
                    }
                    invalidate();
                } else {
                    move(event.index, event.endPosition, event.duration);
                }
            }
        }, event.delay);
    }

    private void move(final int index, float endPosition, long duration) {
        final SeriesItem item = series.get(index);
        ValueAnimator animator = ValueAnimator.ofFloat(positions.get(index), endPosition);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = (Float) animation.getAnimatedValue();
                positions.set(index, position);
                for (SeriesItem.SeriesItemListener l : item.listeners) {
                    l.onSeriesItemAnimationProgress((position - item.minValue) / (item.maxValue - item.minValue), position);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gap of a partial circle is centred at the bottom, then turned by rotateAngle.
        float start = 90 + (360 - totalAngle) / 2f + rotateAngle;
        for (int i = 0; i < series.size(); i++) {
            SeriesItem item = series.get(i);
            if (!visible.get(i)) {
                continue;
            }
            float size = Math.min(getWidth(), getHeight()) - item.lineWidth;
            bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
            paint.setColor(item.color);
            paint.setStrokeWidth(item.lineWidth);
            float sweep = totalAngle * (positions.get(i) - item.minValue) / (item.maxValue - item.minValue);
            canvas.drawArc(bounds, start, sweep, false, paint);
        }
    }
}
