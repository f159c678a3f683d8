/*
 * Builds a toast from a plain TextView with white centred text, padding scaled by screen density,
 * and a background colour that colorOf picks from the type. The duration is passed to Toast as
 * given.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose background colour shows its type: 1 success, 3 warning, 4 error, others info.
 */
public class ToastUtils {

    public static final int SUCCESS = 1;
    /**
     * No constant exists for 2 or for info; any type other than 1, 3 or 4 gets the default colour.
     */
    public static final int WARNING = 3;
    public static final int ERROR = 4;

    public static void show(Context context, String message, int duration, int type) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // 12 dp of vertical padding and 24 dp of horizontal padding; at density 2 that is 24 and
        // 48 px, truncated rather than rounded.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setBackgroundColor(colorOf(type));

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    private static int colorOf(int type) {
        switch (type) {
            case SUCCESS:
                return Color.parseColor("#388E3C");
            case WARNING:
                return Color.parseColor("#F57C00");
            case ERROR:
                return Color.parseColor("#D32F2F");
            default:
                return Color.parseColor("#1976D2");
        }
    }
}
