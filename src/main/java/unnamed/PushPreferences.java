/*
 * Stores a single push-notification on/off flag under "PushStatus" in the private "PushPref"
 * preferences file. The flag reads true until it is set, and setPushEnabled writes it
 * asynchronously through apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {

    SharedPreferences preferences;

    public PushPreferences(Context context) {
        preferences = context.getSharedPreferences("PushPref", Context.MODE_PRIVATE);
    }

    public void setPushEnabled(Boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PushStatus", enabled);
        editor.apply();
    }

    public Boolean isPushEnabled() {
        return preferences.getBoolean("PushStatus", true);
    }
}
