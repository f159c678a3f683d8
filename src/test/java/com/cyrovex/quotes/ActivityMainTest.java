/*
 * Runs the main activity under Robolectric and checks its drawer. After launch, the content frame
 * must hold HomeFragment with the title Home. Each fragment item is then tapped in table order,
 * and the shown fragment class and toolbar title are checked, ending back on Home. The activity
 * items are tapped next, and each started screen is followed and checked as visible. Launch, tap
 * and follow go through TestSupport.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cyrovex.quotes.activity.ActivityQuotesMaker;
import com.cyrovex.quotes.activity.ActivitySearch;
import com.cyrovex.quotes.activity.ActivityWebView;
import com.cyrovex.quotes.activity.LoginActivity;
import com.cyrovex.quotes.activity.UploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CategoryFragment;
import unnamed.FavoritesFragment;
import unnamed.HomeFragment;
import unnamed.LatestQuotesFragment;
import unnamed.LatestQuotesFragment2;
import unnamed.QuoteMakerFragment;
import unnamed.SettingsFragment;
import unnamed.ViewedQuotesFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void launcherShowsHomeAndEachDrawerItemShowsItsScreen() {
        ActivityMain main = TestSupport.startMain();
        // Covers the launch path, where onCreate with no saved state selects nav_home.
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals("Home", title(main));

        // Each row holds a drawer id, the expected fragment class and the expected title text,
        // which setTitle takes from the item's label.
        Object[][] fragments = {
                {R.id.nav_latest, LatestQuotesFragment.class, "Latest"},
                {R.id.nav_category, CategoryFragment.class, "Categories"},
                {R.id.nav_imgquotes, QuoteMakerFragment.class, "Image quotes"},
                {R.id.nav_viewed, ViewedQuotesFragment.class, "Most viewed"},
                {R.id.nav_fav, FavoritesFragment.class, "Favourites"},
                {R.id.nav_myquotes, LatestQuotesFragment2.class, "My quotes"},
                {R.id.nav_settings, SettingsFragment.class, "Settings"},
                {R.id.nav_home, HomeFragment.class, "Home"}};
        // nav_home comes last, so the loop also shows that selecting home again after other items
        // replaces the fragment again.
        for (Object[] item : fragments) {
            TestSupport.tapDrawerItem(main, (Integer) item[0]);
            assertEquals(item[1], shown(main).getClass());
            assertEquals(item[2], title(main));
        }

        // Activity items leave the frame unchanged, so only the started screen is checked.
        Object[][] screens = {
                {R.id.nav_search, ActivitySearch.class},
                {R.id.nav_upload, UploadActivity.class},
                {R.id.nav_login, LoginActivity.class},
                {R.id.nav_qmaker, ActivityQuotesMaker.class},
                {R.id.nav_privacy, ActivityWebView.class}};
        for (Object[] item : screens) {
            TestSupport.tapDrawerItem(main, (Integer) item[0]);
            // The cast is unchecked because the table holds plain Objects.
            @SuppressWarnings("unchecked")
            Activity screen = TestSupport.follow(main, (Class<? extends Activity>) item[1]);
            // isShown on the decor view confirms the followed activity's window is visible.
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }

    private static Fragment shown(ActivityMain main) {
        // Looks up whichever fragment currently fills content_frame, as placed there by replace.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String title(ActivityMain main) {
        // Reads the custom title view rather than the activity title, since that view is what
        // setTitle updates for the user.
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
