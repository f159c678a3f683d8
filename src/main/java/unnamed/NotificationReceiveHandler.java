package unnamed;

import android.util.Log;

import org.json.JSONObject;

/**
 * Only logs. Without data or "customkey", nothing happens.
 */
public class NotificationReceiveHandler implements acc.k {
    @Override
    public void a(abr result) {
        JSONObject data = result.d.f;
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
