/*
 * Static helpers with no shared state. isOnline asks ConnectivityManager for the active network
 * and is also reached through two aliases. The copy, share and rate helpers each make one system
 * call or start one intent. format turns an API timestamp into a short display date and falls back
 * to the input text.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Connection check, clipboard, sharing, store page and the API's date for display.
 */
public class NetworkUtils {

    /**
     * The API sends dates as "yyyy-MM-dd HH:mm:ss".
     */
    private static final String API_DATE = "yyyy-MM-dd HH:mm:ss";
    /**
     * Two-digit day, short month name and four-digit year; month names follow the device locale.
     */
    private static final String DISPLAY_DATE = "dd MMM yyyy";

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is not yet
        // connected also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isOnline(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the clipboard; "quote" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("quote", text));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the target app each time; its title is fixed English
        // text.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Opens the store listing for this app's own package name.
        context.startActivity(intent);
    }

    public static String format(String apiDate) {
        try {
            // Parsing uses Locale.US so the numeric layout does not depend on the device locale;
            // parse reads from the start of the string and ignores any trailing text.
            Date date = new SimpleDateFormat(API_DATE, Locale.US).parse(apiDate);
            return new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Text that does not match the pattern is returned unchanged, so callers always get
            // something to show.
            return apiDate;
        }
    }

    public static String formatDate(String apiDate) {
        return format(apiDate);
    }
}
