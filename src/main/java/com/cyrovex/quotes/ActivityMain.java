/*
 * Hosts the navigation drawer and the content frame. onCreate wires the toolbar, drawer toggle and
 * NavigationView. On a fresh start it selects the home item and acts on any notification extras.
 * onNavigationItemSelected either swaps a new fragment into the frame and copies the item's label
 * into the custom toolbar title, or starts another activity; the drawer closes in both cases.
 * onNewIntent repeats the notification handling for intents delivered to the running instance, and
 * back closes an open drawer before leaving.
 */
package com.cyrovex.quotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyrovex.quotes.activity.ActivityQuotesMaker;
import com.cyrovex.quotes.activity.ActivitySearch;
import com.cyrovex.quotes.activity.ActivityWebView;
import com.cyrovex.quotes.activity.LoginActivity;
import com.cyrovex.quotes.activity.UploadActivity;

import unnamed.CategoryFragment;
import unnamed.FavoritesFragment;
import unnamed.HomeFragment;
import unnamed.LatestQuotesFragment;
import unnamed.LatestQuotesFragment2;
import unnamed.NetworkUtils;
import unnamed.QuoteMakerFragment;
import unnamed.SettingsFragment;
import unnamed.ViewedQuotesFragment;

/**
 * Launcher and navigation host: the drawer's fragment items replace the content frame, the other
 * items open their screens.
 */
public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in action bar title is hidden because the title is shown in toolbar_title,
        // which the overridden setTitle keeps in step.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer indicator in the toolbar and opens or closes the drawer when
        // tapped; both accessibility descriptions reuse the app name.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // syncState sets the indicator to the drawer's current state; later slides reach the
        // toggle through the listener added just above.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // After a restart the fragment manager brings back the shown fragment, and the title
        // view keeps its text (freezesText); a notification's request was acted on already.
        if (savedInstanceState == null) {
            // Goes through selectNavigationItem so the home item is both checked and shown.
            selectNavigationItem(R.id.nav_home);
            openFromNotification(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // From here on getIntent returns this new intent, not the one that created the activity.
        setIntent(intent);
        // onCreate does not run for an intent delivered to the existing instance, so the
        // notification request is handled here instead.
        openFromNotification(intent);
    }

    /**
     * NotificationOpenHandler asks for the store page of this app ("RateUs") or of the package in
     * "rediectto" ("ClickBanner").
     */
    private void openFromNotification(Intent intent) {
        // Without this extra the value is null; both checks call equals on the literal, so null
        // matches neither branch and nothing opens.
        String activityToBeOpened = intent.getStringExtra("activityToBeOpened");
        if ("RateUs".equals(activityToBeOpened)) {
            NetworkUtils.rateApp(this);
        } else if ("ClickBanner".equals(activityToBeOpened)) {
            // Opens the store page for the package id taken as given from the rediectto extra.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getStringExtra("rediectto"))));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Every title change is mirrored into the custom toolbar view, the only title users see
        // since the action bar title is hidden.
        toolbarTitle.setText(title);
    }

    /** Checks the drawer item and shows its fragment, as a tap on it would. */
    public void selectNavigationItem(int id) {
        // A call from code skips NavigationView's tap handling, which checks the item when the
        // listener returns true, so the check is set here directly.
        navigationView.setCheckedItem(id);
        onNavigationItemSelected(navigationView.getMenu().findItem(id));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Stays null for items that start an activity; that decides both whether the frame is
        // replaced and what is returned.
        Fragment fragment = null;
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            fragment = new HomeFragment();
        } else if (id == R.id.nav_latest) {
            fragment = new LatestQuotesFragment();
        } else if (id == R.id.nav_category) {
            fragment = new CategoryFragment();
        } else if (id == R.id.nav_imgquotes) {
            fragment = new QuoteMakerFragment();
        } else if (id == R.id.nav_viewed) {
            fragment = new ViewedQuotesFragment();
        } else if (id == R.id.nav_fav) {
            fragment = new FavoritesFragment();
        } else if (id == R.id.nav_myquotes) {
            fragment = new LatestQuotesFragment2();
        } else if (id == R.id.nav_settings) {
            fragment = new SettingsFragment();
        } else if (id == R.id.nav_search) {
            startActivity(new Intent(this, ActivitySearch.class));
        } else if (id == R.id.nav_upload) {
            startActivity(new Intent(this, UploadActivity.class));
        } else if (id == R.id.nav_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.nav_qmaker) {
            Intent intent = new Intent(this, ActivityQuotesMaker.class);
            // The maker is opened with an empty Quotes string rather than with no extra.
            intent.putExtra("Quotes", "");
            startActivity(intent);
        } else if (id == R.id.nav_privacy) {
            Intent intent = new Intent(this, ActivityWebView.class);
            // The web screen is titled with the drawer item's own label.
            intent.putExtra("title", item.getTitle().toString());
            intent.putExtra("url", "https://policy.example/privacy-policy.html");
            startActivity(intent);
        }

        if (fragment != null) {
            setTitle(item.getTitle());
            // replace removes whatever fragment fills content_frame, and nothing is added to the
            // back stack, so back leaves the activity instead of returning to the previous
            // fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
        // Closed for every item, including those that start another activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Only fragment items stay checked.
        return fragment != null;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; only once it is closed does back reach the
        // default handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
