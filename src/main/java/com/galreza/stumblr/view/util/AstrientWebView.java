package com.galreza.stumblr.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/** A WebView that reports a tap to its OnClickListener (a plain WebView never does): PlayGIF closes on it. */
public class AstrientWebView extends WebView {

    private final GestureDetector taps;

    public AstrientWebView(Context context) {
        this(context, null);
    }

    public AstrientWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        taps.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
