/*
 * Tests the Settings screen that ActivityMain shows after its drawer item is tapped. One test
 * flips the push switch and checks the saved preference in a second activity, then taps the rate,
 * policy and contact rows in turn and checks the intent each one starts. The other takes the
 * network away and checks that rate starts nothing and shows a toast.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStorePushSwitchAndOpenVersionRatePolicyContact() {
        ActivityMain main = settings();
        SwitchCompat push = main.findViewById(R.id.push_switch);
        assertTrue("push is on by default", push.isChecked());
        // The click must write the new state at once: the next line reads PushStatus with a
        // default of true, so a missing key fails too.
        push.performClick();
        assertFalse(main.getSharedPreferences("PushPref", Context.MODE_PRIVATE).getBoolean("PushStatus", true));
        assertFalse("kept across a new screen", ((SwitchCompat) settings().findViewById(R.id.push_switch)).isChecked());

        assertEquals("Version : 1.5", ((TextView) main.findViewById(R.id.version)).getText().toString());

        main.findViewById(R.id.lyt_rate).performClick();
        // getNextStartedActivity takes intents off in start order, so each row is checked right
        // after its own tap.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.cyrovex.quotes", rate.getDataString());

        main.findViewById(R.id.lyt_policy).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy-policy.html", policy.getDataString());

        main.findViewById(R.id.contect).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Contact starts a chooser, and the mail intent rides inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void rateOfflineShowsNoConnectionToast() {
        ActivityMain main = settings();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.lyt_rate).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(main.getString(R.string.noCnx), toast.getText().toString());
    }

    /**
     * Builds a new ActivityMain on each call, which is how the push test checks that the stored
     * state survives.
     */
    private static ActivityMain settings() {
        ActivityMain main = TestSupport.startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_settings);
        return main;
    }
}
