/*
 * Shows the quotes of one category as a paged list. The category comes from the host activity's
 * intent, the first page loads when the view is created, and a scroll listener requests further
 * pages as the user nears the end. The page counter, the loading flag and previousTotal are shared
 * by the scroll listener and both load methods. Every page is appended to the single adapter
 * created in initViews. Tapping a quote opens the quote screen with the category, position and
 * quote id, and advances the same static click counter that paces interstitial ads in the other
 * list screens.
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

public class CategoryQuotesFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout errorLayout;
    private QuotesAdapter2 quotesAdapter;
    private GridLayoutManager layoutManager;
    private ImageView errorImage;
    private TextView errorText;
    private Button retryButton;
    private ProgressBar progressBar;
    private QuotesApi quotesService;
    private ShimmerLayout shimmerLayout;
    private InterstitialAd interstitialAd;
    private List<Quote> quotes;
    private Category category;
    private LinearLayout contentLayout;
    private AdView adView;
    // paging state
    private boolean loading = true;
    /**
     * Sent with every request. The listener increments it before loadMoreQuotes reads it, and
     * reload sends whatever value it has reached.
     */
    private int page = 1;
    /**
     * Item count recorded when a page was last seen arriving; a larger count means the next page
     * has landed.
     */
    private int previousTotal = 0;
    /**
     * A new page is requested once no more than this many items lie beyond the last visible one.
     */
    private int visibleThreshold = 15;

    /**
     * Scratch values the scroll listener refreshes on each callback.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private List<QuoteImage> pendingItems;

    /**
     * initViews must come first, because loadQuotes needs the category, shimmer layout and adapter
     * it sets up. The extra initScrollListener call is harmless because that method clears earlier
     * listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frgment_category_quotes, container, false);
        initViews();
        loadQuotes();
        initScrollListener();
        checkConnection();
        loadInterstitialAd();
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return rootView;
    }

    private void initViews() {
        // Reads the category from the key that CategoryFragment writes; both load methods call
        // getId on it.
        category = (Category) getActivity().getIntent().getSerializableExtra("key.CATEGORY_OBJECT");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // The lookup asks the adapter for each position's view type. With a span count of 1, it
        // returns 1 for every position either way.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int num = 1;
                Log.d("My >> VIEW TYPE ",recyclerView.getAdapter().getItemViewType(position)+"");
                switch (recyclerView.getAdapter().getItemViewType(position)) {

                    // items of view type 2 take the whole row
                    case 2:
                        num = layoutManager.getSpanCount();
                        break;


                }
                return num;
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        quotes = new ArrayList<>();
        // The adapter is bound to an empty list once, here. Each later page, including one
        // requested by reload, goes through addItems and is appended to what is already shown.
        quotesAdapter = new QuotesAdapter2(getActivity(), R.layout.item_quotes, quotes);
        recyclerView.setAdapter(quotesAdapter);
        shimmerLayout = (ShimmerLayout) rootView.findViewById(R.id.shimmer);
        // Started here; the loadQuotes callbacks hide it whatever the outcome.
        shimmerLayout.startShimmerAnimation();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.Layout);
        errorImage = (ImageView) rootView.findViewById(R.id.lyImage);
        errorText = (TextView) rootView.findViewById(R.id.lyTitle);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);

        pendingItems = new ArrayList<>();
        initScrollListener();
    }

    private void initScrollListener() {
        // addOnScrollListener keeps earlier listeners, so each call to this method, from initViews,
        // onCreateView and reload, first clears them and leaves one.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These come from the layout manager: how many children are attached, how many
                // items the adapter holds, and the first visible position.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        // A count above the last recorded total means the previous page has
                        // arrived, so loading is released and the new total is recorded.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: 20 items loaded, 6 attached, first visible 2. On the first downward
                    // scroll, 20 > 0 releases loading and records 20. Then 20-6=14 is at most
                    // 2+15=17, so page goes to 2 and another request starts.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        page = page + 1;
                        loadMoreQuotes();
                        // Set right after the request is enqueued. It blocks further pages until a
                        // later scroll sees more items than previousTotal; a page that adds no
                        // items keeps it true.
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * Uses the quotesService created by loadQuotes, so loadQuotes must have run first. Requests
     * the current page with AppConfig.pageSize items.
     */
    private void loadMoreQuotes() {
        progressBar.setVisibility(View.VISIBLE);
        Call<List<QuotesResponse>> call = quotesService.getQuotesByCategoryPage(category.getId(), page, AppConfig.pageSize);
        call.enqueue(new Callback<List<QuotesResponse>>() {
            @Override
            public void onResponse(Call<List<QuotesResponse>> apiCall, Response<List<QuotesResponse>> apiResponse) {
                if (!isAdded()) return;
                // A successful body is read as a two-element list: index 0 carries the status and
                // index 1 the quotes.
                if (apiResponse.isSuccessful() && apiResponse.body().get(0).getStatus().equals("OK")) {
                    quotes = apiResponse.body().get(1).getQuotes();
                    // Appending raises the layout manager's item count, and that is what lets the
                    // scroll listener release loading.
                    quotesAdapter.addItems(quotes);
                    quotesAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(getActivity(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<QuotesResponse>> apiCall, Throwable throwable) {
                // handle failure case
                progressBar.setVisibility(View.GONE);
                showError(R.drawable.oops, "Oops Something's not right");
                contentLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Only rebinds the button to reload and leaves its visibility as it is, so it shows or hides
     * as the layout or earlier calls left it.
     */
    private void showError(int imgRes, String title) {
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgRes);
        errorText.setText(title);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
    }

    /**
     * Requests the current page again, reinstalls a single scroll listener and shows the content
     * area at once. loading and previousTotal are left unchanged.
     */
    private void reload() {
        loadQuotes();
        initScrollListener();
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the service that loadMoreQuotes later reuses, shows the shimmer and progress bar,
     * and requests the page held in page, which is 1 on first creation.
     */
    private void loadQuotes() {
        quotesService = ApiClientHolder.getApiClient().create(QuotesApi.class);
        shimmerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Call<List<QuotesResponse>> call = quotesService.getQuotesByCategoryPage(category.getId(), page, AppConfig.pageSize);
        call.enqueue(new Callback<List<QuotesResponse>>() {
            @Override
            public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
                if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                    shimmerLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    quotes = response.body().get(1).getQuotes();

                    quotesAdapter.addItems(quotes);
                    quotesAdapter.notifyDataSetChanged();
                    // Set on every successful load, replacing the previous listener. It reads
                    // category when the tap happens.
                    quotesAdapter.setOnItemClickListener(new QuotesAdapter2.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, Quote obj, int position) {
                            Intent intent = new Intent(getActivity(), ActivityQuotes.class);
                            intent.putExtra("CategoryID", category.getId());
                            intent.putExtra("Name", category.getName());
                            intent.putExtra("Value", false);
                            // Passes the tapped adapter position as ItemID and the quote id as a
                            // string under quote_id.
                            intent.putExtra("ItemID", position);
                            intent.putExtra("type", "CategoryDetails");
                            intent.putExtra("quote_id", obj.getId().toString());
                            startActivity(intent);
                            showInterstitialAd();
                        }
                    });
                } else {
                    shimmerLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
                // handle failure case
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                showError(R.drawable.oops, "Oops Something's not right");
                contentLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same rule as in CategoryFragment and the same static counter, so taps in both screens add up
     * toward the adInterval multiple.
     */
    private void showInterstitialAd() {
        AppConfig.clickCount += 1;
        if (AppConfig.clickCount % AppConfig.adInterval == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                loadInterstitialAd();
            }
        }
    }

    /**
     * Runs once from onCreateView after the first request is enqueued. If offline, it shows a
     * panel whose button rechecks connectivity instead of reloading.
     */
    private void checkConnection() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            showErrorNoRetry(R.drawable.oops, getResources().getString(R.string.noCnx));
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the button to checkConnection. If the recheck finds a network, it hides the panel and
     * shows the content area but starts no request.
     */
    private void showErrorNoRetry(int imgRes, String title) {
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgRes);
        errorText.setText(title);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnection();
            }
        });
    }

    /**
     * Builds a new ad and replaces the field. It is called again right after show, so the next
     * qualifying tap finds a fresh ad loading.
     */
    private void loadInterstitialAd() {
        String ad_id = getResources().getString(R.string.Admob_interstitial);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(ad_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
