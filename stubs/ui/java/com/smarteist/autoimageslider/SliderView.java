// Stand-in for the unserved library smarteist autoimageslider: only the members this app calls.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Shows one page of its adapter at a time, with a row of dots at the bottom for the pages.
 * startAutoCycle() moves to the next page every scrollTimeInSec seconds.
 */
public class SliderView extends FrameLayout {

    /** Auto-cycle direction that steps back to the previous page; any other value steps to the next. */
    private static final int DIRECTION_PREVIOUS = 0;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private final float dotBottomMargin;
    private final Runnable cycleStep = new Runnable() {
        @Override
        public void run() {
            step(autoCycleDirection == DIRECTION_PREVIOUS ? -1 : 1);
            postDelayed(this, cycleMillis());
        }
    };

    private SliderViewAdapter<?> adapter;
    private int currentPosition;
    private int autoCycleDirection = 1;
    private int scrollTimeInSec = 2;
    private boolean autoCycling;
    private int indicatorSelectedColor = Color.WHITE;
    private int indicatorUnselectedColor = Color.GRAY;
    private IndicatorAnimationType indicatorAnimation;
    private SliderAnimations sliderTransformAnimation;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotSpacing = 12 * density;
        dotBottomMargin = 12 * density;
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        currentPosition = 0;
        showCurrentPage();
    }

    /**
     * Only the type is stored and the dots never use it, unlike the library's SliderView, which
     * hands it to its page indicator to animate the dots.
     */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        indicatorAnimation = animation;
    }

    /**
     * Only the choice is stored and pages are swapped at once, unlike the library's SliderView,
     * which sets a matching page transformer on its pager so that pages change with that
     * animation.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        sliderTransformAnimation = animation;
    }

    /** 1 (and any value but 0) cycles to the next page, 0 to the previous one. */
    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        indicatorSelectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        indicatorUnselectedColor = color;
        invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void startAutoCycle() {
        autoCycling = true;
        scheduleCycle();
    }

    /** The position of the shown page; throws IllegalStateException while there are no pages. */
    public int getCurrentPagePosition() {
        if (pageCount() == 0) {
            throw new IllegalStateException("SliderView has no pages");
        }
        return currentPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycling) {
            scheduleCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycleStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float x = (getWidth() - (count - 1) * dotSpacing) / 2f;
        float y = getHeight() - dotBottomMargin;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == currentPosition ? indicatorSelectedColor : indicatorUnselectedColor);
            canvas.drawCircle(x + i * dotSpacing, y, dotRadius, dotPaint);
        }
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private long cycleMillis() {
        return Math.max(1, scrollTimeInSec) * 1000L;
    }

    private void scheduleCycle() {
        removeCallbacks(cycleStep);
        postDelayed(cycleStep, cycleMillis());
    }

    private void step(int delta) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        currentPosition = ((currentPosition + delta) % count + count) % count;
        showCurrentPage();
    }

    private void showCurrentPage() {
        removeAllViews();
        int count = pageCount();
        if (currentPosition >= count) {
            currentPosition = 0;
        }
        if (count > 0) {
            View page = adapter.createPage(this, currentPosition);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        invalidate();
    }
}
