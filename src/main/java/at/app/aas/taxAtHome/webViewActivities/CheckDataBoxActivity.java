/*
 * Hosts the tax portal in a WebView with JavaScript and DOM storage enabled, and keeps followed
 * links inside the view. When a login page starts loading, an indefinite snackbar asks the user to
 * wait for the bank card step. Pressing back first walks the page history through onKeyDown. After
 * that, handleBackNavigation closes the screen only from the start page, the logout page or the
 * mobile signature page, and shows a hint anywhere else.
 */
package at.app.aas.taxAtHome.webViewActivities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import at.app.aas.taxAtHome.R;

import app.db.LocaleHelper;

import com.google.android.material.snackbar.Snackbar;

public class CheckDataBoxActivity extends AppCompatActivity {

    WebView webView;
    Snackbar snackbar;

    /*   ####################### STANDARD FUNCTION BEGIN #############################  */

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back presses that onKeyDown did not consume for page history end up here.
        handleBackNavigation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the key here keeps it from reaching onBackPressed, so the user steps back page
        // by page before the exit rules apply.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        Toolbar toolbar = findViewById(R.id.main_toolbar_final);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //Set toolbar title
            actionBar.setTitle(getString(R.string.action_data_box_title));

            //Set button back on toolbar
            actionBar.setDisplayHomeAsUpEnabled(true);
        }




        webView = findViewById(R.id.webview);
        String site = "https://finanzonline.bmf.gv.at/fon/";
        webView.loadUrl(site);

        // The snackbar is built once but shown only from onPageStarted. LENGTH_INDEFINITE keeps it
        // visible until the user taps OK, and the snackbar dismisses itself on that action.
        snackbar = Snackbar.make(webView, getString(R.string.alert_wait_for_banner), Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", CheckDataBoxActivity::onSnackbarAction);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Both login entry addresses switch the snackbar text to the bank card hint. Other
                // pages leave an already visible snackbar as it is.
                if (url.startsWith("https://finanzonline.bmf.gv.at/fon/login.do") || url.startsWith("https://finanzonline.bmf.gv.at/fon/bklogin.do")) {
                    snackbar.setText(R.string.alert_wait_for_bankcard);
                    snackbar.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i("Website++", url);
                // Loading the URL in this view and returning true keeps navigation inside the
                // WebView instead of handing it to a browser.
                view.loadUrl(url);
                return true;
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow and the menu's back item share the same exit rules. Every other
        // item is also reported as handled.
        if (id == android.R.id.home || id == R.id.action_back) {
            handleBackNavigation();
            return true;
        }

        else return true;
    }

    private void handleBackNavigation() {
        // The start page needs an exact match, while logout and the signature page are substring
        // checks, so addresses carrying query strings still count.
        if (webView.getUrl().equals("https://finanzonline.bmf.gv.at/fon/") ||
                webView.getUrl().contains("https://finanzonline.bmf.gv.at/fon/logout.do") ||
                webView.getUrl().contains("https://www.handy-signatur.at/mobile/https-security-layer-request/")) {
            finish();
        }

        else {
            // Any other page keeps the screen open and shows a toast telling the user how to
            // leave.
            Log.d("WEB-VIEW", webView.getUrl());
            Toast.makeText(this, getString(R.string.action_data_box_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    /**
     * An empty handler is enough, because giving the snackbar an action lets the user dismiss it.
     */
    private static void onSnackbarAction(View view) {
    }

    /*   ####################### STANDARD FUNCTION END #############################  */

}
