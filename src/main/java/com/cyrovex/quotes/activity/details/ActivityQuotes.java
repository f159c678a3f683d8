/*
 * Shows a swipeable set of quotes loaded from a remote API, with favourite, copy and share actions
 * on the visible page and with banner and interstitial ads. onCreate sets up the toolbar and
 * views, then loadContent checks connectivity and, when online, opens the favourites store, starts
 * the request chosen by the intent's "type" extra and wires up the buttons and page listener.
 * QuotesLoadCallback fills the shared quotes list and adapter and picks the starting page; until
 * it runs, quotes is null and each button answers with a wait message. Each page selection
 * refreshes the favourite icon, reports a view to the API and counts toward the next interstitial
 * ad.
 */
package com.cyrovex.quotes.activity.details;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovex.quotes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import unnamed.AppConfig;
import unnamed.FavPagerAdapter;
import unnamed.ApiClientHolder;
import unnamed.QuotesApi;
import unnamed.QuotesDbHelper;
import unnamed.QuotesResponse;
import unnamed.Quote;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityQuotes extends AppCompatActivity {
    private FloatingActionButton favoriteButton;
    private ImageView copyButton;
    private ImageView shareButton;
    private ViewPager viewPager;
    private ImageView errorImage;
    private TextView errorText;
    private RelativeLayout errorLayout;
    private Button retryButton;
    private LinearLayout actionLayout;
    private LinearLayout mainLayout;
    private AdView adView;
    private TextView toolbarTitle;
    /**
     * Created only on the online path of loadContent; offline, no favourite listener is attached,
     * so nothing reads it.
     */
    private QuotesDbHelper favoriteStore;
    /**
     * Null until QuotesLoadCallback stores the response; actions on the visible page read it by
     * the pager's current index.
     */
    private List<Quote> quotes;
    private FavPagerAdapter quotesAdapter;
    private String contentType;
    private InterstitialAd interstitialAd;
    private QuotesApi quoteApi;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        // The extras read later are Name, type, CategoryID, Keyword, Value, quote_id and ItemID;
        // this loop logs whichever were sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.d("HELLO", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        }
        // initViews must run before loadContent, which attaches listeners to those views and
        // toggles their visibility.
        setupToolbar();
        initViews();
        loadContent();
        loadInterstitialAd();
        //Admob Banner Ad
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @SuppressWarnings("deprecation")
    private void setupToolbar() {
        // On API 22 and below the window goes full screen, hiding the status bar.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Expects the launching intent to carry extras; the Name extra becomes the custom title,
        // since the default title is turned off above.
        toolbarTitle.setText(getIntent().getExtras().getString("Name"));
    }

    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        actionLayout = (LinearLayout) findViewById(R.id.action);
        errorLayout = (RelativeLayout) findViewById(R.id.Layout);
        errorImage = (ImageView) findViewById(R.id.lyImage);
        errorText = (TextView) findViewById(R.id.lyTitle);
        retryButton = (Button) findViewById(R.id.btnRetry);
        favoriteButton = (FloatingActionButton) findViewById(R.id.fav);
        copyButton = (ImageView) findViewById(R.id.copy);
        shareButton = (ImageView) findViewById(R.id.share);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void loadInterstitialAd() {
        String ADMOB_INTER_ID = getResources().getString(R.string.Admob_interstitial);
        // Prepare the Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(ADMOB_INTER_ID);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // clickCount is static in AppConfig, so every instance of this screen shares it. With
        // adInterval 3 the ad shows on the 3rd, 6th, 9th selection; a multiple reached while the
        // ad is still loading is skipped, not deferred.
        AppConfig.clickCount++;
        if (AppConfig.clickCount % AppConfig.adInterval == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                loadInterstitialAd();
            }
        }
    }

    private void loadContent() {
        if (NetworkUtils.isOnline(this)) {
            // The store is created before the request so that the callback's updateFavoriteIcon
            // can use it.
            favoriteStore = new QuotesDbHelper(getApplication());
            fetchQuotes();
            setupViewPager();
            // Listeners are attached before the data arrives, which is why each one checks quotes
            // for null.
            favoriteButton.setOnClickListener(new FavoriteClickListener());
            copyButton.setOnClickListener(new CopyClickListener());
            shareButton.setOnClickListener(new QMakerClickListener());
            mainLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }else{
            showError(R.drawable.oops, getResources().getString(R.string.noCnx));
            mainLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        }
    }

    private void fetchQuotes() {
        quoteApi = ApiClientHolder.getApiClient().create(QuotesApi.class);
        Call<List<QuotesResponse>> call;
        // The type extra picks the endpoint and must be present: CategoryDetails uses the
        // CategoryID int extra, Latest and Viewed take no argument, and any other value runs a
        // search with the Keyword extra.
        contentType = getIntent().getExtras().getString("type");
        if(contentType.equals("CategoryDetails"))
            call = quoteApi.getQuotesByCategory(getIntent().getExtras().getInt("CategoryID"));
        else if (contentType.equals("Latest"))
            call = quoteApi.getAllDetails();
        else if (contentType.equals("Viewed"))
            call = quoteApi.getViewedDetails();
        else
            call = quoteApi.searchQuotes(getIntent().getExtras().getString("Keyword"));

        // Retrofit runs the call asynchronously and delivers the callback on the main thread, so
        // onCreate returns with quotes still null and an empty pager.
        call.enqueue(new QuotesLoadCallback());
    }

    private void updateViewCount(int quoteId) {
        Log.d("CALLING UPDATE VIEW", quoteId+"");
        // Rebuilds the API service on each call and replaces quoteApi; the response is only logged
        // and a failure is ignored.
        quoteApi = ApiClientHolder.getApiClient().create(QuotesApi.class);
        Call<List<QuotesResponse>> call = quoteApi.updateQuote(quoteId);
        call.enqueue(new LoggingCallback());
    }

    private void toggleFavorite() {
        // Acts on the page now showing: it looks the quote up by id, then deletes or inserts it
        // and swaps the icon to match, so two presses return to the starting state.
        Quote favoriteQuote = quotes.get(viewPager.getCurrentItem());
        if(favoriteStore.isFavorite(quotes.get(viewPager.getCurrentItem()).getId()))
        {
            favoriteStore.deleteFavorite(favoriteQuote);
            favoriteButton.setImageResource(R.drawable.ic_fav_outline);
            ToastUtils.show(getApplication(), getResources().getString(R.string.removeFav), Toast.LENGTH_LONG, ToastUtils.WARNING);
        }else{
            favoriteStore.insertFavorite(favoriteQuote);
            favoriteButton.setImageResource(R.drawable.ic_fav_solid);
            ToastUtils.show(getApplication(), getResources().getString(R.string.addFav), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
        }
    }

    private void updateFavoriteIcon() {
        // Runs after the starting page is set and on each page change, so the icon follows the
        // visible quote.
        if(favoriteStore.isFavorite(quotes.get(viewPager.getCurrentItem()).getId()))
            favoriteButton.setImageResource(R.drawable.ic_fav_solid);
        else
            favoriteButton.setImageResource(R.drawable.ic_fav_outline);
    }

    private void setupViewPager() {
        // The 100-pixel gap puts a neighbour slightly more than one page width away, which shows
        // in PageTransformer's ratio.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setPageMargin(100);
        viewPager.setPageTransformer(false, new PageTransformer());
    }

    private void showError(int imgRes, String errMsg) {
        // The retry button is hidden in every case, so no retry is offered.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgRes);
        errorText.setText(errMsg);
        retryButton.setVisibility(View.GONE);
    }

    @Override public void onBackPressed() {
        // Closes the screen with the slide animation, the same as the toolbar's up arrow.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        super.onBackPressed();
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu){
        // When ads are turned off in AppConfig, the QMaker item is hidden before the menu is
        // shown.
        if (AppConfig.adsEnabled.equals(false)) {
            menu.findItem(R.id.QMaker).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_details, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ones that match neither branch.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (id == R.id.QMaker) {
            // quotes stays null until the response arrives, so the user is asked to wait (an empty
            // list has nothing to copy either).
            if(quotes != null && !quotes.isEmpty())
                NetworkUtils.copyText(this, quotes.get(viewPager.getCurrentItem()).getBody());
            else
                Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    class QuotesLoadCallback implements Callback<List<QuotesResponse>> {
        @Override public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            // An HTTP error has no body: it is a failure.
            if (response.body() == null) {
                onFailure(call, null);
                return;
            }
            // The quotes come from the second element of the response list, so the response must
            // hold at least two elements.
            quotes = response.body().get(1).getQuotes();
            if (quotes.isEmpty()) {
                // No page to show or act on: the error panel says so, without the action buttons.
                showError(R.drawable.oops, getResources().getString(R.string.noData));
                mainLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                return;
            }
            // The Value extra is passed to the adapter as a boolean flag; if it is absent,
            // getBoolean gives false.
            quotesAdapter = new FavPagerAdapter(ActivityQuotes.this, getIntent().getExtras().getBoolean("Value"), R.layout.item_details, quotes);
            viewPager.setAdapter(quotesAdapter);
            String quoteId = getIntent().getExtras().getString("quote_id", null);
            Log.d("ACTIVITYQUOTES ID", ">>> quote_id::" + quoteId);
            // quote_id, a numeric string, takes precedence over ItemID. With ids 5, 9 and 12,
            // quote_id "9" gives position 1, while "7" matches nothing and leaves position 0.
            if(quoteId != null){
                // Open the requested quote, or the first page if it isn't in the list
                int position=0;
                for(int i=0;i<quotes.size();i++){
                    if(quotes.get(i).getId() == Integer.parseInt(quoteId)){
                        position = i;
                        break;
                    }
                }
                viewPager.setCurrentItem(position);
            }else{
                // ItemID is a page index, not a quote id; if it is absent, getInt yields 0, and
                // ViewPager clamps an index past the end to the last page.
                viewPager.setCurrentItem(getIntent().getExtras().getInt("ItemID"));
            }
            // Needed because staying on page 0 of a fresh adapter fires no onPageSelected; moving
            // to another page does fire it, which also reports a view and counts toward the
            // interstitial.
            updateFavoriteIcon();
        }
        @Override public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
            // Only a toast appears: the pager stays empty, the error panel stays hidden, and since
            // quotes stays null the buttons keep asking the user to wait.
            ToastUtils.show(getApplication(), "Oops Something's not right", Toast.LENGTH_LONG, ToastUtils.WARNING);
        }
    }

    // Fades and lifts the centred page, shrinks the pages to either side
    class PageTransformer implements ViewPager.PageTransformer {
        @Override public void transformPage(View view, float v) {
            // The ratio below places the page relative to the current one in page widths: 0 when
            // centred, near -1 or 1 one page away. Because pageWidth leaves out the margin, a
            // neighbour with width 1000 and margin 100 gives 1.1.
            int pageWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
            int pageHeight = viewPager.getHeight();
            float pageContentWidth = view.getLeft() - (viewPager.getScrollX() + viewPager.getPaddingLeft());
            float pageScaleFactor = pageContentWidth / pageWidth;
            // Alpha is 0.8 plus the distance of the ratio's magnitude from 1: 1.8 when centred,
            // 1.3 halfway, 0.9 for a neighbour at 1.1.
            view.setAlpha(0.8f + Math.abs(Math.abs(pageScaleFactor) - 1));
            // Integer division: a 1500-pixel pager gives -15, and one under 100 pixels gives 0, so
            // no lift.
            int scaleFactor = -(pageHeight / 100);
            // Pages more than one width away on either side are squashed to 70% height with no
            // lift.
            if (pageScaleFactor < -1)
            {
                view.setScaleY(0.7f);
                view.setTranslationY(0);
            } else if (pageScaleFactor <= 1) {
                // Within one width the page keeps full height and rises by (1 - |ratio|) times the
                // factor: 15 pixels when centred and 7.5 halfway for a 1500-pixel pager.
                view.setScaleY(1);
                float scaledTranslationY = 1 - Math.abs(pageScaleFactor);
                view.setTranslationY(scaledTranslationY * scaleFactor);
            } else {
                view.setTranslationY(0);
                view.setScaleY(0.7f);
            }
        }
    }

    class FavoriteClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            // quotes is null until the request returns, so the favourite waits for it.
            if(quotes != null)
                toggleFavorite();
            else
                Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_SHORT).show();
        }
    }

    class CopyClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            // quotes is null until the request returns, so copying waits for it.
            if(quotes != null) {
                NetworkUtils.copyText(ActivityQuotes.this, quotes.get(viewPager.getCurrentItem()).getBody());
                ToastUtils.show(getApplication(), "Copied", Toast.LENGTH_LONG, ToastUtils.SUCCESS);
            } else
                Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_SHORT).show();
        }
    }

    class QMakerClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            // Attached to the share button, this sends the visible quote's text to
            // NetworkUtils.shareText. An empty list hides the action row, so only null needs
            // checking.
            if(quotes != null)
                NetworkUtils.shareText(ActivityQuotes.this, quotes.get(viewPager.getCurrentItem()).getBody());
            else
                Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_SHORT).show();
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override public void onPageScrolled(int i, float v, int i1) {}
        /**
         * Pages exist only after quotes is set, so quotes is non-null here, and the pager's
         * current item equals i.
         */
        @Override public void onPageSelected(int i) {
            updateFavoriteIcon();
            updateViewCount(quotes.get(viewPager.getCurrentItem()).getId());
            showInterstitialAd();
        }
        @Override public void onPageScrollStateChanged(int state) {}
    }

    class LoggingCallback implements Callback<List<QuotesResponse>> {
        @Override public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            // The update response is only logged; nothing on screen depends on it.
            Log.d("Response >> ", ""+response);
        }
        @Override public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {}
    }

}
