/*
 * Robolectric tests that put a DrawableTitleStrip inside a ViewPager and check which adapter
 * drawables its ImageView children show. They also check that the middle child sits at the strip's
 * centre. Pages is the adapter: it gives each page a sized GradientDrawable and a plain View. The
 * tests change the current item, swap, null or grow the adapter, and detach and reattach the
 * pager. After each change, shows idles the main looper before it counts and compares the
 * children.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.DrawableTitlePagerAdapter;
import unnamed.DrawableTitleStrip;
import unnamed.ViewPager;

/**
 * The qualifiers fix a 360dp by 640dp screen, so the strip's width and the centring check in shows
 * do not depend on a default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DrawableTitleStripTest {

    @Test
    public void stripShowsNearbyPagesCenteredOnTheCurrentOneAndFollowsThePager() {
        // setup() takes the activity through create, start and resume, so setContentView attaches
        // the pager to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        Pages twelve = new Pages(12);
        pager.setAdapter(twelve);
        DrawableTitleStrip strip = new DrawableTitleStrip(activity);
        // The strip is added as a child of the pager, and the pager becomes the content view.
        pager.addView(strip);
        activity.setContentView(pager);
        // With 12 pages and page 0 current, the 9 images cover pages -4 to 4, so images 0 to 3 are
        // empty and images 4 to 8 show pages 0 to 4.
        shows(strip, twelve, 0, 9);

        // Jumping without a smooth scroll to page 11 covers pages 7 to 15, so images 0 to 4 show
        // pages 7 to 11 and images 5 to 8 are empty.
        pager.setCurrentItem(11, false);
        shows(strip, twelve, 11, 9);

        Pages three = new Pages(3);
        pager.setAdapter(three);
        // With 3 pages the strip holds 3 images covering pages -1 to 1, so image 0 is empty and
        // page 2 is not shown.
        shows(strip, three, 0, 3);
    }

    @Test
    public void stripWaitsForAnAdapterGrowsWithItsPagesAndStartsAfreshAfterNoneOrAReattach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        DrawableTitleStrip strip = new DrawableTitleStrip(activity);
        pager.addView(strip);
        activity.setContentView(pager);
        // Before any adapter is set, the strip has no children even after the looper idles.
        TestSupport.idle();
        assertEquals(0, strip.getChildCount());

        Pages pages = new Pages(0);
        pager.setAdapter(pages);
        // getCount reads the array's length, so swapping the array changes the count that
        // notifyDataSetChanged reports.
        pages.drawables = new Pages(5).drawables;
        pages.notifyDataSetChanged();
        // Five images around page 0 cover pages -2 to 2, so images 2 to 4 show pages 0 to 2.
        shows(strip, pages, 0, 5);

        Pages three = new Pages(3);
        // A null adapter in between must not stop the strip from building again for the next
        // adapter.
        pager.setAdapter(null);
        pager.setAdapter(three);
        shows(strip, three, 0, 3);
        // Replacing the content view detaches the pager and strip from the window, and the next
        // line attaches them again.
        activity.setContentView(new View(activity));
        activity.setContentView(pager);
        shows(strip, three, 0, 3);
    }

    /** Image i shows page current - middle + i (none off the ends); the middle one is centered. */
    private static void shows(DrawableTitleStrip strip, Pages pages, int current, int images) {
        // Updates the strip posts to the main looper run here, before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(images, strip.getChildCount());
        for (int i = 0; i < images; i++) {
            // For example, with current 11 and 9 images, image 0 shows page 11 - 4 + 0 = 7.
            int page = current - images / 2 + i;
            Drawable expected = page >= 0 && page < pages.getCount() ? pages.drawables[page] : null;
            assertSame("image " + i, expected, ((ImageView) strip.getChildAt(i)).getDrawable());
        }
        View middle = strip.getChildAt(images / 2);
        // The 1-pixel tolerance absorbs rounding from the integer halving of both sides.
        assertEquals(strip.getWidth() / 2, (middle.getLeft() + middle.getRight()) / 2, 1);
    }

    /**
     * Besides the PagerAdapter methods, getDrawable lets the strip fetch each page's image.
     */
    private static class Pages extends PagerAdapter implements DrawableTitlePagerAdapter {
        Drawable[] drawables;

        Pages(int count) {
            drawables = new Drawable[count];
            for (int i = 0; i < count; i++) {
                GradientDrawable drawable = new GradientDrawable();
                // Each drawable gets a 40 by 20 intrinsic size for its ImageView to measure.
                drawable.setSize(40, 20);
                drawables[i] = drawable;
            }
        }

        @Override
        public Drawable getDrawable(int index) {
            return drawables[index];
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // ViewPager expects instantiateItem to add the page to the container and return its
            // key; here the page View is its own key.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
