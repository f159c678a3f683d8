/*
 * Shows a two-column vertical grid of image quotes for one category, taken from the host
 * activity's intent, and loads more pages as the user scrolls down. onCreateView calls initViews
 * to resolve the category and set up the views. When the network is available it then runs reload,
 * which creates the service, requests a page of text quotes and installs the scroll listener. It
 * then calls loadContent, which builds the image adapter and requests the first image page using
 * the service that reload created. ImagesCallback appends each page or shows an empty-state panel,
 * QuotesCallback stores its list and hides the loading views, and the retry button set in
 * showError runs reload again.
 */
package unnamed;

import android.graphics.Rect;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Setup methods and the inner callbacks share state through these fields.
 */
public class QuoteMakerFragment extends Fragment {
    private View rootView;
    private List<Quote> quotes;
    private List<QuoteImage> images;
    private QuotesApi quotesService;
    private ImageAdapter imagesAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Category whose images are requested; it is a new Category with id 0 when the intent carries
     * no category extra.
     */
    private Category categoryItem;
    /**
     * pageSize 16 is the image page size and the scroll-test margin. loadFirstPage uses
     * AppConfig.pageSize instead.
     */
    private int totalItemCount, visibleItemCount, firstVisibleItem, page = 1, previousTotal = 0, pageSize = 16;
    private ShimmerLayout shimmerLayout;
    private LinearLayout mainLayout;
    /**
     * False while a page request is armed but not yet sent; LatestScrollListener sets it back to
     * true after acting on it.
     */
    private boolean canLoadMore = true;
    private ProgressBar progressBar;
    private RelativeLayout layout;
    private ImageView errorImage;
    private Button retryButton;
    private TextView errorTitle;
    private AdView adView;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        initViews();

        // When offline, reload is skipped, and loadContent then shows the empty state without a
        // retry button.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            reload();
        }
        loadContent();

        loadInterstitial();

        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        return rootView;
    }

    private void initViews() {

        // Reads the host activity's intent extras, not the fragment's arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        boolean isExists = false;
        if (extras != null) {
            // Sets isExists when any key in the extras equals the category key.
            Iterator iterator = extras.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.equals("key.CATEGORY_OBJECT")) {
                    isExists = true;
                }

            }
        } else {
            categoryItem = new Category();
            categoryItem.setId(0);
        }
        // Covers both missing extras and extras without the key, so categoryItem is never left
        // null here.
        if (isExists == false) {
            categoryItem = new Category();
            categoryItem.setId(0);
        } else {
            // The extra must be a Category, or this cast throws ClassCastException.
            categoryItem = (Category) getActivity().getIntent().getSerializableExtra("key.CATEGORY_OBJECT");

        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // Two columns scrolling vertically; the lookup below gives view type 2 both spans, so such
        // items fill a row.
        layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Log.d("My >> VIEW TYPE ", "" + recyclerView.getAdapter().getItemViewType(position));
                switch (recyclerView.getAdapter().getItemViewType(position)) {
                    case 2:
                        return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        // 5-pixel gaps with outer edges included and no leading items skipped; the Rect offsets
        // are in pixels.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 5, true, 0));

        shimmerLayout = (ShimmerLayout) rootView.findViewById(R.id.shimmer);

        shimmerLayout.startShimmerAnimation();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);

        layout = (RelativeLayout) rootView.findViewById(R.id.Layout);
        errorImage = (ImageView) rootView.findViewById(R.id.lyImage);
        errorTitle = (TextView) rootView.findViewById(R.id.lyTitle);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        // The adapter built in loadContent wraps this list.
        images = new ArrayList<>();
    }

    private void loadInterstitial() {

        String interstitialId = getActivity().getResources().getString(R.string.Admob_interstitial);
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(interstitialId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    private void loadFirstPage() {

        // loadImages and loadNextPage use the service created here, so reload must run before
        // loadContent.
        quotesService = ApiClientHolder.getApiClient().create(QuotesApi.class);
        shimmerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Uses AppConfig.pageSize and the current page rather than the image page size.
        Call<List<QuotesResponse>> call = quotesService.getAll(1, page, AppConfig.pageSize);
        call.enqueue(new QuotesCallback());
    }

    private void addScrollListener() {

       // Clearing first keeps retries, which call reload again, from stacking scroll listeners.
       recyclerView.clearOnScrollListeners();
       recyclerView.addOnScrollListener(new LatestScrollListener());
    }

    private void loadNextPage() {
        progressBar.setVisibility(View.VISIBLE);
        // The same request as loadImages, for the current page, but it also shows the progress
        // bar.
        Call<List<QuoteImagesResponse>> call = quotesService.getImageQuotesByCategory(categoryItem.getId(), page, pageSize);
        call.enqueue(new ImagesCallback());

    }

    private void loadContent() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Each call rebuilds the adapter around the images field before requesting a page.
            mainLayout.setVisibility(View.VISIBLE);
            imagesAdapter = new ImageAdapter(getContext(), images);
            recyclerView.setAdapter(imagesAdapter);
            loadImages();
            layout.setVisibility(View.GONE);

        } else {
            showEmptyState(R.drawable.oops,getContext().getResources().getString(R.string.noCnx));
            mainLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Order matters: loadFirstPage creates quotesService, which the listener's page loads need.
     */
    private void reload() {
        loadFirstPage();
        addScrollListener();
    }

    /**
     * Reruns only the quotes request and the listener setup; the image grid is not requested again
     * here.
     */
    private void retry() {
        reload();
        mainLayout.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);
    }

    /**
     * Only QuotesCallback.onFailure calls this, and it attaches the retry listener.
     */
    private void showError(int imgResId, String errorMsg) {
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgResId);
        errorTitle.setText(errorMsg);

        retryButton.setOnClickListener(new RetryClickListener());

    }

    /**
     * Uses the same panel as showError but hides the retry button instead of attaching a listener.
     */
    private void showEmptyState(int imgResId, String errorMsg) {
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgResId);
        errorTitle.setText(errorMsg);
        retryButton.setVisibility(View.GONE);

    }

    private void loadImages() {

        Call<List<QuoteImagesResponse>> call = quotesService.getImageQuotesByCategory(categoryItem.getId(), page, pageSize);
        call.enqueue(new ImagesCallback());
    }


    class QuotesCallback implements Callback<List<QuotesResponse>> {

        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            // Drops responses that arrive after the fragment has been detached, when getContext
            // and getResources no longer work.
            if (!isAdded()) return;
            if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Stores the list only; nothing on screen changes except the hidden loading views.
                quotes = response.body().get(1).getQuotes();


            } else {
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                ToastUtils.show(getContext(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
            }
        }

        @Override
        public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
            shimmerLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            showError(R.drawable.oops, "Oops Something's not right");
            mainLayout.setVisibility(View.GONE);
        }
    }

    class ImagesCallback implements Callback<List<QuoteImagesResponse>> {

        @Override
        public void onResponse(Call<List<QuoteImagesResponse>> call, Response<List<QuoteImagesResponse>> response) {
            if (!isAdded()) return;
            // Hidden before any branch, since loadNextPage may have shown it.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful() && response.body().get(0).getStatus().equals("OK")) {
                if (response.body().get(1).getQuoteImages() != null) {
                    images = response.body().get(1).getQuoteImages();
                    // true is passed here, while HomeFragment passes false.
                    imagesAdapter.addItems(images, true);
                    imagesAdapter.notifyDataSetChanged();
                } else {
                    // A page with no image list hides the main layout and shows the empty state,
                    // even when earlier pages are already on screen.
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    showEmptyState(R.drawable.oops,"Images are not available right now. 😞");
                }

            } else {
                // For a rejected body, a toast is enough if items are already shown; with nothing
                // shown, the empty state replaces the grid.
                if (imagesAdapter.getItemCount() > 0) {
                    ToastUtils.show(getContext(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
                } else {
                    progressBar.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    showEmptyState(R.drawable.oops,"Images are not available right now. 😞");
                }

            }
        }

        @Override
        public void onFailure(Call<List<QuoteImagesResponse>> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            // Any network failure, on the first page or a later one, ends in the empty state.
            showEmptyState(R.drawable.oops,"Images are not available right now. 😞");
        }
    }

    class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            retry();
        }
    }

    class LatestScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // dy > 0 means scrolling down.
            if (dy > 0) {
                if (canLoadMore) {
                    if (totalItemCount > previousTotal) {
                        canLoadMore = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: after the first page, total 16 with 6 visible and the first visible
                // item at 0 gives 10 ≤ 16, so page 2 is requested. Later, total 32 with 8 visible
                // and the first visible item at 8 gives 24 ≤ 24, so page 3 is requested.
                if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + pageSize)) {
                    page = page + 1;
                    // When offline, page is still advanced and the empty state replaces the grid.
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        loadNextPage();
                    } else {
                        showEmptyState(R.drawable.oops,getContext().getResources().getString(R.string.noCnx));
                        mainLayout.setVisibility(View.GONE);

                    }

                    canLoadMore = true;

                }
            }


        }
    }

    /**
     * Splits a fixed spacing among the columns so that every gap comes out close to equal,
     * skipping the first edgeOffset adapter items.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        private int edgeOffset;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int edgeOffset) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.edgeOffset = edgeOffset;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Views without an adapter position, which yield -1, and items inside edgeOffset end
            // up with a negative position and get zero offsets.
            int position = parent.getChildAdapterPosition(view) - edgeOffset; // item position

            if (position >= 0) {
                int column = position % spanCount; // item column
                if (includeEdge) {
                    // With spanCount 2 and spacing 5, integer division gives column 0 left 5 and
                    // right 2, and column 1 left 3 and right 5. The outer edges are 5 and the
                    // middle gap is 2 + 3 = 5.
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                    // Only the first row gets top spacing; every item gets bottom spacing, so rows
                    // stay spacing apart.
                    if (position < spanCount) { // top edge
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing; // item bottom
                } else {
                    // Without edges, column 0 gets left 0 and right 3 and column 1 gets left 2 and
                    // right 0, still leaving a middle gap of 5.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                    // Every row but the first gets top spacing, and no item gets bottom spacing.
                    if (position >= spanCount) {
                        outRect.top = spacing; // item top
                    }
                }
            } else {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }



}
