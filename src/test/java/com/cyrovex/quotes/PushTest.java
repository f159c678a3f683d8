/*
 * Robolectric tests for NotificationClient's handlers. open feeds the open handler a notification
 * with a JSON payload, or a button tap when given an action id. It then returns the activity that
 * the application started. The activityToBeOpened value decides the target: ActivityQuotes with
 * its extras, or ActivityMain with a store page to open. Any other payload, a missing redirect, a
 * false value or no data opens a bare ActivityMain. Button taps show toasts, and the receive
 * handler logs the customkey value.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.cyrovex.quotes.activity.details.ActivityQuotes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.NotificationClient;
import unnamed.NotificationClient.Action;
import unnamed.NotificationClient.Notification;
import unnamed.NotificationClient.OpenResult;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void openWithQuoteDataStartsActivityQuotesWithItsExtras() throws Exception {
        // org.json accepts unquoted keys and values, so the payload can be written loosely.
        Intent intent = open(new JSONObject("{activityToBeOpened:ActivityQuotes, quote_id:'7', type:Latest,"
                + " Name:Latest, ItemID:'2', value:true}"), null);
        assertEquals(ActivityQuotes.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("7", extras.getString("quote_id"));
        assertEquals("Latest", extras.getString("type"));
        assertEquals("Latest", extras.getString("Name"));
        assertEquals("2", extras.getString("ItemID"));
        // The payload's "value" key arrives as a boolean extra named "Value".
        assertTrue(extras.getBoolean("Value"));
    }

    @Test
    public void rateUsAndClickBannerReachMainWhichOpensTheStorePagesOnce() throws Exception {
        TestSupport.server();
        Intent rate = open(new JSONObject("{activityToBeOpened:RateUs}"), null);
        // Built with the RateUs intent, main opens the app's own store page as it starts.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, rate).setup();
        assertEquals("market://details?id=com.cyrovex.quotes", shadowOf(main.get()).getNextStartedActivity().getDataString());
        main.recreate();
        // After recreate, the store page is not opened a second time.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        Intent banner = open(new JSONObject("{activityToBeOpened:ClickBanner, redirectPackage:'org.other.app'}"), null);
        assertEquals(ActivityMain.class.getName(), banner.getComponent().getClassName());
        // The banner intent reaches the already running main through newIntent and opens the
        // redirect package's store page.
        main.newIntent(banner);
        assertEquals("market://details?id=org.other.app", shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void anyOtherOpenOrNoDataOpensBareMain() throws Exception {
        // An unknown target, a missing key, ClickBanner without redirectPackage, and
        // ActivityQuotes with value false each give a bare main.
        String[] payloads = {"{activityToBeOpened:Elsewhere}", "{other:1}", "{activityToBeOpened:ClickBanner}",
                "{activityToBeOpened:ActivityQuotes, quote_id:'7', type:Latest, Name:Latest, ItemID:'2', value:false}"};
        for (String payload : payloads) {
            assertBareMain(open(new JSONObject(payload), null));
        }
        assertBareMain(open(null, null));
    }

    @Test
    public void actionButtonsShowTheirToasts() {
        // An action id makes the open a button tap, and the toast shows that id followed by "
        // Button was pressed".
        open(null, "ActionOne");
        assertEquals("ActionOne Button was pressed", ShadowToast.getTextOfLatestToast());
        open(null, "ActionTwo");
        assertEquals("ActionTwo Button was pressed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedNotificationLogsCustomKey() throws Exception {
        // A payload with customkey is logged under the tag checked below.
        NotificationClient.getReceiveHandler().notificationReceived(new Notification(new JSONObject("{customkey:hello}")));
        assertTrue(ShadowLog.getLogsForTag("OneSignalExample").stream()
                .anyMatch(log -> log.msg.equals("customkey set with value: hello")));
    }

    /** Plays the push service: opens (or, with an action id, taps a button of) a notification. */
    private static Intent open(JSONObject data, String actionId) {
        // A null action id means a plain open rather than a button tap.
        Action action = new Action(actionId == null ? Action.ActionType.Opened : Action.ActionType.ActionTaken, actionId);
        NotificationClient.getOpenHandler().notificationOpened(new OpenResult(new Notification(data), action));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Every open, including a button tap, must start some activity from the application.
        assertFalse(intent == null);
        return intent;
    }

    private static void assertBareMain(Intent intent) {
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        // A bare main carries no activityToBeOpened extra.
        assertEquals(null, intent.getStringExtra("activityToBeOpened"));
    }
}
