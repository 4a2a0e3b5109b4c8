/*
 * Shows an info screen with a toolbar back button and lets the user share an invitation text
 * through the system chooser, counting each invitation in shared preferences.
 */
package at.app.aas.taxAtHome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.tax2.TaxReportTracker;

public class ShareScreenActivity extends AppCompatActivity {
    private TaxReportTracker eventLogger;
    SharedPreferences prefs;

    /**
     * Both a back press and the toolbar home button end here, which only finishes the activity.
     */
    private void closeScreen() {
        finish();

    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        eventLogger = new TaxReportTracker(this);
        Toolbar myToolbar = findViewById(R.id.share_date_toolbar);
        setSupportActionBar(myToolbar);
        // show back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.infoHeading));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // prefs must be set here before shareApp runs, because shareApp reads and writes the
        // invite counter.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the event, opens a chooser for a plain-text invitation, then raises
     * invited_friends_count, for example from 2 to 3. The count rises when the chooser opens,
     * whether or not anything is sent.
     */
    public void shareApp(View view) {
        eventLogger.logEvent("start_blog", "InfoScreen");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.freunde_einladen));
        startActivity(Intent.createChooser(shareIntent, "App teilen"));

        int appInvites = prefs.getInt("invited_friends_count", 0);
        prefs.edit().putInt("invited_friends_count", appInvites + 1).apply();
    }
}
