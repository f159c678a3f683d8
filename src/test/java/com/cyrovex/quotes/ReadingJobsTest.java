/*
 * Runs each list screen reached from the main drawer against the app's web API: home, latest, most
 * viewed, categories, category details, search and favourites. The tests check which rows show,
 * how each list pages on scroll, what intent a tap starts, and how failed, empty, offline or
 * abandoned calls end. answer() rewrites replies for calls whose URL holds a given text, settle()
 * waits until OkHttp's dispatcher has no running calls, and row() scrolls a position into view
 * before reading it. Two tests shrink the static AppConfig.pageSize; tearDown restores it, and it
 * also settles pending calls before Glide is torn down.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrovex.quotes.activity.ActivityCategoryDetails;
import com.cyrovex.quotes.activity.ActivitySearch;
import com.cyrovex.quotes.activity.details.ActivityQuotes;

import java.util.concurrent.CompletableFuture;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClientHolder;
import unnamed.AppConfig;
import unnamed.Category;
import unnamed.CategoryFragment;
import unnamed.CategoryQuotesFragment;
import unnamed.LatestQuotesFragment;
import unnamed.QuoteMakerFragment;
import unnamed.QuotesApi;

/** The reading jobs, each run from ActivityMain's drawer against the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadingJobsTest {
    /**
     * Captured when the test instance is made, before any test changes it, so that tearDown can
     * put the static value back.
     */
    private final int pageSize = AppConfig.pageSize;

    /** A reply that is not JSON fails the call, as a dropped connection does. */
    private static final String NOT_JSON = "<html>Gateway timeout</html>";

    @After
    public void tearDown() {
        // Replies still on their way would bind images in the next test, after Glide's tear-down.
        settle();
        Glide.tearDown();
        AppConfig.pageSize = pageSize;
    }

    @Test
    public void homeShowsCategoriesLatestQuotesAndPagesImagesOnScrollRight() {
        ActivityMain main = TestSupport.startMain();
        RecyclerView categories = main.findViewById(R.id.CategoryRv);
        RecyclerView quotes = main.findViewById(R.id.QuotesRv);
        RecyclerView images = main.findViewById(R.id.Quotesimg);
        // 20 quotes and a banner row after the 12th; 20 images a page.
        TestSupport.waitFor(() -> count(categories) == 7 && count(quotes) == 21 && count(images) == 20);
        assertEquals("Kindness costs nothing.", quoteText(quotes, 0));
        // A horizontal scroll of 400 pixels makes the image strip load its second page, which
        // doubles the count to 40.
        images.scrollBy(400, 0);
        TestSupport.waitFor(() -> count(images) == 40);

        row(quotes, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The first latest quote opens the pager with type and name both "Latest" and position 0.
        assertQuoteIntent(intent, "Latest", "Latest", 0, "Kindness costs nothing.");

        String name = ((TextView) row(categories, 0).findViewById(R.id.name)).getText().toString();
        row(categories, 0).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCategoryDetails.class.getName(), intent.getComponent().getClassName());
        // The tapped category travels as a serializable object under "key.CATEGORY_OBJECT".
        assertEquals(name, ((Category) intent.getSerializableExtra("key.CATEGORY_OBJECT")).getName());

        // Each row holds one of home's "more" links, the drawer item that must then be checked,
        // the fragment that must fill the content frame and the toolbar title.
        Object[][] links = {
                {R.id.more_category, R.id.nav_category, CategoryFragment.class, "Categories"},
                {R.id.more_quotes, R.id.nav_latest, LatestQuotesFragment.class, "Latest"},
                {R.id.more_quotes_img, R.id.nav_imgquotes, QuoteMakerFragment.class, "Image quotes"}};
        for (Object[] link : links) {
            // The links live on the home screen, so every pass first returns there.
            TestSupport.tapDrawerItem(main, R.id.nav_home);
            main.findViewById((Integer) link[0]).performClick();
            TestSupport.idle();
            NavigationView navigation = main.findViewById(R.id.nav_view);
            assertEquals(link[1], navigation.getCheckedItem().getItemId());
            assertEquals(link[2], shown(main).getClass());
            assertEquals(link[3], ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        }
    }

    @Test
    public void latestAndMostViewedLoadTheNextPageOnScrollAndOpenTheTappedQuote() {
        ActivityMain main = TestSupport.startMain();
        Object[][] screens = {{R.id.nav_latest, "Latest", "Latest"}, {R.id.nav_viewed, "Viewed", "Most viewed"}};
        for (Object[] screen : screens) {
            TestSupport.tapDrawerItem(main, (Integer) screen[0]);
            RecyclerView list = main.findViewById(R.id.recyclerview);
            // 40 quotes a page with a banner row after each 12th, then the last 14 approved quotes.
            TestSupport.waitFor(() -> count(list) == 43);
            // A far scroll reaches the list's end and loads the next page. Its 54 quotes, with
            // banner rows after the 12th, 24th, 36th and 48th, give the 58 rows awaited next.
            list.scrollBy(0, 100000);
            TestSupport.waitFor(() -> count(list) == 58);
            if (screen[1].equals("Latest")) {
                assertEquals("Kindness costs nothing.", quoteText(list, 0));
                assertEquals("Absence makes the heart grow fonder.", quoteText(list, 57));
            } else {
                // Most viewed must be ordered by view count, highest first; this is checked at
                // rows 0, 1 and 57.
                assertTrue(views(list, 0) >= views(list, 1) && views(list, 1) >= views(list, 57));
            }
            String text = quoteText(list, 1);
            row(list, 1).performClick();
            // Position 1 is sent as "ItemID", and the screen's title is sent as "Name".
            assertQuoteIntent(shadowOf(main).getNextStartedActivity(), (String) screen[1], (String) screen[2], 1, text);
        }
    }

    @Test
    public void aQuoteWithoutACategoryColourShowsInLatestAndAsAFavourite() {
        ActivityMain main = TestSupport.startMain();
        // Only the getAll call is answered, with one quote that has no colour field; every other
        // call gets its usual reply.
        TestSupport.answer(request -> request.url().queryParameterNames().contains("getAll") ? TestSupport.reply(request, 200,
                "[{\"Status\":\"OK\"},{\"Quotes\":[{\"id\":900,\"cat_id\":1,\"body\":\"No colour.\",\"date\":\"2026-01-01 09:00:00\"}]}]") : null);
        TestSupport.tapDrawerItem(main, R.id.nav_latest);
        RecyclerView latest = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> count(latest) > 0);
        assertEquals("No colour.", quoteText(latest, 0));
        // The row's favourite button stores the quote, so the favourites screen must then list
        // exactly this one.
        row(latest, 0).findViewById(R.id.LyFav).performClick();
        TestSupport.tapDrawerItem(main, R.id.nav_fav);
        RecyclerView favourites = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> count(favourites) == 1);
        assertEquals("No colour.", quoteText(favourites, 0));
    }

    @Test
    public void categoryDetailsShowsItsImageQuotesAndItsQuotesPageByPage() throws Exception {
        // A page size of 4 lets the second page of quotes appear after a single scroll.
        AppConfig.pageSize = 4;
        ActivityMain main = TestSupport.startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_category);
        RecyclerView categories = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> count(categories) == 7);
        row(categories, 6).performClick(); // newest first: Motivation, id 1, is the last
        ActivityCategoryDetails details = TestSupport.follow(main, ActivityCategoryDetails.class);
        assertEquals("Motivation", ((TextView) details.findViewById(R.id.toolbar_title)).getText().toString());

        // The real total of category 1 images is fetched directly, so the test can check that
        // scrolling eventually shows every one.
        int motivationImages = ApiClientHolder.getApiClient().create(QuotesApi.class)
                .getImageQuotesByCategory(1, 1, 100).execute().body().get(1).getQuoteImages().size();
        RecyclerView images = page(details, QuoteMakerFragment.class);
        TestSupport.waitFor(() -> count(images) == 17); // 16 images and a banner row
        images.scrollBy(0, 100000);
        // Banner rows are not counted: imageRows counts only view type 1.
        TestSupport.waitFor(() -> imageRows(images) == motivationImages);

        RecyclerView quotes = page(details, CategoryQuotesFragment.class);
        TestSupport.waitFor(() -> count(quotes) == 4);
        assertEquals("Every cloud has a silver lining.", quoteText(quotes, 0));
        quotes.scrollBy(0, 100000);
        // The second page of 4 quotes is appended after the first.
        TestSupport.waitFor(() -> count(quotes) == 8);
        assertEquals("Little strokes fell great oaks.", quoteText(quotes, 4));

        row(quotes, 4).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertQuoteIntent(intent, "CategoryDetails", "Motivation", 4, "Little strokes fell great oaks.");
        // The category's id travels as "CategoryID" next to the quote intent's usual extras.
        assertEquals(1, intent.getIntExtra("CategoryID", 0));
    }

    @Test
    public void searchListsMatchesOfThreeLettersOrMoreAndOpensTheTappedOne() {
        ActivityMain main = TestSupport.startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_search);
        ActivitySearch search = TestSupport.follow(main, ActivitySearch.class);
        SearchView box = search.findViewById(R.id.searchView);
        RecyclerView list = search.findViewById(R.id.recyclerview);
        TextView state = search.findViewById(R.id.lyTitle);

        box.setQuery("ab", true);
        TestSupport.idle();
        // Two letters are rejected with a toast.
        assertEquals("Type more than two letters!", ((TextView) ShadowToast.getLatestToast().getView()).getText());

        box.setQuery("qqq", true);
        // A term with no match shows the state panel with its no-result text.
        TestSupport.waitFor(() -> state.getText().toString().equals("No result found.") && state.isShown());

        box.setQuery("love", true);
        TestSupport.waitFor(() -> count(list) == 6 && !state.isShown());
        box.setQuery("friend", true);
        // The change away from the six "love" results shows that the "friend" reply has replaced
        // them, rather than being added to them.
        TestSupport.waitFor(() -> count(list) != 6);
        assertEquals(7, count(list)); // the matches of this word only
        assertEquals("A friend is a gift you give yourself.", quoteText(list, 0));
        row(list, 2).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertQuoteIntent(intent, "Search", "friend", 2, quoteText(list, 2));
        // For search, the tapped quote's "Name" and "Keyword" are both the query.
        assertEquals("friend", intent.getStringExtra("Keyword"));
    }

    @Test
    public void offlineListScreenShowsTheNoConnectionPanel() {
        ActivityMain main = TestSupport.startMain();
        // With no active network the app sees itself offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestSupport.tapDrawerItem(main, R.id.nav_latest);
        assertEquals("No internet connection.\n", TestSupport.texts(main.findViewById(R.id.content_frame)));
        // The latest screen then shows only the no-internet text, with its retry button hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btnRetry).getVisibility());
    }

    @Test
    public void aFailedOrEmptyPageEndsItsLoadingAndAFailedListOffersARetry() {
        AppConfig.pageSize = 4;
        ActivityMain main = TestSupport.startMain();
        RecyclerView images = main.findViewById(R.id.Quotesimg);
        // Taken once: the home screen's spinner, which the failing page-2 call must show and then
        // hide.
        View spinner = spinner(main.findViewById(R.id.content_frame));
        TestSupport.waitFor(() -> count(images) == 20 && main.findViewById(R.id.shimmer).getVisibility() == View.GONE);
        // Home's next page of images fails: its spinner goes.
        answer("getImageQuotesby&category=0&page=2", 200, NOT_JSON);
        images.scrollBy(400, 0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);

        // Home's quotes call fails: its retry loads them, and the images it already has once.
        answer("getAll&sleep=0", 200, NOT_JSON);
        TestSupport.tapDrawerItem(main, R.id.nav_home);
        settle();
        assertTrue(main.findViewById(R.id.btnRetry).isShown());
        TestSupport.answer(null);
        main.findViewById(R.id.btnRetry).performClick();
        settle();
        assertEquals(21, count(main.findViewById(R.id.QuotesRv)));
        assertEquals(20, count(main.findViewById(R.id.Quotesimg)));

        // A first page with an error status, or without its quotes, ends the loading and offers the retry.
        Object[][] screens = {
                {R.id.nav_latest, "getAll&sleep=1", "[{\"Status\":\"Failed\"},{\"Quotes\":[]}]"},
                {R.id.nav_viewed, "?Viewed&", "[{\"Status\":\"No Data\"}]"}};
        for (Object[] screen : screens) {
            answer((String) screen[1], 200, (String) screen[2]);
            TestSupport.tapDrawerItem(main, (Integer) screen[0]);
            TestSupport.waitFor(() -> main.findViewById(R.id.btnRetry).isShown()
                    && main.findViewById(R.id.shimmer).getVisibility() == View.GONE
                    && spinner(main.findViewById(R.id.content_frame)).getVisibility() == View.GONE);
        }

        // Offline, the categories call fails: its error offers the retry, which loads them once back online.
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        // Kept so the same network can be made active again before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answer("category&action=id", 200, NOT_JSON);
        TestSupport.tapDrawerItem(main, R.id.nav_category);
        TestSupport.waitFor(() -> main.findViewById(R.id.btnRetry).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Page 2 of category 1's quotes fails with a 500, so the scroll must end its spinner and
        // leave the 4 quotes already loaded.
        answer("getby&category=1&page=2", 500, "");
        main.findViewById(R.id.btnRetry).performClick();
        RecyclerView categories = main.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> count(categories) == 7);

        row(categories, 6).performClick();
        View page = view(TestSupport.follow(main, ActivityCategoryDetails.class), CategoryQuotesFragment.class);
        RecyclerView quotes = page.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> count(quotes) == 4);
        quotes.scrollBy(0, 100000);
        TestSupport.waitFor(() -> spinner(page).getVisibility() == View.GONE);
        assertEquals(4, count(quotes));
    }

    @Test
    public void leavingAScreenBeforeItsRepliesComeIsSafe() {
        ActivityMain main = TestSupport.startMain();
        // For each screen every reply is held until the screen has been left for settings.
        // Finishing without an exception is the whole check.
        int[] screens = {R.id.nav_home, R.id.nav_category, R.id.nav_latest, R.id.nav_viewed, R.id.nav_imgquotes, R.id.nav_myquotes};
        settle();
        for (int screen : screens) {
            CompletableFuture<String> left = new CompletableFuture<>();
            // join blocks each reply until left completes, so all replies arrive after the switch.
            TestSupport.answer(request -> TestSupport.reply(request, 500, left.join()));
            TestSupport.tapDrawerItem(main, screen);
            TestSupport.tapDrawerItem(main, R.id.nav_settings);
            left.complete("");
            settle();
        }
    }

    /** Until startMain, the app's calls whose address holds that text get this reply. */
    private static void answer(String call, int code, String json) {
        // A null return lets calls that do not match keep their usual reply.
        TestSupport.answer(request -> request.url().toString().contains(call) ? TestSupport.reply(request, code, json) : null);
    }

    /** The screen's own spinner, the view before its error panel (quote rows hold views of the same id). */
    private static View spinner(View screen) {
        View panel = screen.findViewById(R.id.Layout);
        ViewGroup frame = (ViewGroup) panel.getParent();
        // If the panel were the frame's first child, index -1 would give null.
        return frame.getChildAt(frame.indexOfChild(panel) - 1);
    }

    /** Lets the replies on their way reach the app. */
    private static void settle() {
        // The API client's call factory is the OkHttpClient, whose dispatcher counts the calls
        // still running.
        Dispatcher calls = ((OkHttpClient) ApiClientHolder.getApiClient().callFactory()).dispatcher();
        TestSupport.waitFor(() -> calls.runningCallsCount() == 0);
        // The idle after the calls drain lets the replies' callbacks reach the views.
        TestSupport.idle();
    }

    private static void assertQuoteIntent(Intent intent, String type, String name, int position, String body) {
        assertEquals(ActivityQuotes.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(name, intent.getStringExtra("Name"));
        assertEquals(position, intent.getIntExtra("ItemID", -1));
        // "quote_id" is a string extra; the server's body for that id must equal the tapped text,
        // which shows that id and row agree.
        assertEquals(body, TestSupport.server().quote(Integer.parseInt(intent.getStringExtra("quote_id"))).body);
    }

    private static int count(RecyclerView list) {
        // Reports 0 before the adapter is set, so waitFor can poll before any reply.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static int imageRows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < count(list); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) rows++;
        }
        return rows;
    }

    /** The row at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll needs an idle pass before the holder is bound; without it
        // findViewHolderForAdapterPosition returns null.
        TestSupport.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String quoteText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.quote)).getText().toString();
    }

    private static int views(RecyclerView list, int position) {
        String text = ((TextView) row(list, position).findViewById(R.id.views)).getText().toString();
        // Takes the text after the last space as the count, for example a text ending in " 42"
        // gives 42.
        return Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1));
    }

    private static Fragment shown(ActivityMain main) {
        // The fragment that now fills the main content frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static RecyclerView page(ActivityCategoryDetails details, Class<? extends Fragment> type) {
        return view(details, type).findViewById(R.id.recyclerview);
    }

    private static View view(ActivityCategoryDetails details, Class<? extends Fragment> type) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first fragment of that type; none found fails with the
            // type's simple name.
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
