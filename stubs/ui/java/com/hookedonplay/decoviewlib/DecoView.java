// Stand-in for the unserved library hookedonplay DecoView: only the members this app calls.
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
 * A ring chart. Each series is an arc of its colour that starts at the top and runs clockwise
 * from its range's minimum up to its current value. All series share one ring and are drawn
 * in the order they were added, so a later series is painted over an earlier one (the app adds
 * its running totals largest first, which gives stacked segments).
 */
public class DecoView extends View {

    /** Ring thickness as a fraction of the smaller side of the view. */
    private static final float RING_WIDTH_FRACTION = 0.1f;

    private static final class Series {
        final SeriesItem item;
        float value;
        boolean visible;
        ValueAnimator animator;

        Series(SeriesItem item) {
            this.item = item;
            value = item.getInitialValue();
            visible = item.getInitialVisibility();
        }
    }

    private final List<Series> series = new ArrayList<>();
    private final List<Runnable> pendingEvents = new ArrayList<>();
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    /** Adds a series and returns its index, for DecoEvent.Builder.setIndex. */
    public int addSeries(SeriesItem item) {
        if (item == null) {
            throw new IllegalArgumentException("item may not be null");
        }
        series.add(new Series(item));
        invalidate();
        return series.size() - 1;
    }

    /** After the event's delay, shows its series and moves it to the event's value over the duration. */
    public void addEvent(final DecoEvent event) {
        int index = event.getIndex();
        if (index < 0 || index >= series.size()) {
            throw new IllegalArgumentException("DecoEvent index " + index + " has no series");
        }
        final Series target = series.get(index);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pendingEvents.remove(this);
                moveTo(target, event.getValue(), event.getDuration());
            }
        };
        pendingEvents.add(run);
        postDelayed(run, Math.max(0, event.getDelay()));
    }

    /** Drops pending events, stops animations and puts every series back to its initial value and visibility. */
    public void executeReset() {
        for (Runnable run : pendingEvents) {
            removeCallbacks(run);
        }
        pendingEvents.clear();
        for (Series s : series) {
            if (s.animator != null) {
                s.animator.cancel();
                s.animator = null;
            }
            s.value = s.item.getInitialValue();
            s.visible = s.item.getInitialVisibility();
        }
        invalidate();
    }

    private void moveTo(final Series s, float value, long duration) {
        if (s.animator != null) {
            s.animator.cancel();
            s.animator = null;
        }
        s.visible = true;
        if (duration <= 1) {
            s.value = value;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(s.value, value);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                s.value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        s.animator = animator;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size * RING_WIDTH_FRACTION;
        float radius = (size - stroke) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);
        for (Series s : series) {
            if (!s.visible) {
                continue;
            }
            float min = s.item.getMinValue();
            float max = s.item.getMaxValue();
            float fraction = (Math.max(min, Math.min(max, s.value)) - min) / (max - min);
            if (fraction <= 0) {
                continue;
            }
            arcPaint.setColor(s.item.getColor());
            canvas.drawArc(arcBounds, -90f, 360f * fraction, false, arcPaint);
        }
    }
}
