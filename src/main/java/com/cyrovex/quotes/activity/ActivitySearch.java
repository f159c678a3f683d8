/*
 * Lets the user type a search term, sends it to the quotes API through Retrofit, and shows the
 * matching quotes either in a one-column grid or in an empty-state panel. onCreate sets up the
 * views and the search box. A submitted query longer than two characters goes to searchQuotes,
 * whose asynchronous callback picks between the results list and showEmptyState. The response body
 * is read as a list whose element 0 carries a status string and whose element 1 carries the
 * quotes. Tapping a result opens ActivityQuotes with the query and the quote's id.
 */
package com.cyrovex.quotes.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovex.quotes.R;
import com.cyrovex.quotes.activity.details.ActivityQuotes;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClientHolder;
import unnamed.Quote;
import unnamed.QuotesAdapter2;
import unnamed.QuotesApi;
import unnamed.QuotesResponse;
import unnamed.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySearch extends AppCompatActivity {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private QuotesAdapter2 adapter;
    /**
     * Holds the latest result list; each successful search replaces it rather than appending to
     * it.
     */
    private List<Quote> quotes;
    private GridLayoutManager layoutManager;
    private SearchView searchView = null;
    /**
     * Rebuilt on every search from the shared client returned by ApiClientHolder.
     */
    private QuotesApi service;
    private ImageButton homeButton;
    private LinearLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initSearchView();
    }

    private void initViews() {
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid lay items out as a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        homeButton = (ImageButton)findViewById(R.id.home);
        homeButton.setOnClickListener(new BackClickListener());
        contentLayout = (LinearLayout)findViewById(R.id.mainLayout);
        emptyLayout = (RelativeLayout)findViewById(R.id.Layout);
        emptyImage = (ImageView)findViewById(R.id.lyImage);
        emptyText = (TextView)findViewById(R.id.lyTitle);
        retryButton = (Button)findViewById(R.id.btnRetry);
        // The screen opens on the empty-state panel with a prompt, and the results container stays
        // hidden until a search returns quotes.
        emptyLayout.setVisibility(View.VISIBLE);
        showEmptyState(R.drawable.search, "Write a word :) .");
        contentLayout.setVisibility(View.GONE);
        // An empty adapter is attached up front so the RecyclerView has one before any search;
        // searchQuotes swaps in a fresh adapter for each result.
        quotes = new ArrayList<>();
        adapter = new QuotesAdapter2(getApplication(), R.layout.item_quotes, quotes);
        recyclerView.setAdapter(adapter);
    }

    private void searchQuotes(final String query) {
        // The spinner is shown before the request, and each outcome path below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        service = ApiClientHolder.getApiClient().create(QuotesApi.class);
        // enqueue runs the call in the background and delivers onResponse or onFailure back on the
        // main thread, so the view changes below run there.
        Call<List<QuotesResponse>> call = service.searchQuotes(query);
        call.enqueue(new Callback<List<QuotesResponse>>() {
            @Override
            public void onResponse(Call<List<QuotesResponse>> call, Response<List<QuotesResponse>> response) {
                // A status of "END" in element 0 routes to the no-result panel. "OK" goes on to
                // read quotes from element 1, and any other status also ends in the no-result
                // panel. Example: [{status:"OK"}, {quotes:[three items]}] fills the list with
                // three quotes.
                if (response.isSuccessful() && !response.body().get(0).getStatus().equals("END")) {
                    if(response.isSuccessful()){
                        boolean statusSuccess = response.body().get(0).getStatus().equals("OK");
                        if (statusSuccess) {
                            // A null quote list in element 1 is treated as no result.
                            if (response.body().get(1).getQuotes() != null) {
                                progressBar.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                // A new search lists its own matches only, not those of the one before.
                                adapter = new QuotesAdapter2(getApplication(), R.layout.item_quotes, new ArrayList<Quote>());
                                recyclerView.setAdapter(adapter);
                                quotes = response.body().get(1).getQuotes();
                                adapter.addItems(quotes);
                                adapter.notifyDataSetChanged();
                                // The click listener is set on each new adapter because the
                                // adapter that held the previous listener has just been replaced.
                                adapter.setOnItemClickListener(new ResultItemClickListener());
                            } else {
                                progressBar.setVisibility(View.GONE);
                                showEmptyState(R.drawable.search, getResources().getString(R.string.noResult));
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            showEmptyState(R.drawable.search, getResources().getString(R.string.noResult));

                        }
                    }
                }else{
                    // A non-successful HTTP response or an "END" status hides any earlier results
                    // before showing the no-result message.
                    contentLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    showEmptyState(R.drawable.search, getResources().getString(R.string.noResult));
                }
            }
            @Override
            public void onFailure(Call<List<QuotesResponse>> call, Throwable t) {
                // A network or conversion failure shows the same no-result panel as a search that
                // matched nothing.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                showEmptyState(R.drawable.search, getResources().getString(R.string.noResult));
            }
            // Declared inside the callback so it can read the final query parameter when filling
            // the extras.
            class ResultItemClickListener implements QuotesAdapter2.OnItemClickListener {
                @Override
                public void onItemClick(View view, Quote obj, int pos) {
                    Intent intent = new Intent(getApplication(), ActivityQuotes.class);
                    // The extras are the tapped position, the query (under both "Name" and
                    // "Keyword"), the type "Search", and the quote id converted to a string.
                    intent.putExtra("ItemID", pos);
                    intent.putExtra("Name", query);
                    intent.putExtra("type", "Search");
                    intent.putExtra("Keyword", query);
                    intent.putExtra("quote_id",obj.getId().toString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Switches to the placeholder panel: it hides the results, shows the panel, sets the given
     * image and message, and hides the retry button every time.
     */
    private void showEmptyState(int imgRes, String message) {
        if (contentLayout.getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(View.GONE);
        }

        if (emptyLayout.getVisibility() == View.GONE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        emptyImage.setImageResource(imgRes);
        emptyText.setText(message);
        retryButton.setVisibility(View.GONE);
    }


    /**
     * Closes this activity so the user returns to the screen that launched it.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            finish();

        }
    }

    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.searchView);

        // Reaches into the SearchView's inner text field by its id so the typed text and the hint
        // can be recoloured.
        final EditText searchEditText = (EditText) this.searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.grey_90));
        searchEditText.setHintTextColor(getResources().getColor(R.color.grey_90));
        searchView.setFocusable(false);
        searchView.setQueryHint("Search ...");
        searchView.setBackgroundColor(Color.parseColor("#ffffff"));
        searchView.setOnQueryTextListener(new QueryListener());
        // Opens the SearchView already expanded, so the text field shows without tapping the
        // search icon.
        searchView.onActionViewExpanded();
    }

    class QueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only queries of three or more characters are sent. Example: "joy" starts a search,
            // while "jo" only shows the error toast.
            if(query.length() > 2) {
                searchQuotes(query);
            }
            else
                ToastUtils.show(getApplication(), "Type more than two letters!", Toast.LENGTH_LONG, ToastUtils.ERROR);
            // Returning false leaves the SearchView free to apply its default submit handling
            // after the listener runs.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String constraint) {
            // Typing alone never triggers a search; only submitting does.
            return false;
        }
    }



}
