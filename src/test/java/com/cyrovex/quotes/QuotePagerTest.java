/*
 * Checks the quote pager that a list row opens. It must start at the tapped quote, and paging to a
 * quote must raise that quote's view count on the server. The favourite, copy and share buttons
 * must act on the quote on screen. Taps made before the reply arrives must show a wait message,
 * and a failed or empty reply must show an error or an empty panel. Server state is read through
 * QuotesServer, and current() finds the visible page by scroll offset.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrovex.quotes.activity.details.ActivityQuotes;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import unnamed.QuotesDbHelper;
import webapi.QuotesServer;

@RunWith(RobolectricTestRunner.class)
public class QuotePagerTest {

    @After
    public void tearDown() {
        com.bumptech.glide.Glide.tearDown();
    }

    @Test
    public void pagerStartsAtTappedQuoteReportsViewsAndActsOnCurrentQuote() {
        QuotesServer server = TestSupport.server();
        ActivityMain main = TestSupport.startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_latest);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // past the ad row at 12, so the row's position (ItemID) is not the quote's index
        list.scrollToPosition(15);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(15) != null);
        // Row 14 is tapped and row 15 is the next quote; row 15 must already be bound so its text
        // can be read before the tap.
        View row = list.findViewHolderForAdapterPosition(14).itemView;
        String tapped = body(row);
        String next = body(list.findViewHolderForAdapterPosition(15).itemView);
        int nextId = idOf(server, next);
        // The view count is taken before paging, so a rise afterwards proves that the page change
        // reported a view for that quote.
        int before = server.quote(nextId).views;
        row.performClick();

        ActivityQuotes quotes = TestSupport.follow(main, ActivityQuotes.class);
        ViewPager pager = quotes.findViewById(R.id.viewPager);
        // The pager gets its adapter only once the reply arrives, so the test waits for both the
        // adapter and a laid-out page.
        TestSupport.waitFor(() -> pager.getAdapter() != null && current(pager) != null);
        assertEquals(tapped, current(pager));

        // No smooth scroll, so current() sees the new page at once.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        TestSupport.waitFor(() -> server.quote(nextId).views > before);
        assertEquals(next, current(pager));

        quotes.findViewById(R.id.fav).performClick();
        // The favourite is stored locally under the quote's server id, the id found for the page
        // now shown.
        assertTrue(new QuotesDbHelper(quotes).isFavorite(nextId));
        quotes.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) quotes.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(next, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        quotes.findViewById(R.id.share).performClick();
        // Share wraps its send intent in a chooser, and the quote text travels inside the wrapped
        // intent.
        Intent chooser = shadowOf(quotes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(next, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tapsBeforeTheReplyWaitAndAFailedOrEmptyReplyShowsNoPage() throws Exception {
        TestSupport.startMain();
        // The latch holds back each getAllDetails reply until the taps are made; every other
        // request returns null and is not held.
        CountDownLatch held = new CountDownLatch(1);
        TestSupport.answer(request -> {
            if (!request.url().queryParameterNames().contains("getAllDetails")) return null;
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Once released, the held call fails with a 500 and an empty body.
            return TestSupport.reply(request, 500, "");
        });
        ActivityQuotes quotes = open("Latest", "");
        quotes.findViewById(R.id.copy).performClick();
        // Before the reply arrives both buttons answer with the same wait toast; the reset clears
        // the first one so the second is checked on its own.
        assertEquals("Please Wait..", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        quotes.findViewById(R.id.fav).performClick();
        assertEquals("Please Wait..", ShadowToast.getTextOfLatestToast());
        held.countDown();
        // The error toast uses a custom view, so the test waits until a toast with a view exists.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast().getView() != null);
        assertEquals("Oops Something's not right", ((TextView) ShadowToast.getLatestToast().getView()).getText());

        // A search with no match any more: no page, and no buttons that act on one.
        ActivityQuotes none = open("Search", "qqq");
        TestSupport.waitFor(() -> none.findViewById(R.id.Layout).isShown());
        assertEquals("No data found.", ((TextView) none.findViewById(R.id.lyTitle)).getText().toString());
        // An empty result hides the whole action bar, so no button can act on a missing quote.
        assertEquals(View.GONE, none.findViewById(R.id.action).getVisibility());
    }

    private static ActivityQuotes open(String type, String keyword) {
        // The same text goes in "type" and "Name", and "Keyword" carries the search term.
        Intent intent = new Intent().putExtra("type", type).putExtra("Name", type).putExtra("Keyword", keyword);
        return Robolectric.buildActivity(ActivityQuotes.class, intent).setup().get();
    }

    private static String body(View row) {
        return ((TextView) row.findViewById(R.id.quote)).getText().toString();
    }

    private static int idOf(QuotesServer server, String body) {
        // Scans server ids upward from 1 until one has this body.
        int id = 1;
        while (!body.equals(server.quote(id).body)) id++;
        return id;
    }

    /** The quote text of the page the pager shows. */
    static String current(ViewPager pager) {
        // The page shown is the child whose left edge, less the pager's left padding, equals the
        // scroll offset; null means no page is laid out there.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.Text)).getText().toString();
            }
        }
        return null;
    }
}
