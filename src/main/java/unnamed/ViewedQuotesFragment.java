/*
 * Shows an endless, paged list of viewed quotes through Retrofit's getViewed call, with a banner
 * ad and an interstitial ad. onCreateView builds the views and requests the first page only when a
 * connection is reported, then picks the list or error panel from the connection state.
 * loadInitial sends the first request and attaches the scroll listener. The listener shares the
 * loading, previousTotal and page fields with the callbacks and asks for the next page near the
 * end. Failed loads replace the list with an error panel whose retry button runs loadInitial
 * again.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class ViewedQuotesFragment extends Fragment {
    /**
     * True while a page request is pending, and cleared by the scroll listener once the item count
     * grows past previousTotal.
     */
    private boolean loading = true;
    /**
     * Page number sent by both the first-page and next-page requests, raised before each next-page
     * request.
     */
    private int page = 1;
    private int previousTotal = 0;
    /**
     * Number of items from the end at which the next page is requested.
     */
    private int visibleThreshold = 15;

    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private View rootView;

    private List<Quote> quotes;
    private GridLayoutManager layoutManager;


    private ShimmerLayout shimmerLayout;
    private QuotesApi quotesService;

    private RecyclerView recyclerView;
    private QuotesAdapter2 adapter;



    private ProgressBar progressBar;
    private LinearLayout mainLayout;
    private RelativeLayout errorLayout;
    private TextView errorText;
    private ImageView errorImage;
    private Button retryButton;

    private InterstitialAd interstitialAd;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the latest-quotes list, so the ids below must exist there.
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        initViews();
        if (NetworkUtils.isConnected(getContext())){
            loadInitial();
        }
        checkConnectionState();
        initAds();
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return rootView;
    }

    /**
     * Initialize all UI components
     */

    private void initViews() {
        // No span size lookup is set, so with one span every item takes a full row.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        shimmerLayout = rootView.findViewById(R.id.shimmer);
        shimmerLayout.startShimmerAnimation();

        progressBar = rootView.findViewById(R.id.progressbar);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        errorLayout = rootView.findViewById(R.id.Layout);
        errorImage = rootView.findViewById(R.id.lyImage);
        errorText = rootView.findViewById(R.id.lyTitle);
        retryButton = rootView.findViewById(R.id.btnRetry);
        // The adapter starts empty, and the callbacks append pages to it with addItems.
        quotes = new ArrayList<>();
        adapter = new QuotesAdapter2(getContext(), R.layout.item_quotes, quotes);
        recyclerView.setAdapter(adapter);
    }

    private void initAds(){
        String INTERSTITIAL = getActivity().getResources().getString(R.string.Admob_interstitial);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(INTERSTITIAL);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Adds to the same static AppConfig.clickCount as the latest-quotes list, so clicks in both
     * lists move toward the same ad interval. The ad shows only if it has loaded when the count
     * reaches a multiple of adInterval.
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

        // loadNextPage reuses this service, so a first-page request must come before any scroll
        // load.
        quotesService = ApiClientHolder.getApiClient()
                .create(QuotesApi.class);

        shimmerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // make call
        quotesService.getViewed(page, AppConfig.pageSize)
                .enqueue(new ViewedFirstLoadCallback());
    }
    /**
     * Handles the first page. On success it fills the list and sets the click handler; on failure
     * it shows the retry panel.
     */
    class ViewedFirstLoadCallback implements Callback<List<QuotesResponse>> {

        /**
         * Opens the detail screen tagged "Viewed", with the adapter position and quote id, then
         * counts the click toward the interstitial.
         */
        class ViewedQuoteClickListener implements QuotesAdapter2.OnItemClickListener {

            @Override
            public void onItemClick(View view, Quote quote, int pos) {
                Intent detailIntent = new Intent(getContext(), ActivityQuotes.class);
                detailIntent.putExtra("Name", getContext().getResources().getString(R.string.nav_viewed));
                detailIntent.putExtra("Value",true);
                detailIntent.putExtra("ItemID",pos);
                detailIntent.putExtra("type","Viewed");
                detailIntent.putExtra("quote_id",quote.getId().toString());
                startActivity(detailIntent);
                showInterstitial();
            }
        }


        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            // Skips replies that arrive after the fragment is detached, since its resources and
            // views must not be used then.
            if (!isAdded()) return;
            // check if response is successful
            if (response.isSuccessful() && response.body().size() > 1) {
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                quotes = response.body().get(1).getQuotes();
                adapter.addItems(quotes);
                adapter.notifyDataSetChanged();
                adapter.setOnItemClickListener(new ViewedQuoteClickListener());
            } else{
                // An error status or a reply without quotes is taken as a failed call (the
                // error panel and its retry), with a toast.
                onFailure(call, null);
                String message = getResources().getString(R.string.noData);
                ToastUtils.show(getContext(), message, Toast.LENGTH_LONG, ToastUtils.ERROR);
            }

        }

        /**
         * Reached from Retrofit on a network error, or from onResponse when the reply is rejected.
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
        // Clearing first keeps a retry from adding a second scroll listener.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new ViewedScrollListener());

    }

    class ViewedScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int xN,int yN) {
            super.onScrolled(recyclerView,xN,yN);
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


            // Loads start only on downward scrolls.
            if (yN > 0) {
                if (loading) {
                    // For example, after a first page of 20 items with previousTotal at 0, loading
                    // becomes false and previousTotal becomes 20.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // With 20 items, 5 visible and the first visible at 0, 15 <= 15 holds, so page 2
                // is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {

                    page++;
                    if (NetworkUtils.isConnected(getContext())){
                        loadNextPage();
                    } else {
                        String message = getContext().getResources().getString(R.string.noCnx);
                        showEmptyState(R.drawable.oops, message);
                        mainLayout.setVisibility(View.GONE);
                    }

                    // Stays set until a later scroll sees the item count grow.
                    loading = true;
                }
            }
        }

    }


    /**
     * Load next page from server
     */

    private void loadNextPage() {
        // Only the small progress bar shows, while the loaded quotes stay on screen.
        progressBar.setVisibility(View.VISIBLE);
        quotesService.getViewed(page, AppConfig.pageSize)
                .enqueue(new ViewedLoadCallback());
    }


    class ViewedLoadCallback implements Callback<List<QuotesResponse>>  {
        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            if (!isAdded()) return;
            // Later pages, unlike the first, are accepted only when element 0 reports "OK".
            if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                quotes = response.body().get(1).getQuotes();
                adapter.addItems(quotes);
                adapter.notifyDataSetChanged();
            } else{
                String message = getResources().getString(R.string.noData);
                ToastUtils.show(getContext(), message, Toast.LENGTH_LONG, ToastUtils.ERROR);
            }
            // Hidden for both accepted and rejected replies.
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

    private void retryLoad() {
        // Shows the list again before the reply arrives. A failed reply brings the error panel
        // back through onFailure.
        loadInitial();
        mainLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Load first page from server
     */
    private void loadInitial() {
        // The listener goes on after the request that creates the service loadNextPage needs.
        loadFirstPage();
        attachScrollListener();
    }

    /**
     * Show an error when propos For Initial loading
     * @param imgRes - image error resource
     * @param text - Error message
     */

    private void showError(int imgRes, String text) {
        // Fills the panel and attaches a retry handler on each call, without changing the retry
        // button's visibility.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }

        errorImage.setImageResource(imgRes);
        errorText.setText(text);
        retryButton.setOnClickListener(new ViewedRetryListener());

    }

    class ViewedRetryListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            retryLoad();
        }
    }

    /**
     * Check current connectivity state and handle different particular states accordingly
     */
    private void checkConnectionState(){

        // Online shows the list. Offline shows the no-connection message with the retry button
        // hidden.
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
     * Show an error without a retry option
     * @param imgRes - image error resource
     * @param text - Error message
     */

    private void showEmptyState(int imgRes, String text) {
        // Uses the same panel as showError, but hides the retry button.
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }

        errorImage.setImageResource(imgRes);
        errorText.setText(text);
        retryButton.setVisibility(View.GONE);

    }


}
