/*
 * Opens the privacy policy page from the drawer twice, checking its title and loaded URL. It then
 * checks that the back key, and after that the toolbar's home item, each start ActivityMain and
 * finish the page.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.cyrovex.quotes.activity.ActivityWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void privacyPolicyShowsTitleLoadsUrlAndBackAndHomeReturnToMain() {
        ActivityMain main = TestSupport.startMain();
        ActivityWebView page = open(main);
        assertEquals("Privacy policy", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://policy.example/privacy-policy.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        page.onBackPressed();
        // follow asserts that the next started activity is ActivityMain and builds it; only then
        // is the page checked as finishing.
        TestSupport.follow(page, ActivityMain.class);
        assertTrue(page.isFinishing());

        // A fresh drawer tap opens a new page, since the first one is finishing.
        page = open(main);
        shadowOf(page).clickMenuItem(android.R.id.home);
        TestSupport.follow(page, ActivityMain.class);
        assertTrue(page.isFinishing());
    }

    private static ActivityWebView open(ActivityMain main) {
        TestSupport.tapDrawerItem(main, R.id.nav_privacy);
        return TestSupport.follow(main, ActivityWebView.class);
    }
}
