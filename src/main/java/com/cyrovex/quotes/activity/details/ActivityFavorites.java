/*
 * Shows the stored favourites as swipeable pages. The list is read straight from
 * QuotesDbHelper.getFavorites and given to FavPagerAdapter with the item_details layout. The pager
 * then jumps to the position in ItemID, defaulting to the first page. The home arrow finishes the
 * activity.
 */
package com.cyrovex.quotes.activity.details;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyrovex.quotes.R;

import unnamed.FavPagerAdapter;
import unnamed.QuotesDbHelper;

/**
 * A pager over the stored favourites, titled by "Name" and opened at "ItemID" (the position in
 * FavoritesFragment's list, which holds the same stored list in the same order).
 */
public class ActivityFavorites extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        titleView.setText(getIntent().getStringExtra("Name"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FavPagerAdapter(this, true, R.layout.item_details, new QuotesDbHelper(this).getFavorites()));
        // Must follow setAdapter, because the pager clamps the index to the adapter's count; an
        // ItemID past the end shows the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("ItemID", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is consumed.
        return true;
    }
}
