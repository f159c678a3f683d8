/*
 * Logs the "customkey" value from an incoming notification's additionalData when both the data and
 * that key are present, and otherwise does nothing.
 */
package unnamed;

import android.util.Log;

import org.json.JSONObject;

public class NotificationReceiveHandler implements NotificationClient.ReceiveHandler {
    @Override
    public void notificationReceived(NotificationClient.Notification result) {
        JSONObject data = result.additionalData;
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
