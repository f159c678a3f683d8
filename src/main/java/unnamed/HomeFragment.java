/*
 * Builds the home screen from three remote lists requested in parallel: a horizontal strip of
 * random categories, a one-column grid of the first twenty quotes, and a two-row horizontal strip
 * of image quotes that loads more pages as it is scrolled right. onCreateView inflates the layout
 * and wires the views and adapters. It then sets the "more" links and calls loadContent, which
 * checks the network, creates the service in loadRandomCategories and enqueues all three requests.
 * Each Retrofit callback either fills its adapter or switches to the shared error panel, whose
 * retry button runs loadContent again. Item and link clicks open other screens or menu entries,
 * and each click counts toward the interstitial in showInterstitial.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

import com.cyrovex.quotes.ActivityMain;
import com.cyrovex.quotes.R;
import com.cyrovex.quotes.activity.ActivityCategoryDetails;
import com.cyrovex.quotes.activity.details.ActivityQuotes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Setup methods and the inner callback and listener classes share state through these fields;
 * Retrofit on Android runs the callbacks on the main thread, so they touch views directly.
 */
public class HomeFragment extends Fragment {
    /**
     * Starts as the list handed to quotesAdapter; QuotesCallback later points it at the response
     * list before passing that list to addItems.
     */
    private List<Quote> quotes;
    private List<QuoteImage> images;
    private ShimmerLayout shimmerLayout;
    private View rootView, mainLayout;
    private TextView category, moreCategory, moreQuotes, moreQuotesImg, views, body;
    /**
     * page and previousTotal drive paging of the image strip only. pageSize 20 is both the request
     * size and the margin in the scroll test.
     */
    private int totalItemCount, visibleItemCount, firstVisibleItem, pageSize = 20, page = 1, previousTotal = 0;
    /**
     * False while a page request is armed but not yet sent; HomeScrollListener sets it back to
     * true once it sends the request.
     */
    private boolean canLoadMore = true;
    private RecyclerView categoryRecycler;
    private LinearLayout qMakerLayout, copyLayout;
    private RelativeLayout layout;
    private QuotesAdapter2 quotesAdapter;
    private ImageAdapter imagesAdapter;
    private RecyclerView quotesRecycler;
    private RecyclerView quotesImgRecycler;
    private QuotesAdapter categoryAdapter;
    private AdView adView;
    private ImageView image, errorImage;
    /**
     * Null until loadRandomCategories creates it.
     */
    private QuotesApi quotesService;
    private Button retryButton;
    private ProgressBar progressBar;
    private CardView card;
    private TextView errorTitle;
    private GridLayoutManager quotesLayoutManager, imagesLayoutManager;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // initViews must run first, because setClickListeners and loadContent use the views and
        // adapters it sets up.
        initViews();
        setClickListeners();
        loadContent();

        return rootView;
    }


    private void initViews() {

        mainLayout = rootView.findViewById(R.id.mainLayout);
        shimmerLayout = (ShimmerLayout) rootView.findViewById(R.id.shimmer);
        // The placeholder animates from the start, while the requests are still running.
        shimmerLayout.startShimmerAnimation();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        category = (TextView) rootView.findViewById(R.id.category);
        views = (TextView) rootView.findViewById(R.id.views);

        body = (TextView) rootView.findViewById(R.id.body);
        image = (ImageView) rootView.findViewById(R.id.image);
        qMakerLayout = (LinearLayout) rootView.findViewById(R.id.QMaker);

        copyLayout = (LinearLayout) rootView.findViewById(R.id.Copy);
        card = (CardView) rootView.findViewById(R.id.card);
        layout = (RelativeLayout) rootView.findViewById(R.id.Layout);
        errorImage = (ImageView) rootView.findViewById(R.id.lyImage);

        errorTitle = (TextView) rootView.findViewById(R.id.lyTitle);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);

        moreCategory = (TextView) rootView.findViewById(R.id.more_category);
        moreQuotes = (TextView) rootView.findViewById(R.id.more_quotes);
        moreQuotesImg = (TextView) rootView.findViewById(R.id.more_quotes_img);


        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.CategoryRv);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setNestedScrollingEnabled(false);

        categoryRecycler.setHasFixedSize(true);


        quotesRecycler = (RecyclerView) rootView.findViewById(R.id.QuotesRv);
        quotesImgRecycler = (RecyclerView) rootView.findViewById(R.id.Quotesimg);

        // Span count 1 gives every item a full row, so the lookup below yields the same width for
        // every view type here.
        quotesLayoutManager = new GridLayoutManager(getContext(), 1);
        quotesRecycler.setLayoutManager(quotesLayoutManager);
        // Items whose adapter view type is 2 take the whole row; all other types take one span.
        quotesLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Log.d("My >> VIEW TYPE ", "" + quotesRecycler.getAdapter().getItemViewType(position));
                switch (quotesRecycler.getAdapter().getItemViewType(position)) {
                    case 2:
                        return quotesLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        quotesRecycler.setHasFixedSize(true);
        quotesRecycler.setNestedScrollingEnabled(false);

        // The adapter starts empty; QuotesCallback adds the first page to it.
        quotes = new ArrayList<>();
        quotesAdapter = new QuotesAdapter2(getContext(), R.layout.item_quotes, quotes);
        quotesRecycler.setAdapter(quotesAdapter);


        images = new ArrayList<>();
        // Two rows laid out horizontally make the strip scroll sideways, which is why
        // HomeScrollListener tests dx rather than dy.
        imagesLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false);
        quotesImgRecycler.setLayoutManager(imagesLayoutManager);
        // A type-2 item takes both spans, so it fills a whole column of the two-row strip.
        imagesLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Log.d("My >> VIEW TYPE ", "" + quotesImgRecycler.getAdapter().getItemViewType(position));
                switch (quotesImgRecycler.getAdapter().getItemViewType(position)) {
                    case 2:
                        return imagesLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        quotesImgRecycler.setHasFixedSize(true);
        quotesImgRecycler.setNestedScrollingEnabled(false);

        // Added only once, here; a retry through loadContent swaps the adapter but keeps this
        // listener.
        addScrollListener();

        // Hides the QMaker block only when adsEnabled holds false.
        if (AppConfig.adsEnabled.equals(false)) {
            qMakerLayout.setVisibility(View.GONE);
        }

        // Ads are requested during setup; loadContent requests the banner again each time its
        // network check passes.
        loadInterstitial();
        loadAdView();

    }

    private void loadAdView() {
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitial() {

        String interstitialId = getActivity().getResources().getString(R.string.Admob_interstitial);
        // Builds a fresh interstitial object each time and starts loading it; showInterstitial
        // calls this after every show, because a shown interstitial must be loaded again before
        // the next one.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(interstitialId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    // Shows the interstitial on every adInterval-th click, if it has loaded
    private void showInterstitial() {
        // clickCount is a static field in AppConfig, so the count carries over between fragment
        // instances. With adInterval 3, clicks 3, 6 and 9 qualify. A qualifying click whose ad has
        // not loaded yet is skipped, not carried over to the next click.
        AppConfig.clickCount = AppConfig.clickCount + 1;
        boolean willShowAd = (AppConfig.clickCount % AppConfig.adInterval) == 0;
        if (willShowAd) {
            if (interstitialAd.isLoaded()) {

                interstitialAd.show();
                loadInterstitial();

            }
        }
    }

    private void setClickListeners() {

        moreCategory.setOnClickListener(new CategoryClickListener());
        moreQuotes.setOnClickListener(new LatestClickListener());
        moreQuotesImg.setOnClickListener(new ImagesClickListener());

    }

    /**
     * Acts only when the host is ActivityMain; under any other host the link click only counts
     * toward the interstitial.
     */
    private void navigateTo(int id, String name) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityMain) {
            ActivityMain activityMain = (ActivityMain) activity;
            activityMain.setTitle(name);
            activityMain.selectNavigationItem(id);
        }


    }

    private void loadImageQuotes() {
        // Uses the current page field, which is never reset, so after a retry this requests the
        // page the scroll listener last reached.
        Call<List<QuoteImagesResponse>> call = quotesService.getImageQuotesByCategory(0, page, pageSize);
        call.enqueue(new ImagesCallback());
    }

    /**
     * This method creates quotesService, so loadContent must call it before loadHomeQuotes and
     * loadImageQuotes, which use the same field.
     */
    private void loadRandomCategories() {
        // Every other request here reads this field, so this call has to come first in
        // loadContent.
        quotesService = ApiClientHolder.getApiClient().create(QuotesApi.class);
        // Passes an ordering expression for a random order as the request argument.
        Call<List<Category>> call = quotesService.getCategories("rand() desc");
        call.enqueue(new CategoryCallback());
    }

    private void loadHomeQuotes() {
        // The main content stays hidden behind the shimmer until QuotesCallback succeeds or fails.
        shimmerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        // The arguments are fixed at page 1 with 20 items, independent of the page field, so the
        // home quote grid never pages.
        Call<List<QuotesResponse>> call = quotesService.getAll(0, 1, 20);
        call.enqueue(new QuotesCallback());
    }

    private void loadContent() {
        // The check happens only here; a request can still fail later and land in its onFailure.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // A new list each time: the images callback points the field at the last page it got.
            images = new ArrayList<>();
            // The adapter is rebuilt, so each run of loadContent restarts the image strip from an
            // empty list.
            imagesAdapter = new ImageAdapter(getContext(), images);
            quotesImgRecycler.setAdapter(imagesAdapter);

            loadRandomCategories();
            loadHomeQuotes();
            loadImageQuotes();

            // loadAdView fetches the adView and requests a banner again.
            loadAdView();


            // Hides any error panel left from an earlier attempt before the responses arrive.
            layout.setVisibility(View.GONE);

        } else {
            // The panel's retry button gets a listener in showError that runs loadContent again.
            showError(R.drawable.oops,getContext().getResources().getString(R.string.noCnx));
            mainLayout.setVisibility(View.GONE);

        }
    }

    private void showError(int imgResId, String errorMsg) {
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgResId);
        errorTitle.setText(errorMsg);

        // Each call attaches a new listener, which replaces the one set before.
        retryButton.setOnClickListener(new RetryClickListener());

    }

    @Override
    public void onResume() {
        // adView is set in initViews during onCreateView, which runs before onResume.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    private void addScrollListener() {

        quotesImgRecycler.addOnScrollListener(new HomeScrollListener());
    }

    private void loadNextPage() {
        // ImagesCallback hides this bar again on success, on a rejected body and on failure.
        progressBar.setVisibility(View.VISIBLE);
        Call<List<QuoteImagesResponse>> call = quotesService.getImageQuotesByCategory(0, page, pageSize);
        call.enqueue(new ImagesCallback());
    }

    class QuotesCallback implements Callback<List<QuotesResponse>> {

        @Override
        public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
            // The response body is a list whose entry at index 1 carries the quotes; only that
            // entry is checked here.
            if (response.isSuccessful() && response.body().get(1).getQuotes() != null) {
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                quotes = response.body().get(1).getQuotes();
                quotesAdapter.addItems(quotes);
                quotesAdapter.notifyDataSetChanged();
                // Item clicks are handled only once the first page has arrived.
                quotesAdapter.setOnItemClickListener(new QuoteItemClickListener());

            } else {
                mainLayout.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                showError(R.drawable.oops,"Oops Something's not right");
            }
        }

        @Override
        public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
            mainLayout.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            showError(R.drawable.oops,"Oops Something's not right");
        }

        class QuoteItemClickListener implements QuotesAdapter2.OnItemClickListener {


            @Override
            public void onItemClick(View view, Quote obj, int position) {
                Intent i = new Intent(getContext(), ActivityQuotes.class);
                String name = getContext().getResources().getString(R.string.nav_latest);
                i.putExtra("Name", name);
                i.putExtra("Value", true);
                // Sends the tapped position and the quote id, as a string, to the quotes screen.
                i.putExtra("ItemID", position);
                i.putExtra("type", "Latest");
                i.putExtra("quote_id", obj.getId().toString());
                startActivity(i);
                showInterstitial();


            }
        }
    }

    class ImagesCallback implements Callback<List<QuoteImagesResponse>> {

        @Override
        public void onResponse(Call<List<QuoteImagesResponse>> call, Response<List<QuoteImagesResponse>> response) {


            if (response.isSuccessful()) {
                // Needs status "OK" at index 0 and a non-null image list at index 1; any other
                // body is dropped without showing the error panel.
                if (response.body().get(0).getStatus().equals("OK") &&
                        response.body().get(1).getQuoteImages() != null) {
                    images = response.body().get(1).getQuoteImages();

                    // The second argument is false here, while QuoteMakerFragment passes true.
                    imagesAdapter.addItems(images, false);
                    imagesAdapter.notifyDataSetChanged();
                }

            }
            // Runs for every outcome, so the bar shown by loadNextPage is always hidden.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<List<QuoteImagesResponse>> call, Throwable t) {
            progressBar.setVisibility(View.GONE);

        }
    }

    class CategoryCallback implements Callback<List<Category>> {

        @Override
        public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
            // A response can arrive after the fragment has been detached, when getContext and
            // getResources no longer work; the guard drops it.
            if (!isAdded()) return;

            if (response.isSuccessful() && response.body().size() > 0) {
                // A new adapter is built over each response body.
                categoryAdapter = new QuotesAdapter(getContext(), R.layout.item_home_category, response.body());
                categoryRecycler.setAdapter(categoryAdapter);
                categoryAdapter.setItemClickListener(new CategoryItemClickListener());

            } else {
                ToastUtils.show(getContext(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
            }
        }

        @Override
        public void onFailure(Call<List<Category>> call, Throwable t) {
            if (!isAdded()) return;
            ToastUtils.show(getContext(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
        }


        class CategoryItemClickListener implements QuotesAdapter.OnItemClickListener {


            @Override
            public void onItemClick(View view, Category obj, int position) {
                Intent i = new Intent(getContext(), ActivityCategoryDetails.class);
                // Passing the object as an extra requires Category to be Serializable or
                // Parcelable; QuoteMakerFragment looks up the same key.
                i.putExtra("key.CATEGORY_OBJECT", obj);
                startActivity(i);
                showInterstitial();

            }
        }
    }

    class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String name = getContext().getResources().getString(R.string.nav_category);
            navigateTo(R.id.nav_category, name);
            showInterstitial();

        }


    }

    class LatestClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String name = getContext().getResources().getString(R.string.nav_latest);
            navigateTo(R.id.nav_latest, name);
            showInterstitial();

        }
    }

    class ImagesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String name = getContext().getResources().getString(R.string.nav_imgquotes);
            navigateTo(R.id.nav_imgquotes, name);
            showInterstitial();

        }
    }


    class RetryClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Reruns the whole loadContent, which enqueues all three requests again and rebuilds
            // the image adapter.
            loadContent();
        }

    }

    class HomeScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: after the first page, totalItemCount 20 exceeds previousTotal 0, so the
            // block below arms a request and stores 20. Then 20 − 6 visible = 14 ≤ 0 + 20, so page
            // 2 is requested on the same rightward scroll.
            visibleItemCount = imagesLayoutManager.getChildCount();
            totalItemCount = imagesLayoutManager.getItemCount();
            firstVisibleItem = imagesLayoutManager.findFirstVisibleItemPosition();

            if (dx > 0) {
                if (canLoadMore) {
                    // A request is armed once per new item count. previousTotal keeps the count
                    // already acted on, so later scrolls do nothing until a page arrives and the
                    // count grows.
                    if (totalItemCount > previousTotal) {
                        canLoadMore = false;
                        previousTotal = totalItemCount;
                    }
                }
                // pageSize serves as a margin: with total 40, 6 visible and the first visible item
                // at 14, 34 ≤ 34 holds, so page 3 is requested.
                if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + pageSize)) {
                    page = page + 1;
                    loadNextPage();
                    // Arming again then waits until a new page raises totalItemCount above
                    // previousTotal.
                    canLoadMore = true;

                }
            }


        }
    }
}
