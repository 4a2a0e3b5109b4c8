/*
 * Shows an information page in a WebView. The page comes from the intent's "Site" extra when that
 * holds an http or https address, and otherwise from the information_link string. The page is
 * fitted to the screen width with zoom turned off. Leaving through the back button or the toolbar
 * up arrow closes the screen with a slide animation.
 */
package at.app.aas.taxAtHome.webViewActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import at.app.aas.taxAtHome.R;

import app.db.LocaleHelper;

import java.util.Objects;

public class InformationActivity extends AppCompatActivity {

    WebView webView;

    /*   ####################### STANDARD FUNCTION BEGIN #############################  */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources read in this activity come through the context that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        finishWithTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = findViewById(R.id.main_toolbar_final);
        webView = findViewById(R.id.webview);


        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            //Set toolbar title
            actionBar.setTitle(getString(R.string.action_information_title));

            //Set button back on toolbar
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // When no locale has been stored yet, "AT" is used.
        String language = sharedPref.getString("locale", "AT");
        LocaleHelper.setLocale(getBaseContext(), language);

        Intent intent = getIntent();

        // Every path without a usable "Site" extra loads information_link.
        if (intent != null) {

            if (intent.hasExtra("Site")) {
                // Trimming keeps surrounding spaces from hiding the scheme. requireNonNull throws
                // if the extra is present but is not a string.
                String siteUrl = Objects.requireNonNull(intent.getStringExtra("Site")).trim();
                if (isWebUrl(siteUrl)) {
                    webView.loadUrl(siteUrl);
                } else {
                    webView.loadUrl(getString(R.string.information_link));
                }
            } else {
                String site = getString(R.string.information_link);
                webView.loadUrl(site);
            }
        } else {
            String site = getString(R.string.information_link);
            webView.loadUrl(site);
        }


        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);

        // Overview mode with a wide viewport zooms out so that pages laid out for wide screens fit
        // the display.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes with the slide transition, and super is still called afterwards
        // for every item.
        if (id == android.R.id.home) {
            finishWithTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    private void finishWithTransition() {
        finish();
        // Called right after finish so the closing uses the slide_in_left and slide_out_right
        // animations instead of the default.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private static boolean isWebUrl(String url) {
        // Uri.parse gives a null scheme for text without one, and equalsIgnoreCase(null) returns
        // false, so such input also falls back.
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }
    /*   ####################### STANDARD FUNCTION END #############################  */
}
