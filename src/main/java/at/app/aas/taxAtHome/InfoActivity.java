/*
 * Info screen: buttons and a bottom navigation start other screens, and each choice is logged to
 * TaxReportTracker with the "InfoScreen" label. One chain stores data: WelcheSTKActivity returns a
 * year under request 75, the stored declaration for that year opens in ANVStepByStepActivity under
 * 81, and the returned record is saved through both declaration save methods. New receipts started
 * from the floating button come back under request 6 and are written to TaxDatabase.
 */
package at.app.aas.taxAtHome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.Objects;

import app.db.LocaleHelper;
import db.TaxDatabase;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import app.tax2.TaxReportTracker;
import at.app.aas.taxAtHome.webViewActivities.InformationActivity;

public class InfoActivity extends AppCompatActivity {

    private TaxDatabase database;
    private SharedPreferences preferences;
    private TaxReportTracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Starts the all-receipts list without waiting for a result.
     */
    public void openAllItems() {
        startActivity(new Intent(this, AlleBelegeListActivity.class));
    }

    private void openNews() {
        tracker.logNewsTutorial();
        startActivity(new Intent(this, NewsActivity.class));
    }

    private void closeScreen() {
        finish();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only years from 2016 to 2029 are accepted; a missing extra yields -1 and is skipped. For
        // example, 2015 is ignored and 2016 opens its declaration.
        if (requestCode == 75 && resultCode == 75) {
            if(data.hasExtra("extra")) {
                int year = data.getIntExtra("extra", -1);
                if (year > 2015 && year < 2030) {
                    Intent intent = new Intent(this, ANVStepByStepActivity.class);
                    intent.putExtra("record", database.loadTaxDeclaration(year, this));
                    startActivityForResult(intent, 81);
                }
            }
        }

        // The record must be present, or requireNonNull throws. It is then saved through both
        // saveTaxDeclaration and saveTaxDeclarationBasics.
        if (requestCode == 81 && resultCode == 81 && data.hasExtra("record")) {
            TaxRecord record = Objects.requireNonNull(data.getParcelableExtra("record"));
            database.saveTaxDeclaration(record);
            database.saveTaxDeclarationBasics(record);
        }

        // Only result code 14 is stored, and it is written with updateReceipt; the tracker also
        // gets the new total item count.
        if (requestCode == 6 && (resultCode == 14)) {
            Bundle extras = Objects.requireNonNull(data.getExtras());
            ExpenseEntry item = extras.getParcelable("item_info");
            if (item != null) {
                database.updateReceipt(item);
                try {
                    tracker.trackItem(item, database.getItemCount());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens an empty detail screen with no year extra; its result is handled under request code 6.
     */
    private void openNewItem() {
        Intent intent = new Intent(this, DetailsItemActivity.class);
        startActivityForResult(intent,6);
    }

    public void openFabMenu(View view) {
        tracker.logEvent("add_invoice","InfoScreen");
        openNewItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        tracker = new TaxReportTracker(this);
        database = new TaxDatabase(this);

        Toolbar myToolbar = findViewById(R.id.app_bar);
        setSupportActionBar(myToolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.setTitle(getString(R.string.app_info_text));
            ab.setDisplayHomeAsUpEnabled(true);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        BottomNavigationView navigationView = findViewById(R.id.bottomNavigationView);
        navigationView.setOnNavigationItemSelectedListener(this::onNavItemSelected);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Up finishes the screen but still passes the item to the superclass.
        if (id == android.R.id.home) {
            closeScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns true, so the tapped tab is shown as selected. The information tab only logs
     * the event and opens nothing, while the overview tab closes this screen.
     */
    private boolean onNavItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.action_overview:
                tracker.logEvent("start_overview","InfoScreen");
                finish();
                break;
            case R.id.action_news:
                tracker.logEvent("start_news","InfoScreen");
                openNews();
                break;
            case R.id.action_allItems:
                tracker.logEvent("start_all_items","InfoScreen");
                openAllItems();
                break;
            case R.id.action_information:
                tracker.logEvent("start_information","InfoScreen");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Results from request codes 8, 9 and 11 have no branch in onActivityResult.
     */
    public void steuerberaterSuchen(View view) {
        tracker.logEvent("start_maps","InfoScreen");
        startActivityForResult(new Intent(this, MapsActivity.class),8);
    }

    public void blog(View view) {
        tracker.logEvent("start_blog","InfoScreen");
        // InformationActivity receives the page to show in its "Site" extra, read from a string
        // resource.
        Intent intent = new Intent(this, InformationActivity.class).putExtra("Site", getString(R.string.taxathome_blog_link));
        startActivityForResult(intent,9);
    }

    public void webpage(View view) {
        tracker.logEvent("start_blog_page_steuer","InfoScreen");
        Intent intent = new Intent(this, InformationActivity.class).putExtra("Site", getString(R.string.oesta_detail_page_url));
        startActivityForResult(intent,9);
    }

    public void welcheSTK(View view) {
        tracker.logEvent("start_stammdaten","InfoScreen");
        Intent intent = new Intent(this,WelcheSTKActivity.class);
        startActivityForResult(intent,75);
    }

    public void inviteFriends(View view) {
        tracker.logEvent("start_invite","InfoScreen");
        startActivityForResult(new Intent(this, ShareScreenActivity.class),11);
    }

    public void bot(View view) {
        tracker.logEvent("start_bot","InfoScreen");
        Intent intent = new Intent(this, InformationActivity.class).putExtra("Site", getString(R.string.taxathome_bot_url));
        startActivityForResult(intent,9);
    }
}
