/*
 * Checks CustomScrollView's switch between scrolling and letting touches through, under
 * Robolectric on a 360x640 dp screen. A 3000 px tall child makes the view scrollable. drag sends a
 * down, eight upward moves and an up, then drains the main looper. With scrolling off, a drag
 * reaches the child as a click and leaves the offset at 0, while scrollTo still moves it. With
 * scrolling on, a drag scrolls further and the child gets no click.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrovex.quotes.utils.CustomScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CustomScrollViewTest {

    @Test
    public void whileScrollingIsOffTouchesPassThroughAndCodeStillScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomScrollView scroll = new CustomScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(3000);
        scroll.addView(content);
        activity.setContentView(scroll);
        // Idles the main looper so layout runs and the child has its height before any touches.
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the lambda change the count.
        int[] clicks = {0};
        content.setOnClickListener(v -> clicks[0]++);

        scroll.setEnableScrolling(false);
        drag(scroll);
        // With scrolling off the drag is not taken as a scroll, so the up completes a click on the
        // child.
        assertEquals(1, clicks[0]);
        // With the child no longer clickable it does not claim the down, so the return value shows
        // whether the scroll view itself takes the touch.
        content.setClickable(false);
        assertFalse(drag(scroll));
        assertEquals(0, scroll.getScrollY());
        // Scrolling from code is unaffected by the switch.
        scroll.scrollTo(0, 300);
        assertEquals(300, scroll.getScrollY());

        scroll.setEnableScrolling(true);
        content.setClickable(true);
        drag(scroll);
        // The drag runs 400 px upward, from y 500 to 100, which moves the content up and raises
        // scrollY past 300.
        assertTrue(scroll.getScrollY() > 300);
        // Still one click: the scroll view takes the scrolling drag, so the child gets no click.
        assertEquals(1, clicks[0]);
    }

    /** Drags upwards over the view; true when it took the touch. */
    private static boolean drag(View view) {
        long down = SystemClock.uptimeMillis();
        // The result of dispatching the down reports whether any view in the tree claimed the
        // gesture.
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int y = 450; y >= 100; y -= 50) {
            // Event times advance by 50 ms per move: down + 500 - y gives 50 at y 450 and 400 at y
            // 100.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 100, 0));
        // Drains posted work, such as the click a view posts on the up instead of running it at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }
}
