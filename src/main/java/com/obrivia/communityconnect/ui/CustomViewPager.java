package com.obrivia.communityconnect.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 *
 * A ViewPager that takes its height from the sizing view passed to setSizingView.
 * Swiping between pages is disabled.
 *
 */
public class CustomViewPager extends ViewPager{
    private View sizingView;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizingView(View sizingView){
        this.sizingView = sizingView;
        // Remeasures so the new sizing view's height takes effect.
        requestLayout();
    }

    // Touch events are ignored so pages cannot be swiped
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No sizing view: default ViewPager measuring.
        if (sizingView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Unlimited height lets the sizing view report its natural height, e.g. 320 px, which
        // becomes the pager's exact height.
        sizingView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = sizingView.getMeasuredHeight();

        // Negative heights are clamped to 0.
        if (height <= 0) height = 0;

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
