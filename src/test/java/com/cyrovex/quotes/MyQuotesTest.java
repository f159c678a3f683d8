/*
 * Robolectric tests for the My quotes fragment, opened from the drawer with a user id written into
 * preferences. The first test reads rows for user 1, checks each row's review state text, and
 * opens the tapped quote in ActivityQuotes. The second test creates a new user through post, which
 * calls the web API directly. It then sees the empty message, uploads 42 quotes and checks paging
 * of 40 then 42 on scroll. A failing second page must offer a retry. row scrolls position by
 * position to find a quote's row, and Glide is torn down after each test.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrovex.quotes.activity.details.ActivityQuotes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyQuotesTest {

    @After
    public void tearDown() {
        com.bumptech.glide.Glide.tearDown();
    }

    @Test
    public void showsTheStoredUsersQuotesWithTheirReviewStateAndOpensTheTappedOne() {
        View list = openMyQuotes("1");
        RecyclerView recyclerView = list.findViewById(R.id.recyclerview);
        // The adapter is set only once the quotes have loaded.
        TestSupport.waitFor(() -> recyclerView.getAdapter() != null);

        // A row's texts are joined with newlines, so the state's icon and words each end in one.
        assertTrue(TestSupport.texts(row(recyclerView, "Kindness costs nothing.")).contains("\uD83D\uDE42\nApproved\n"));
        assertTrue(TestSupport.texts(row(recyclerView, "Smile and the world smiles with you.")).contains("\uD83D\uDE1E\nAwaiting approval\n"));

        row(recyclerView, "Kindness costs nothing.").performClick();
        ActivityQuotes quotes = TestSupport.follow((Activity) list.getContext(), ActivityQuotes.class);
        ViewPager pager = quotes.findViewById(R.id.viewPager);
        TestSupport.waitFor(() -> QuotePagerTest.current(pager) != null);
        assertEquals("Kindness costs nothing.", QuotePagerTest.current(pager));
    }

    @Test
    public void aUserWithoutQuotesSeesSoAndLongListsLoadMoreOnScroll() throws Exception {
        // nanoTime makes the email and Google id unique, so each run signs up a new user with no
        // quotes. The reply's "userid" names that user.
        String user = new JSONObject(post("login.php", "emailid=pager" + System.nanoTime() + "@mail.example&googleUid=pager"
                + System.nanoTime() + "&name=Pager")).getString("userid");
        View none = openMyQuotes(user);
        TestSupport.waitFor(() -> TestSupport.texts(none).contains("You have not uploaded any quotes."));

        // 42 quotes make one full first page of 40 plus a second page of 2.
        for (int i = 1; i <= 42; i++) {
            post("upload_quotes.php", "userid=" + user + "&quote_body=" + URLEncoder.encode("Paged quote " + i, "UTF-8"));
        }
        RecyclerView recyclerView = openMyQuotes(user).findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> recyclerView.getAdapter() != null);
        assertEquals(40, recyclerView.getAdapter().getItemCount());
        // Scrolling 10000 pixels reaches the end of the list, which loads the next page.
        recyclerView.scrollBy(0, 10000);
        TestSupport.waitFor(() -> recyclerView.getAdapter().getItemCount() == 42);
        // row throws if no row shows the quote, so this call is itself the check that the second
        // page held quote 1.
        row(recyclerView, "Paged quote 1");

        // A later page whose call fails (a reply that is not JSON) offers a retry, which pages again from the first.
        View mine = openMyQuotes(user);
        RecyclerView again = mine.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> again.getAdapter() != null);
        // Only requests for page 2 get a 200 reply whose body is "<html>", which cannot be parsed
        // as JSON.
        TestSupport.answer(request -> "2".equals(request.url().queryParameter("page"))
                ? TestSupport.reply(request, 200, "<html>") : null);
        again.scrollBy(0, 10000);
        View retry = mine.findViewById(R.id.btnRetry);
        TestSupport.waitFor(retry::isShown);
        // With null passed before the retry, the next page 2 request gets its real reply, as the
        // count of 42 below shows.
        TestSupport.answer(null);
        retry.performClick();
        // The retry restarts from page one, so the list holds 40 again before scrolling.
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 40);
        again.scrollBy(0, 10000);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == 42);
    }

    /** Opens My quotes from the drawer with the given user signed in; answers the fragment's view. */
    private static View openMyQuotes(String userId) {
        ActivityMain main = TestSupport.startMain();
        // commit writes synchronously, so the fragment reads this id when the drawer opens it.
        main.getSharedPreferences("quotes_app_pref", 0).edit().putString("id", userId).commit();
        TestSupport.tapDrawerItem(main, R.id.nav_myquotes);
        // The fragment in content_frame is the one the drawer just showed.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Scrolls the list to the row that shows the quote and answers it. */
    private static View row(RecyclerView recyclerView, String quote) {
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            recyclerView.scrollToPosition(i);
            // Idling lets the scroll lay out so the holder at position i exists.
            shadowOf(Looper.getMainLooper()).idle();
            View row = recyclerView.findViewHolderForAdapterPosition(i).itemView;
            // The trailing newline keeps "Paged quote 1" from matching "Paged quote 10".
            if (TestSupport.texts(row).contains(quote + "\n")) return row;
        }
        throw new AssertionError("no row shows " + quote);
    }

    /** Test data straight to the web API stand-in. */
    private static String post(String path, String form) throws IOException {
        // The path is appended to the server's base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.server().baseUrl() + path).openConnection();
        // Enabling output sends the form as a POST body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
