/*
 * Lists the quotes saved as favorites through the local database helper, and opens the favorites
 * screen at the tapped position. Views are bound and the empty-state panel is prepared once in
 * onCreateView. The list itself is rebuilt from the database on every onResume, so changes made in
 * other screens appear on return. Each tap advances the static AppConfig click counter that
 * decides when a preloaded interstitial ad is shown.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovex.quotes.R;
import com.cyrovex.quotes.activity.details.ActivityFavorites;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class FavoritesFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout errorLayout;
    private GridLayoutManager layoutManager;
    private QuoteListAdapter favoritesAdapter;
    private ImageView errorImage;
    private TextView errorText;
    private Button retryButton;
    private QuotesDbHelper favoritesManager;
    private InterstitialAd interstitialAd;
    private LinearLayout contentLayout;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        // The helper is created before initViews; loadFavorites reads from it each time the
        // fragment resumes.
        favoritesManager = new QuotesDbHelper(getContext());
        initViews();
        loadInterstitialAd();
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return rootView;
    }

    private void initViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.Layout);
        errorImage = (ImageView) rootView.findViewById(R.id.lyImage);
        errorText = (TextView) rootView.findViewById(R.id.lyTitle);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        // Only fills in the empty-state image and text and hides the button; loadFavorites decides
        // whether the panel shows.
        showEmptyState(R.drawable.oops, "Nothing to Show");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    private void loadInterstitialAd() {
        String ad_id = getActivity().getResources().getString(R.string.Admob_interstitial);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(ad_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shares the static tap counter with the two category screens, so taps in any of them count
     * toward the same adInterval multiple.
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
     * Builds a new adapter from a fresh database read on each call. It then shows the empty-state
     * panel only when that adapter has no items. The content area is never hidden here, so the
     * panel appears alongside the list area.
     */
    private void loadFavorites() {
        favoritesAdapter = new QuoteListAdapter(getContext(), R.layout.item_quotes, favoritesManager.getFavorites());
        recyclerView.setAdapter(favoritesAdapter);
        if (favoritesAdapter.getItemCount() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        favoritesAdapter.setItemClickListener(new FavoritesItemClickListener());
    }

    private void showEmptyState(int imgRes, String title) {
        errorImage.setImageResource(imgRes);
        errorText.setText(title);
        retryButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        loadFavorites();
        super.onResume();
    }

    /**
     * An inner class, so it can call the enclosing fragment's getContext, startActivity and
     * showInterstitialAd. It sends the tapped position as ItemID and the favorites title string as
     * Name.
     */
    class FavoritesItemClickListener implements QuoteListAdapter.ItemClickCallback {
        @Override
        public void onItemClick(View view, Quote quote, int position) {
            Intent intent = new Intent(getContext(), ActivityFavorites.class);
            intent.putExtra("Name", getContext().getResources().getString(R.string.nav_fav));
            intent.putExtra("ItemID", position);
            startActivity(intent);
            showInterstitialAd();
        }
    }
}
