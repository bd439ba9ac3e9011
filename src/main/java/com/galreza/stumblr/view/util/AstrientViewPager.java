package com.galreza.stumblr.view.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager that leaves a touch to its pages when its ScrollChecker says it should not scroll. */
public class AstrientViewPager extends ViewPager {

    private ScrollChecker scrollChecker;

    public AstrientViewPager(Context context) {
        super(context);
    }

    public AstrientViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChecker(ScrollChecker scrollChecker) {
        this.scrollChecker = scrollChecker;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollChecker != null && !scrollChecker.shouldScroll(event)) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
