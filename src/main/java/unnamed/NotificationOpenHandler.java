/*
 * Opens a screen when the user taps a push notification, choosing it from the notification's
 * additionalData JSON. A full set of quote keys with the flag "value" true opens ActivityQuotes
 * with those keys copied as extras. "RateUs" or "ClickBanner" (with a redirect package) opens
 * ActivityMain with a marker extra, and every other case opens ActivityMain plainly. Every start
 * goes through the application context. After navigating, an action-button press is logged and,
 * for two known button ids, shown in a toast.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cyrovex.quotes.ActivityMain;
import com.cyrovex.quotes.activity.details.ActivityQuotes;
import com.cyrovex.quotes.app.MyApplication;

import org.json.JSONObject;

public class NotificationOpenHandler implements NotificationClient.OpenHandler {

    @Override
    public void notificationOpened(NotificationClient.OpenResult result) {

        String activityToBeOpened;

        NotificationClient.Action.ActionType actionType = result.action.type;
        JSONObject data = result.notification.additionalData;

        Log.w("div","data:-"+data);

        if (data != null) {
            // optString with a null fallback makes a missing key come back as null, which is what
            // every later null check relies on.
            activityToBeOpened = data.optString("activityToBeOpened", null);
            String quote_id = data.optString("quote_id", null);
            String type = data.optString("type", null);
            String id = data.optString("ItemID", null);
            String name = data.optString("Name", null);
            // A missing "value" reads as false, which by itself keeps the ActivityQuotes route
            // closed.
            Boolean showCategory = data.optBoolean("value", false);

            String rediectto = data.optString("redirectPackage", null);

            if (activityToBeOpened != null ) {
                // All four strings must be present and the flag true. For example,
                // activityToBeOpened "ActivityQuotes" without a "value" key fails here, skips
                // RateUs and ClickBanner, and ends at the plain main screen.
                if (quote_id != null  && type != null && name != null && showCategory && id != null && activityToBeOpened.equals("ActivityQuotes")) {
                    Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);
                    Log.i("OneSignalExample", "customkey set with value: " + data.optString("category_id", null));
                    Intent intent = new Intent(MyApplication.getAppContext(), ActivityQuotes.class);
                    intent.putExtra("quote_id", data.optString("quote_id", null));
                    intent.putExtra("ItemID", data.optString("ItemID", null));
                    intent.putExtra("Name", data.optString("Name", null));
                    intent.putExtra("type", data.optString("type", null));
                    // This branch is only reached when "value" was true, so the default here never
                    // decides the extra's value.
                    intent.putExtra("Value", data.optBoolean("value", true));
                    // NEW_TASK is needed to start an activity from the application context rather
                    // than from an activity; REORDER_TO_FRONT brings an existing instance forward
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext().startActivity(intent);
                } else if (activityToBeOpened.equals("RateUs")) {
                    Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);
                    Intent intent = new Intent(MyApplication.getAppContext(), ActivityMain.class);
                    intent.putExtra("activityToBeOpened", "RateUs");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext().startActivity(intent);
                } else if (activityToBeOpened.equals("ClickBanner") && rediectto != null  ) {
                    Log.i("OneSignalExample", "customkey set with value: " + activityToBeOpened);

                    Intent intent = new Intent(MyApplication.getAppContext(), ActivityMain.class);
                    intent.putExtra("activityToBeOpened", "ClickBanner");
                    // The receiving screen has to read the extra under this exact key spelling.
                    intent.putExtra("rediectto", rediectto);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext().startActivity(intent);
                }

                else {

                        Intent intent = new Intent(MyApplication.getAppContext(), ActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getAppContext().startActivity(intent);

                }
            } else {

                Intent intent = new Intent(MyApplication.getAppContext(), ActivityMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(intent);
            }
        } else {
            Intent intent = new Intent(MyApplication.getAppContext(), ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }

        // Runs after the navigation above whatever the data held, so a button press both opens a
        // screen and is reported.
        if (actionType == NotificationClient.Action.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionId);

            // Only these two ids show a toast; any other button id is only logged.
            if (result.action.actionId.equals("ActionOne"))
                Toast.makeText(MyApplication.getAppContext(), "ActionOne Button was pressed", Toast.LENGTH_LONG).show();
            else if (result.action.actionId.equals("ActionTwo"))
                Toast.makeText(MyApplication.getAppContext(), "ActionTwo Button was pressed", Toast.LENGTH_LONG).show();
        }
    }
}
