/*
 * Fetches the category list from the quotes API and shows it in a one-column RecyclerView. Tapping
 * a category opens the category details screen. onCreateView binds the views, enqueues the
 * asynchronous request and then checks connectivity, so the offline panel can appear while the
 * request is still pending. When the callback arrives it hides the progress bar and then fills the
 * list, toasts a no-data message, or replaces the content with an error panel whose button
 * retries. Each tap also advances a static click counter in AppConfig, which decides when a
 * preloaded interstitial ad is shown.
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
import com.cyrovex.quotes.activity.ActivityCategoryDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout errorLayout;
    private GridLayoutManager layoutManager;
    private QuotesAdapter adapter;
    private ImageView errorImage;
    private TextView errorText;
    private Button retryButton;
    private ProgressBar progressBar;
    private QuotesApi categoryService;
    private InterstitialAd interstitialAd;
    private LinearLayout contentLayout;
    private AdView adView;

    /**
     * initViews must run first, because loadCategories and checkConnection both use the views it
     * looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        initViews();
        loadCategories();
        checkConnection();
        loadInterstitialAd();
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid behave as a single-column list.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.Layout);
        errorImage = (ImageView) rootView.findViewById(R.id.lyImage);
        errorText = (TextView) rootView.findViewById(R.id.lyTitle);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
    }

    /**
     * Each call builds a new InterstitialAd and replaces the field, so a shown ad is dropped and a
     * fresh one starts loading.
     */
    private void loadInterstitialAd() {
        String ad_id = getActivity().getResources().getString(R.string.Admob_interstitial);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(ad_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only when the static counter reaches a multiple of adInterval: with adInterval
     * 3, taps 3, 6 and 9 qualify. If the ad has not loaded on such a tap, that chance is skipped
     * and the next one comes adInterval taps later.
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
     * The result arrives later on the callback, so nothing right after this call can rely on the
     * adapter being set.
     */
    private void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);
        categoryService = ApiClientHolder.getApiClient().create(QuotesApi.class);
        Call<List<Category>> call = categoryService.getCategories("id desc");
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> apiCall, Response<List<Category>> apiResponse) {
                // The callback can arrive after the fragment is detached; returning early avoids
                // getResources, which needs an attached fragment.
                if (!isAdded()) return;
                // isSuccessful is checked first because Retrofit gives a null body for error
                // responses. An empty list is handled the same way as no data.
                if (apiResponse.isSuccessful() && apiResponse.body().size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    // A new adapter is built on each success, so a retry replaces the list instead
                    // of appending to it.
                    adapter = new QuotesAdapter(getContext(), R.layout.item_category, apiResponse.body());
                    recyclerView.setAdapter(adapter);
                    adapter.setItemClickListener(new QuotesAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, Category category, int position) {
                            Intent intent = new Intent(getContext(), ActivityCategoryDetails.class);
                            // CategoryQuotesFragment reads this key back from its activity's
                            // intent.
                            intent.putExtra("key.CATEGORY_OBJECT", category);
                            startActivity(intent);
                            showInterstitialAd();
                        }
                    });
                } else {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), getResources().getString(R.string.noData), Toast.LENGTH_LONG, ToastUtils.ERROR);
                }
            }

            @Override
            public void onFailure(Call<List<Category>> apiCall, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                showError(R.drawable.oops, "Oops Something's not right");
                contentLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the content area again at once; if the new request also fails, onFailure brings the
     * error panel back.
     */
    private void retry() {
        loadCategories();
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Sets a new click listener on each call, replacing any earlier one.
     */
    private void showError(int imgRes, String title) {
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgRes);
        errorText.setText(title);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
    }

    /**
     * Runs once per view creation. If offline, it shows the panel without retry, but the request
     * already enqueued can still replace it with the retryable panel when that request fails.
     */
    private void checkConnection() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            showErrorNoRetry(R.drawable.oops, getContext().getResources().getString(R.string.noCnx));
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The retry button hidden here shows again with the next showError.
     */
    private void showErrorNoRetry(int imgRes, String title) {
        if (errorLayout.getVisibility() == View.GONE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        errorImage.setImageResource(imgRes);
        errorText.setText(title);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Adds nothing to the superclass; the categories load once in onCreateView, not on each
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
