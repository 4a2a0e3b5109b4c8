/*
 * Hosts a list screen: an expandable list filled by NewsListAdapter, a search action that filters
 * it, a bottom navigation bar and an add button. The add button opens DetailsItemActivity for a
 * result; a returned ExpenseEntry is written to TaxDatabase and then sent through TaxReportTracker
 * with the stored occupation. The add button and each navigation action log an event with the
 * tracker first, and the context is wrapped by LocaleHelper before the activity is built.
 */
package at.app.aas.taxAtHome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.Objects;

import adapters.NewsListAdapter;
import app.tax.ExpenseEntry;
import app.tax2.TaxReportTracker;
import db.TaxDatabase;
import app.db.LocaleHelper;

public class NewsActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private TaxDatabase itemStore;
    private TaxReportTracker tracker;
    private NewsListAdapter adapter;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation; e.g. 50 dp at density 2.75
     * gives 137.5 + 0.5 = 138.
     */
    private int dpToPx(float dp) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping happens before onCreate, so the resources and strings used below come from the
        // context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_news);

        tracker = new TaxReportTracker(this);

        itemStore = new TaxDatabase(this);

        Toolbar toolbar = findViewById(R.id.news_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.view_order));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(NewsActivity.this);

        ExpandableListView lv = findViewById(R.id.expLV);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // Places the group indicator near the end edge, from 50 dp to 10 dp before the screen
        // width; at 1080 px and density 3 that is 930 to 1050.
        lv.setIndicatorBoundsRelative(screenWidth - dpToPx(50), screenWidth - dpToPx(10));

        adapter = new NewsListAdapter(this);
        adapter.loadItems();
        lv.setAdapter(adapter);
        adapter.refresh();
        if ( ! adapter.isEmpty()) { // at least one group is present
            lv.expandGroup(0); // expand the first group
        }

        // Bottom navigation menu
        BottomNavigationView bnv = findViewById(R.id.bottom_navigation);
        // Every branch returns true, so the tapped item shows as selected; the news item only logs
        // because this screen is already open.
        bnv.setOnNavigationItemSelectedListener(item -> {
            switch(item.getItemId()) {
                case R.id.action_overview:
                    tracker.logEvent("start_overview", "NewsScreen");
                    closeScreen();
                    break;
                case R.id.action_previous_items:
                    tracker.logEvent("start_all_items", "NewsScreen");
                    openAllReceipts();
                    break;
                case R.id.action_news:
                    tracker.logEvent("start_news", "NewsScreen");
                    break;
                case R.id.action_information:
                    tracker.logEvent("start_information", "NewsScreen");
                    showInformation();
                    break;
            }
            return true;
        });
    }

    /**
     * Overview, back and home all end here and simply finish this activity.
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Shows a short notice that the checklist may take time to load, then opens InfoActivity.
     */
    private void showInformation() {
        tracker.logInfoOpened();
        Toast.makeText(this,
                "Bitte um ein wenig Geduld, bis die Checkliste erscheint. Die Geschwindigkeit der Homepage ist bei vielen zugriffen begrenzt.",
                Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, InfoActivity.class));
    }

    public void openFabMenu(View view) {
        tracker.logEvent("add_invoice", "NewsScreen");
        openDetailsForResult();
    }

    /**
     * Request code 6 is what onActivityResult matches to pick up the new item.
     */
    private void openDetailsForResult() {
        Intent intent = new Intent(this, DetailsItemActivity.class);
        this.startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 14 carries an item; requireNonNull throws if its extras are missing.
        // The item is saved before it is sent, and an IOException from sending is printed without
        // undoing the save.
        if (requestCode == 6) {
            if (resultCode == 14) {
                Bundle extras = data.getExtras();
                Objects.requireNonNull(extras);
                ExpenseEntry item = extras.getParcelable("item_info");
                if (item != null) {
                    itemStore.updateReceipt(item);
                    try {
                        tracker.sendDocument(item, itemStore.getOccupation());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            SearchView sv = (SearchView) item.getActionView();
            // The listener is attached when the search item is selected; each text change filters
            // the adapter, and submit only clears focus, returning true to mark the query handled.
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    getAdapter(NewsActivity.this).getFilter().filter(s);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    sv.clearFocus();
                    return true;
                }
            });

        } else if (id == android.R.id.home) {
            closeScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    public void openAllReceipts() {
        Intent listIntent = new Intent(this, AlleBelegeListActivity.class);
        startActivity(listIntent);
    }

    /**
     * Static accessor the anonymous query listener uses to reach the adapter.
     */
    static NewsListAdapter getAdapter(NewsActivity newsActivity) {
        return newsActivity.adapter;
    }
}
