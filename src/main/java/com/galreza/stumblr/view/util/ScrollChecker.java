package com.galreza.stumblr.view.util;

import android.view.MotionEvent;

/** Tells an AstrientViewPager whether it may take a touch for paging. */
public interface ScrollChecker {

    boolean shouldScroll(MotionEvent event);
}
