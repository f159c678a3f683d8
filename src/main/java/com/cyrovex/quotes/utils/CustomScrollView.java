/*
 * A ScrollView whose scrolling can be switched off at runtime; it is enabled by default. While it
 * is disabled, touch interception and touch handling both return false without running the
 * ScrollView logic, so the view never scrolls.
 */
package com.cyrovex.quotes.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public CustomScrollView(Context context) {super(context);}

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isScrollingEnabled() { return scrollingEnabled; }

    public void setEnableScrolling(boolean enableScrolling) {
        this.scrollingEnabled = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the gesture with the child views instead of the scroll view
        // taking it over.
        return isScrollingEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollingEnabled() ? super.onTouchEvent(ev) : false;
    }
}
