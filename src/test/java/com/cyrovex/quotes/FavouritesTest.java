/*
 * Robolectric test that follows favourites through the app. Hearts on the first two Latest rows
 * store those quotes, as read back through QuotesDbHelper.getFavorites. The Favourites screen
 * lists them, and tapping a row opens ActivityFavorites on that quote. Its heart removes the
 * quote, and the test pauses and resumes the main activity to return to the list. There the last
 * heart empties both the list and the store. Glide is torn down after each test.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrovex.quotes.activity.details.ActivityFavorites;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.Quote;
import unnamed.QuotesDbHelper;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @After
    public void tearDown() {
        // Glide is a process-wide singleton, so it is reset between tests.
        com.bumptech.glide.Glide.tearDown();
    }

    @Test
    public void heartsStoreQuotesThatTheFavouritesScreenListsOpensAndRemoves() {
        TestSupport.server();
        // The controller is kept so the main activity can later be paused and resumed.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        QuotesDbHelper store = new QuotesDbHelper(main);
        TestSupport.tapDrawerItem(main, R.id.nav_latest);
        RecyclerView latest = main.findViewById(R.id.recyclerview);
        // Waiting for row 1 ensures both hearted rows are bound before their views are clicked.
        TestSupport.waitFor(() -> latest.findViewHolderForAdapterPosition(1) != null);
        latest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.LyFav).performClick();
        latest.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.LyFav).performClick();
        Set<String> stored = new HashSet<>();
        for (Quote quote : store.getFavorites()) stored.add(quote.getBody());
        // Sets are compared because the order in which the store returns favourites is not
        // checked.
        assertEquals(new HashSet<>(Arrays.asList(body(latest, 0), body(latest, 1))), stored);

        TestSupport.tapDrawerItem(main, R.id.nav_fav);
        RecyclerView favourites = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> favourites.findViewHolderForAdapterPosition(1) != null);
        // The row order on the Favourites screen is not asserted, so whichever quote is second
        // becomes the one removed.
        String kept = body(favourites, 0), removed = body(favourites, 1);
        assertEquals(stored, new HashSet<>(Arrays.asList(kept, removed)));
        // A tap on the row itself, not its heart, opens the pager screen.
        favourites.findViewHolderForAdapterPosition(1).itemView.performClick();

        ActivityFavorites pager = TestSupport.follow(main, ActivityFavorites.class);
        View page = current(pager.findViewById(R.id.viewPager));
        assertEquals(removed, ((TextView) page.findViewById(R.id.Text)).getText().toString());
        page.findViewById(R.id.Fav).performClick();
        assertEquals(1, store.getFavorites().size());

        // back on the Favourites screen: the removed quote's row is gone
        controller.pause().resume();
        // The list is looked up again after the resume, which refreshes the screen.
        RecyclerView shown = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> shown.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, shown.getAdapter().getItemCount());
        assertEquals(kept, body(shown, 0));
        // its heart there removes the last one, row and all
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.LyFav).performClick();
        // The row must leave the layout, not only the adapter, before the store is checked.
        TestSupport.waitFor(() -> shown.getChildCount() == 0);
        assertTrue(store.getFavorites().isEmpty());
    }

    private static String body(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.quote)).getText().toString();
    }

    /** The page the pager shows. */
    private static View current(ViewPager pager) {
        // A page is in view when its left edge, less the pager's left padding, equals the scroll
        // offset: with scrollX 0, that is the page at the padding edge. Mid-scroll, no page
        // matches and null is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) return page;
        }
        return null;
    }
}
