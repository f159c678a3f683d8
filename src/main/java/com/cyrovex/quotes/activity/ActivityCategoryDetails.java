/*
 * Shows one category as two tabs over a ViewPager. The Category object comes from the intent's
 * serializable extra, and its name fills the custom toolbar title. PageAdapter supplies the two
 * pages, and the tab labels are set afterwards. The home arrow finishes the activity.
 */
package com.cyrovex.quotes.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyrovex.quotes.R;

import unnamed.Category;
import unnamed.PageAdapter;

/**
 * The image quotes and the quotes of the category in "key.CATEGORY_OBJECT", one tab each; the
 * pages read the category from this activity's intent.
 */
public class ActivityCategoryDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        // The extra is required: without it category is null and reading its name throws.
        Category category = (Category) getIntent().getSerializableExtra("key.CATEGORY_OBJECT");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        titleView.setText(category.getName());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The page count of 2 matches the two tab labels set below; getTabAt returns null for an
        // index the adapter does not provide.
        viewPager.setAdapter(new PageAdapter(this, getSupportFragmentManager(), 2));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager rebuilds the tabs from the adapter, so the labels can only be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager);
        // PageAdapter gives no page titles.
        tabLayout.getTabAt(0).setText(R.string.nav_imgquotes);
        tabLayout.getTabAt(1).setText(R.string.quotes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, not only home.
        return true;
    }
}
