/*
 * App-wide mutable settings: an ad switch, a shared click counter with its ad interval, and
 * quote-paging values.
 */
package unnamed;

public class AppConfig {

    public static final Boolean adsEnabled = true;
    public static int clickCount = 0;
    public static int adInterval = 5; // Show ad after every 5 clicks

    public static String baseUrl = "https://quotes.example/daily_quotes/";
    public static int pageSize = 40;
}
