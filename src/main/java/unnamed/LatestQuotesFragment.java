/*
 * Shows an endless, paged list of the latest quotes fetched through Retrofit, with a banner ad and
 * an interstitial ad. onCreateView builds the views and requests the first page only when a
 * connection is reported, then picks the list or the error panel from the connection state.
 * loadInitial sends the first request and installs the scroll listener. The listener shares the
 * loading, previousTotal and page fields with the callbacks, and requests the next page as the
 * user nears the end. Any failed load swaps the list for an error panel whose retry button runs
 * loadInitial again.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovex.quotes.R;
import com.cyrovex.quotes.activity.details.ActivityQuotes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestQuotesFragment extends Fragment {

    /**
     * True while a page request is pending. The scroll listener clears it only after the item
     * count has grown past previousTotal, so one burst of scroll events cannot send several
     * requests.
     */
    private boolean loading = true;
    /**
     * Page number sent with every request, including the one from loadFirstPage. The scroll
     * listener raises it before each next-page request, and nothing here sets it back.
     */
    private int page = 1;
    /**
     * Adapter item count recorded when the scroll listener last saw a load finish.
     */
    private int previousTotal = 0;
    /**
     * How close to the end of the list, in items, the user must scroll before the next page is
     * requested.
     */
    private int visibleThreshold = 15;

    /**
     * Scroll metrics, read fresh from the layout manager on each onScrolled call.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private View rootView;


    private ImageView errorImage;
    private TextView errorText;
    private List<Quote> quotes;
    private GridLayoutManager layoutManager;



    private ShimmerLayout shimmerLayout;
    private QuotesApi quotesService;

    private RecyclerView recyclerView;
    private QuotesAdapter2 adapter;


    private Button retryButton;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private LinearLayout mainLayout;


    private InterstitialAd interstitialAd;
    private AdView adView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        // Must run first: loadInitial and checkConnectionState both use the views and adapter it
        // creates.
        initViews();
        if (NetworkUtils.isConnected(getContext())){
            loadInitial();
        }
        // Runs after loadInitial, so the offline case gets the no-connection panel and no request
        // is sent.
        checkConnectionState();
        initAds();
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return rootView;
    }

    /**
     * Check current connectivity state and handle different particular states accordingly
     */
    private void checkConnectionState(){

        // When online, shows the list and hides the error panel. When offline, shows the message
        // through showEmptyState, which hides the retry button.
        if (NetworkUtils.isConnected(getContext())){
            mainLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

        } else {
            String message = getContext().getResources().getString(R.string.noCnx);
            showEmptyState(R.drawable.oops, message);
            mainLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Initialize all UI components
     */

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // With a span count of 1, both branches give 1, so each item fills a row. Only view type 2
        // asks for the full span count and would stay full-width at a larger count.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Logs the view type each time the grid asks for the span size of a position.
                Log.d("My >> VIEW TYPE ",
                        ""+recyclerView.getAdapter().getItemViewType(position));
                switch(recyclerView.getAdapter().getItemViewType(position)) {
                    // view type 2 spans the whole row
                    case 2: return layoutManager.getSpanCount();
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setHasFixedSize(true);
        // The adapter starts with an empty list, and the callbacks append each page to it through
        // addItems.
        quotes = new ArrayList<>();
        adapter = new QuotesAdapter2(getContext(), R.layout.item_quotes, quotes);
        recyclerView.setAdapter(adapter);

        shimmerLayout = rootView.findViewById(R.id.shimmer);
        // The shimmer placeholder keeps animating until the first page arrives or fails, and then
        // it is hidden.
        shimmerLayout.startShimmerAnimation();

        progressBar = rootView.findViewById(R.id.progressbar);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        errorLayout = rootView.findViewById(R.id.Layout);
        errorImage = rootView.findViewById(R.id.lyImage);
        errorText = rootView.findViewById(R.id.lyTitle);
        retryButton = rootView.findViewById(R.id.btnRetry);
    }

    private void initAds(){
        // The interstitial is loaded at view creation and again after each show from
        // showInterstitial.
        String INTERSTITIAL = getActivity().getResources().getString(R.string.Admob_interstitial);
        // Each call makes a new interstitial, replacing the one already shown.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(INTERSTITIAL);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * AppConfig.clickCount is static, so item clicks in every list that calls it add to one count.
     * With adInterval 3, the ad is tried on clicks 3, 6, 9 and so on. If it has not loaded by
     * then, that turn passes without an ad.
     */
    private void showInterstitial(){
        AppConfig.clickCount++;
        if (AppConfig.clickCount % AppConfig.adInterval == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                initAds();
            }
        }
    }
     
    /**
     * Load first page of quotes.
     */



    private void loadFirstPage() {

        // The service made here is also used by loadNextPage. This is why the first page must be
        // requested before any scroll loads, and loadInitial keeps that order.
        quotesService = ApiClientHolder.getApiClient()
                .create(QuotesApi.class);

        shimmerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // make call
        quotesService.getAll(1, page, AppConfig.pageSize)
                .enqueue(new LatestFirstLoadCallback());
    }

    /**
     * Handles the first page. On success it fills the list and sets the item click handler; on
     * failure it shows the retry panel.
     */
    class LatestFirstLoadCallback implements Callback<List<QuotesResponse>> {
        /**
         * Opens the detail screen with the screen title, the "Latest" type, the adapter position
         * and the quote id as a string, then counts the click toward the interstitial.
         */
        class LatestQuoteClickListener implements QuotesAdapter2.OnItemClickListener {

            @Override
            public void onItemClick(View view, Quote quote, int pos) {
                Intent detailIntent = new Intent(getContext(), ActivityQuotes.class);
                detailIntent.putExtra("Name", getContext().getResources().getString(R.string.nav_latest));
                detailIntent.putExtra("Value",true);
                detailIntent.putExtra("ItemID",pos);
                detailIntent.putExtra("type","Latest");
                detailIntent.putExtra("quote_id",quote.getId().toString());
                startActivity(detailIntent);
                showInterstitial();
            }
        }


        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            // The reply can arrive after the fragment has been detached, when its resources and
            // views must not be used.
            if (!isAdded()) return;
            // check if response is successful
            if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                quotes = response.body().get(1).getQuotes();
                adapter.addItems(quotes);
                adapter.notifyDataSetChanged();
                // Clicks are handled only once the first page has loaded.
                adapter.setOnItemClickListener(new LatestQuoteClickListener());
            } else{
                // A non-OK status is taken as a failed call (the error panel and its retry),
                // with a toast.
                onFailure(call, null);
                String message = getResources().getString(R.string.noData);
                ToastUtils.show(getContext(), message, Toast.LENGTH_LONG, ToastUtils.ERROR);
            }

        }

        /**
         * Called by Retrofit on a network error, and directly from onResponse when the reply is
         * rejected.
         */
        @Override
        public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
            shimmerLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            showError(R.drawable.oops, "Oops Something's not right");
            mainLayout.setVisibility(View.GONE);

        }
    }



    /**
     * Add Scroll listener to RecyclerView to detect when user has scrolled to the end of list.
     * Load next page
     */

    private void attachScrollListener() {
        // Clearing first keeps a retry from stacking a second listener on the list.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new LatestScrollListener());

    }

    class LatestScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Each downward scroll first checks whether the last load has finished, then whether the
         * user is close enough to the end to load again.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int xN,int yN) {
            super.onScrolled(recyclerView,xN,yN);
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


            // Only downward scrolls can start a load.
            if (yN > 0) {
                if (loading) {
                    // A load counts as finished once the item count grows. For example,
                    // previousTotal 0 and a first page of 20 items give loading false and
                    // previousTotal 20.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // With 20 items, 5 visible and the first visible at 0, 20 - 5 = 15 <= 0 + 15, so
                // page 2 is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {

                    page++;
                    // When offline, the page number has still gone up, and the no-connection panel
                    // without retry replaces the list.
                    if (NetworkUtils.isConnected(getContext())){
                        loadNextPage();
                    } else {
                        String message = getContext().getResources().getString(R.string.noCnx);
                        showEmptyState(R.drawable.oops, message);
                        mainLayout.setVisibility(View.GONE);
                    }

                    // Blocks further loads until the item count grows again.
                    loading = true;
                }
            }
        }

    }


    /**
     * Load next page from server
     */

    private void loadNextPage() {
        // Only the small progress bar shows here, while the loaded quotes stay visible.
        progressBar.setVisibility(View.VISIBLE);
        quotesService.getAll(1, page, AppConfig.pageSize)
                .enqueue(new LatestLoadCallback());
    }

    class LatestLoadCallback implements Callback<List<QuotesResponse>>  {
        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            if (!isAdded()) return;
            // Uses the same reply shape as the first page: status in element 0, quotes in element
            // 1.
            if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                quotes = response.body().get(1).getQuotes();
                adapter.addItems(quotes);
                adapter.notifyDataSetChanged();
            } else{
                String message = getResources().getString(R.string.noData);
                ToastUtils.show(getContext(), message, Toast.LENGTH_LONG, ToastUtils.ERROR);
            }
            // Hidden whether the page was accepted or rejected.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            showError(R.drawable.oops, "Oops Something's not right");
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Retry whole loading process (first page)
     * Called when user tap Retry button.
     */

    private void retry() {
        // The panels are swapped back before the reply arrives. If the reply fails, onFailure
        // shows the error panel again.
        loadInitial();
        mainLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Load first page from server
     */
    private void loadInitial() {
        // The scroll listener goes on after the request that creates the service used by
        // loadNextPage.
        loadFirstPage();
        attachScrollListener();
    }


    /**
     * Show an error when propos For Initial loading
     * @param imgRes - image error resource
     * @param text - Error message
     */

    private void showError(int imgRes, String text) {
        // Sets the image and text, and attaches a retry handler each time it is called. It does
        // not change the retry button's visibility.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }

        errorImage.setImageResource(imgRes);
        errorText.setText(text);
        retryButton.setOnClickListener(new LatestRetryListener());

    }

    class LatestRetryListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            retry();
        }
    }

    /**
     * Show an error without a retry option
     * @param imgRes - image error resource
     * @param text - Error message
     */

    private void showEmptyState(int imgRes, String text) {
        // Shares its panel with showError, but hides the retry button instead of wiring it.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }

        errorImage.setImageResource(imgRes);
        errorText.setText(text);
        retryButton.setVisibility(View.GONE);

    }



}
