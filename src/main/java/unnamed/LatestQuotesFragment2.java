/*
 * Shows the current user's quotes in a one-column list and fetches more pages of
 * AppConfig.pageSize as the list is scrolled down. It also shows a banner ad and an interstitial
 * ad. onCreateView binds the views and checks connectivity. When online, loadQuotes requests page
 * 1 and attaches the scroll listener. InitialLoadCallback builds the adapter; ScrollListener then
 * calls loadMoreQuotes, and LoadMoreCallback appends each further page to that adapter. The
 * methods share quotesApi, adapter, page, previousTotal and canLoadMore, so paging only works
 * after the first load has created quotesApi and the adapter. Failures replace the list with an
 * error panel, which offers a retry button only for request errors.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestQuotesFragment2 extends Fragment {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private QuoteAdapter adapter;
    private ShimmerLayout shimmerLayout;
    private ProgressBar progressBar;
    private QuotesApi quotesApi;
    private List<Quote> quotes;
    private SharedPreferences prefs;
    private String userId;
    /**
     * Paging latch: it goes false when a larger item count has been seen and back to true once the
     * next page has been requested.
     */
    private boolean canLoadMore = true;
    private int page = 1;
    /**
     * Item count when paging was last armed; another page is requested only after the count grows
     * past it.
     */
    private int previousTotal = 0;
    /**
     * Items left below the visible window at which the next page is requested.
     */
    private int visibleThreshold = 15;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private InterstitialAd interstitialAd;
    private View rootView;
    private AdView bannerAd;

    private LinearLayout mainLayout;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private Button retryButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        // userId falls back to "0" when no id is stored. It is later passed to Integer.parseInt,
        // so a non-numeric value throws NumberFormatException at request time.
        prefs = getActivity().getSharedPreferences("quotes_app_pref", Context.MODE_PRIVATE);
        userId = prefs.getString("id", "0");
        // Must run before updateConnectionState, which touches mainLayout and errorLayout.
        initViews();
        updateConnectionState();
        // When offline, nothing is requested and no scroll listener is attached;
        // updateConnectionState has already shown the error panel without a retry button.
        if (NetworkUtils.isConnected(getContext()))
            loadQuotes();
        loadInterstitialAd();
        bannerAd = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        return rootView;
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // A grid with span count 1 lays items out as a single column, and it still offers
        // findFirstVisibleItemPosition for the scroll check.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        shimmerLayout = rootView.findViewById(R.id.shimmer);
        // The shimmer runs until a load callback hides it.
        shimmerLayout.startShimmerAnimation();
        progressBar = rootView.findViewById(R.id.progressbar);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        errorLayout = rootView.findViewById(R.id.Layout);
        errorImage = rootView.findViewById(R.id.lyImage);
        errorText = rootView.findViewById(R.id.lyTitle);
        retryButton = rootView.findViewById(R.id.btnRetry);
    }

    private void loadInterstitialAd() {
        String interstitial = getActivity().getResources().getString(R.string.Admob_interstitial);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(interstitial);
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    private void maybeShowInterstitial() {
        AppConfig.clickCount++;
        // clickCount is static and shared app-wide, so with adInterval 5 an ad can show on the
        // 5th, 10th, 15th click and so on. If no ad has loaded by the 5th click, the next chance
        // is the 10th.
        if (AppConfig.clickCount % AppConfig.adInterval == 0 && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // A shown interstitial is not reused, so a fresh one is requested for the next time.
            loadInterstitialAd();
        }
    }

    private void loadInitialQuotes() {
        // loadMoreQuotes reuses this quotesApi, so it must not run before this method.
        quotesApi = ApiClientHolder.getApiClient().create(QuotesApi.class);

        shimmerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // A retry also starts again from the first page, since the callback replaces the list.
        page = 1;
        previousTotal = 0;
        quotesApi.getAllByUser(Integer.parseInt(userId), page, AppConfig.pageSize).enqueue(new InitialLoadCallback());
    }

    class InitialLoadCallback implements Callback<List<QuotesResponse>> {
        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            // Skips all view and resource work when the fragment is no longer attached.
            if (!isAdded()) return;
            // The reply is a list: element 0 carries the status and element 1 the quotes. Any
            // non-success response or a status other than "OK" takes the error branch.
            if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                quotes = response.body().get(1).getQuotes();
                // A new adapter replaces any earlier one, so a retry rebuilds the list from page
                // 1.
                adapter = new QuoteAdapter(getContext(), R.layout.item_user_quotes, quotes);
                recyclerView.setAdapter(adapter);
                adapter.setOnQuoteClickListener(new ItemClickListener());
            } else {
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // An empty or non-OK reply hides the list and shows the error panel with its retry
                // handler, plus a toast.
                showErrorState(R.drawable.oops,"You have not uploaded any quotes.");
                mainLayout.setVisibility(View.GONE);
                ToastUtils.show(getContext(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
            }
        }

        @Override
        public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
            shimmerLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            showErrorState(R.drawable.oops,"Oops Something's not right");
            mainLayout.setVisibility(View.GONE);
        }

        class ItemClickListener implements QuoteAdapter.OnQuoteClickListener {
            @Override
            public void onQuoteClick(View view, Quote quote, int position) {

                Intent intent = new Intent(getContext(), ActivityQuotes.class);
                //Put your id to your next Intent
                intent.putExtra("Name", getContext().getResources().getString(R.string.nav_latest));
                // The extras are read by ActivityQuotes under these exact keys, so the key strings
                // must match there.
                intent.putExtra("Value", true);
                // The tapped quote's id, which ActivityQuotes looks up in the list it loads.
                intent.putExtra("quote_id", String.valueOf(quote.getId()));
                intent.putExtra("type", "Latest");
                startActivity(intent);
                // Runs after the details screen has been started, so a due interstitial appears
                // over it.
                maybeShowInterstitial();
            }
        }
    }

    private void addScrollListener() {
        // Dropping earlier listeners keeps a retry from stacking a second listener that would
        // request pages twice.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new ScrollListener());
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // loading
            if (dy > 0) {
                // Example: after the first 40 items arrive, totalItemCount 40 > previousTotal 0,
                // so the latch closes and previousTotal becomes 40.
                if (canLoadMore && totalItemCount > previousTotal) {
                    canLoadMore = false;
                    previousTotal = totalItemCount;
                }
                // Continuing the example with 5 visible rows: 40 - 5 <= first + 15 holds once the
                // first visible position reaches 20. That requests page 2. Until the list grows
                // beyond 40, the check at 292 stays false and no further page is asked for; if a
                // page adds nothing, paging stops there.
                if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    page++;
                    if (NetworkUtils.isConnected(getContext())) {
                        loadMoreQuotes();
                    } else {
                        showErrorWithoutRetry(R.drawable.oops,getContext().getResources().getString(R.string.noCnx));
                        mainLayout.setVisibility(View.GONE);
                    }
                    // Re-arms the latch. The next request still waits for totalItemCount to exceed
                    // previousTotal.
                    canLoadMore = true;
                }
            }
        }
    }

    private void loadMoreQuotes() {
        progressBar.setVisibility(View.VISIBLE);
        // Uses the page number already advanced by ScrollListener.
        quotesApi.getAllByUser(Integer.parseInt(userId), page, AppConfig.pageSize).enqueue(new LoadMoreCallback());
    }

    class LoadMoreCallback implements Callback<List<QuotesResponse>> {
        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            if (!isAdded()) return;
            if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                // quotes now holds only the newest page; the adapter keeps the accumulated list.
                quotes = response.body().get(1).getQuotes();
                adapter.addQuotes(quotes);
                // Redraws the whole list rather than only the inserted range.
                adapter.notifyDataSetChanged();
            } else {
                // A non-OK page keeps the items already shown and only shows a toast.
                ToastUtils.show(getContext(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
            }
            // The progress bar is hidden on both branches.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            showErrorState(R.drawable.oops,"Oops Something's not right");
            mainLayout.setVisibility(View.GONE);
        }
    }

    private void updateConnectionState() {
        // Sets the initial panel state; the load callbacks may change it again later.
        if (NetworkUtils.isConnected(getContext())) {
            mainLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            showErrorWithoutRetry(R.drawable.oops, getContext().getResources().getString(R.string.noCnx));
            mainLayout.setVisibility(View.GONE);
        }
    }

    private void loadQuotes() {
        loadInitialQuotes();
        addScrollListener();
    }

    private void retryLoading() {
        // Restarts from page 1 and re-adds the scroll listener, then swaps the error panel back
        // for the list.
        loadQuotes();
        mainLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            retryLoading();
        }
    }

    private void showErrorState(int imageId, String message) {
        // Attaches RetryClickListener to the retry button but leaves the button's visibility as it
        // is.
        if (errorLayout.getVisibility() == View.GONE)
            errorLayout.setVisibility(View.VISIBLE);
        errorImage.setImageResource(imageId);
        errorText.setText(message);
        retryButton.setOnClickListener(new RetryClickListener());
    }

    private void showErrorWithoutRetry(int imageId, String message) {
        if (errorLayout.getVisibility() == View.GONE)
            errorLayout.setVisibility(View.VISIBLE);
        errorImage.setImageResource(imageId);
        errorText.setText(message);
        // Offline errors hide the retry button, so a retry is only offered from showErrorState.
        retryButton.setVisibility(View.GONE);
    }
}
