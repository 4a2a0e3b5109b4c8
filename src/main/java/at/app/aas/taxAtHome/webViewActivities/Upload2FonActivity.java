/*
 * Guides the user through filing a tax declaration on the FinanzOnline site, which is shown in a
 * WebView, with a row of German hint texts beside the page. onCreate reads the TaxRecord from the
 * launching intent, builds the whole hint list from it once, and loads the portal start page. The
 * WebViewClient starts the guide when a login URL begins loading, and the goOn/goBack buttons then
 * move stepIndex through the hints. Back and the toolbar home button both go through
 * exitWithResult, which uses the current URL to decide whether to return a cancelled result, store
 * the record as submitted, or refuse to leave.
 */
package at.app.aas.taxAtHome.webViewActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import at.app.aas.taxAtHome.R;
import app.db.LocaleHelper;
import db.TaxDatabase;
import app.tax.TaxRecord;

/**
 * Displays the FinanzOnline web page and guides the user step by step through the tax declaration.
 */

public class Upload2FonActivity extends AppCompatActivity {

    WebView webView;
    TaxRecord taxRecord;
    ActionBar actionBar;
    TaxDatabase steuerStore;
    /**
     * Position in hints of the hint on screen; goOn and goBack keep it between 0 and hints.size(),
     * where the upper value means past the last hint.
     */
    int stepIndex;
    /**
     * Ordered guide texts built once by buildHints; showHint matches some entries by exact text to
     * change the toolbar title.
     */
    ArrayList<String> hints;
    TextView hintView;
    /**
     * Last URL seen in onPageStarted, so repeated start events for the same URL do not reset the
     * guide.
     */
    String currentUrl;
    /**
     * Stays false until a login page starts loading, so the arrow buttons do nothing before that;
     * nothing here sets it back to false.
     */
    boolean guideActive = false;


    /**
     * Builds the hints in the order the portal pages are visited, adding only the steps that apply
     * to taxRecord's flags, counts, year and amounts.
     */
    private void buildHints() {
        hints = new ArrayList<>();
        hints.add("Mit jedem Klick auf die Pfeile wirst du weiter durch die Erkl\u00e4rung gef\u00fchrt. Weiter mit >.");

        hints.add(String.format("Steuererkl\u00e4rung f\u00fcr das Jahr %s, Bearbeiten anklicken", taxRecord.getYear()));
        hints.add("Bitte alle Karten durchgehen, wir helfen dir in jedem Men\u00fc weiter!");

        //Persoenliche Daten
        hints.add("Du befindest dich auf der Seite: Pers\u00f6nlichen Daten.");
        hints.add("\u00dcberpr\u00fcfe deine pers\u00f6nlichen Daten.");
        hints.add("Speichern und weiter mit Allgemeine Daten.");

        //Dashboard Allgemeine Daten:
        hints.add("Du befindest dich auf der Seite: Allgemeine Daten.");
        hints.add("Anzahl der Arbeitgeberinnen, Arbeitgeber und Pensionsstellen angeben.");

        // The same flags and counts decide which credit hints appear, so one record can add
        // several of these blocks in a row.
        if (taxRecord.getFamilyBonusCount() > 0) {
            hints.add("Familienbonus Plus \u00fcberpr\u00fcfen und anhaken.");
            hints.add("Das ist wichtig wenn du von der Arbeitgeber den Familienbonus bekommen hast.");
        }

        if (taxRecord.isSoleEarner()) {
            hints.add("Alleinverdienerabsetzbetrag \u00fcberpr\u00fcfen und anhaken.");
            hints.add("Anzahl der Kinder eingeben");
        }

        if (taxRecord.isSingleParent()) {
            hints.add("Alleinerzieherabsetzbetrag \u00fcberpr\u00fcfen und anhaken.");
            hints.add("Anzahl der Kinder eingeben");
        }

        if (taxRecord.isLowEarner()) {
            hints.add("Meine PartnerIn verdient weniger als 6.000 EUR anhaken.");
        }

        if (taxRecord.isPensionShare()) {
            hints.add("Erh\u00f6hter Pensionistenabsetzbetrag \u00fcberpr\u00fcfen und anhaken.");
        }

        if (taxRecord.getChildCount() > 2) {
            hints.add("Mehrkindzuschlag \u00fcberpr\u00fcfen und anhaken.");
        }

        hints.add("Speichern und weiter mit Werbungskosten.");
        //Dashboard Werbungskosten:
        hints.add("Du befindest dich auf der Seite: Werbungskosten.");

        // Commuter amounts use Locale.US with a decimal point, e.g. 123.5 gives "123.50", unlike
        // the German comma used by buildAmountHints.
        if (taxRecord.isCommuter()) {
            // pendler
            hints.add("Pendlerpauschale Nummer 718 " + String.format(Locale.US, "%.2f", taxRecord.getCommuterAllowance()));
            hints.add("Pendlereuro Nummer 916 " + String.format(Locale.US, "%.2f", taxRecord.getCommuterEuro()));
        }

        hints.add("Gib deinen Beruf an.");

        // Years after 2020 use the 2021-and-2022 deduction list; 2020 and earlier use the older
        // list.
        if (taxRecord.getYear()>2020) {
            hints.addAll(buildAmountHints(taxRecord, R.array.AbsetzbareKosten2021and2022, "Keine Eintr\u00e4ge. Speichern und weiter zu Au\u00dfergew\u00f6hnliche Belastungen.", "Keine weiteren Eintr\u00e4ge. Speichern und weiter zu Au\u00dfergew\u00f6hnliche Belastungen."));
        }
        else {
            hints.addAll(buildAmountHints(taxRecord, R.array.AbsetzbareKosten, "Keine Eintr\u00e4ge. Speichern und weiter zu Au\u00dfergew\u00f6hnliche Belastungen.", "Keine weiteren Eintr\u00e4ge. Speichern und weiter zu Au\u00dfergew\u00f6hnliche Belastungen."));
        }

        hints.add("Du befindest dich auf der Seite: Au\u00dfergew\u00f6hnliche Belastungen.");

        // genHints is built first only to see whether it holds any amount hints: with both
        // messages given it always ends in one closing line, so a size above 1 means at least one
        // entry had a positive amount.
        ArrayList<String> genHints = buildAmountHints(taxRecord, R.array.Agb, "Keine Eintr\u00e4ge. Details \u00fcberpr\u00fcfen dann speichern und weiter zu Sonderausgaben.", "Keine weiteren Eintr\u00e4ge. Details \u00fcberpr\u00fcfen dann speichern und weiter zu Sonderausgaben.");
        // With general amounts, the disability hints come first, then the disability page heading,
        // then the general hints; without them only the disability hints are added, and their
        // closing line tells the user to skip that page.
        if (genHints.size() > 1) {
            //behinderung
            hints.addAll(buildAmountHints(taxRecord, R.array.AgbBehinderung, "Keine Eintr\u00e4ge. Speichern und weiter zu Au\u00dfergew. Belastungen bei Behinderung.", "Keine weiteren Eintr\u00e4ge. Speichern und weiter zu Au\u00dfergew. Belastungen bei Behinderung."));
            hints.add("Du befindest dich auf der Seite: Au\u00dfergew. Belastungen bei Behinderung.");
            hints.addAll(genHints);
        } else {
            hints.addAll(buildAmountHints(taxRecord, R.array.AgbBehinderung, "Keine Eintr\u00e4ge. Speichern (gegebenenfalls au\u00dfergew. Belastungen bei Behinderung \u00fcberspringen) und weiter zu Sonderausgaben.", "Keine weiteren Eintr\u00e4ge. Speichern (gegebenenfalls au\u00dfergew. Belastungen bei Behinderung \u00fcberspringen) und weiter zu Sonderausgaben."));

        }

        //Dashboard Sonderausgaben:
        hints.add("Du befindest dich auf der Seite: Sonderausgaben.");
        if (taxRecord.getChildCount() > 0) {

            // Years from 2017 use two lists: the local one adds no closing line because its
            // messages are null, and the split list adds the single closing line. 2016, 2015 and
            // 2014 use one list each, and any year before 2014 adds no Sonderausgaben entries.
            if (taxRecord.getYear() >= 2017) {
                hints.addAll(buildAmountHints(taxRecord, R.array.Son2020Local, null, null));
                hints.addAll(buildSplitHints(taxRecord, R.array.Son2020International, "Keine Eintr\u00e4ge. Speichern und weiter zu Kinder.", "Keine weiteren Eintr\u00e4ge. Speichern und weiter zu Kinder."));
            } else if (taxRecord.getYear() == 2016) {
                hints.addAll(buildAmountHints(taxRecord, R.array.Son2015, "Keine Eintr\u00e4ge. Speichern und weiter zu Kinder.", "Keine weiteren Eintr\u00e4ge. Speichern und weiter zu Kinder."));
            } else if (taxRecord.getYear() == 2015 || taxRecord.getYear() == 2014) {
                hints.addAll(buildAmountHints(taxRecord, R.array.Son2015Local, "Keine Eintr\u00e4ge. Speichern und weiter zu Kinder.", "Keine weiteren Eintr\u00e4ge. Speichern und weiter zu Kinder."));
            }
            //Dashboard Kinder:
            hints.add("Du befindest dich auf der Seite: Kinder.");
            hints.add("Gib hier f\u00fcr jedes deiner Kinder die Daten an.");
            if (taxRecord.getFamilyBonusCount() > 0) {
                hints.add("Familienbonus Plus angeben.");
                hints.add("Das musst du auch machen, wenn du den Familienbonus von der ArbeitgeberIn bekommst.");
            }
            if (taxRecord.hasMaintenanceDeduction())
                hints.add("Unterhaltsabsetzbetrag angeben.");
            hints.add("Speichern (International \u00fcberspringen) und weiter zur Zusammenfassung.");

        } else {
            //no children
            if (taxRecord.getYear() >= 2017) {
                hints.addAll(buildAmountHints(taxRecord, R.array.Son2020Local, null, null));
                hints.addAll(buildSplitHints(taxRecord, R.array.Son2020International, "Keine Eintr\u00e4ge. Speichern (Kinder und International \u00fcberspringen) und weiter zur Zusammenfassung.", "Keine weiteren Eintr\u00e4ge. Speichern (Kinder und International \u00fcberspringen) und weiter zur Zusammenfassung."));
            } else if (taxRecord.getYear() == 2016) {
                hints.addAll(buildAmountHints(taxRecord, R.array.Son2015, "Keine Eintr\u00e4ge. Speichern (Kinder und International \u00fcberspringen) und weiter zur Zusammenfassung.", "Keine weiteren Eintr\u00e4ge. Speichern (Kinder und International \u00fcberspringen) und weiter zur Zusammenfassung."));
            } else if (taxRecord.getYear() == 2015 || taxRecord.getYear() == 2014) {
                hints.addAll(buildAmountHints(taxRecord, R.array.Son2015Local, "Keine Eintr\u00e4ge. Speichern (Kinder und International \u00fcberspringen) und weiter zur Zusammenfassung.", "Keine weiteren Eintr\u00e4ge. Speichern (Kinder und International \u00fcberspringen) und weiter zur Zusammenfassung."));
            }
        }

        //Dashboard Zusammenfassung:
        hints.add("Du befindest dich auf der Seite: Zusammenfassung.");
        hints.add("Mit Klick auf Vorberechnung wird deine voraussichtliche Erstattung berechnet.");
        hints.add("\u00dcberpr\u00fcfe nochmals die Daten deiner Steuererkl\u00e4rung.");
        hints.add("Falls die Daten korrekt sind, kannst die Erkl\u00e4rung senden.");
        hints.add("Fertig, du hast deine Steuererkl\u00e4rung erledigt. Bitte Abmelden.");
        hints.add("Fertig, du hast deine Steuererkl\u00e4rung erledigt. Bitte Abmelden.");

    }

    /**
     * Decides what leaving means from the URL in the WebView. Returns a cancelled result on the
     * start page or a signature request, marks the record as submitted on the logout or login
     * pages, and otherwise stays open and shows a toast.
     */
    private void exitWithResult() {

        if (webView.getUrl().equals("https://finanzonline.bmf.gv.at/fon/")
                || webView.getUrl().contains("https://www.handy-signatur.at/mobile/https-security-layer-request/")) {
            // On cancel the record goes back unchanged under the same extra key it arrived with.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SteuerAPI", taxRecord);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } else {
            if (webView.getUrl().contains("https://finanzonline.bmf.gv.at/fon/logout.do") ||
                    webView.getUrl().contains("https://finanzonline.bmf.gv.at/fon/login.do")) {
                // Reads a per-year flag whose key holds the year, e.g. steuererklaerung.2021 for
                // year 2021; if it is unset (default false), the stored invited_friends_count is
                // lowered by nine.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String firstSubmissionKey = String.format("steuererklaerung.%d", taxRecord.getYear());
                boolean firstSubmission = preferences.getBoolean(firstSubmissionKey, false);
                if (!firstSubmission) {
                    int invitedFriendsNum = preferences.getInt("invited_friends_count", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("invited_friends_count", invitedFriendsNum - 9);
                    editor.apply();
                }
                // The state and submitted flag are written to the database before the record is
                // put into the OK result, so the stored row and the returned copy agree.
                taxRecord.setState(2);
                taxRecord.setSubmitted(true);
                steuerStore.updateTaxDeclarationStatus(taxRecord);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("SteuerAPI", taxRecord);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                // Any other page is only logged, and the activity stays open.
                Log.d("WEB-VIEW", webView.getUrl());
                Toast.makeText(this, getString(R.string.exit_not_allowed), Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Looks up each number in the resource array in the record's numbers and reads the amount at
     * the same index, so getNumbers() and getAmounts() must line up. Only the first match counts,
     * and only amounts above zero give a hint, formatted with a German decimal comma, e.g. 12.5
     * gives "12,50".
     */
    private ArrayList<String> buildAmountHints(TaxRecord record, int res, String emptyMessage, String fullMessage) {
        String[] absetzbar = getResources().getStringArray(res);

        ArrayList<String> hints = new ArrayList<>();

        for (String nummer : absetzbar) {
            int idx = Arrays.asList(record.getNumbers()).indexOf(nummer);
            if (idx > -1)
                if (record.getAmounts()[idx] > 0)
                    hints.add("Bei Nummer " + nummer + " den Betrag " + String.format(Locale.GERMAN, "%.2f", record.getAmounts()[idx]) + " EUR eingeben");
        }
        // The closing line is added only when both messages are given; passing nulls lets the
        // caller append the closing line from another list.
        if (emptyMessage != null && fullMessage != null) {
            if (hints.isEmpty()) {
                hints.add(emptyMessage);
            } else {
                hints.add(fullMessage);
            }
        }
        return hints;
    }

    /**
     * Works like buildAmountHints, but each resource entry holds a number and a display label
     * separated by a colon. An entry "x:y" looks up "x" and names "y" in the hint, so every entry
     * needs a colon or splits[1] fails.
     */
    private ArrayList<String> buildSplitHints(TaxRecord record, int res, String emptyMessage, String fullMessage) {
        String[] absetzbar = getResources().getStringArray(res);

        ArrayList<String> hints = new ArrayList<>();

        for (String nummerText : absetzbar) {
            String[] splits = nummerText.split(":");
            int idx = Arrays.asList(record.getNumbers()).indexOf(splits[0]);
            if (idx > -1)
                if (record.getAmounts()[idx] > 0)
                    hints.add("Unter " + splits[1] + " den Betrag " + String.format(Locale.GERMAN, "%.2f", record.getAmounts()[idx]) + " EUR \u00fcberpr\u00fcfen");
        }
        // The same closing-line rule as buildAmountHints: no message is added unless both texts
        // are non-null.
        if (emptyMessage != null && fullMessage != null) {
            if (hints.isEmpty()) {
                hints.add(emptyMessage);
            } else {
                hints.add(fullMessage);
            }
        }
        return hints;
    }

    /**
     * Shows a hint and, when it is one of the page-heading texts, sets the toolbar title to that
     * page. The match is by exact string, so a heading changed in buildHints must be changed here
     * as well.
     */
    private void showHint(String hint) {
        if (hint != null) {
            hintView.setText(hint);
            if (hint.equals("Du befindest dich auf der Seite: Pers\u00f6nlichen Daten.") && (actionBar!=null)) {
                actionBar.setTitle("Pers\u00f6nlichen Daten");
            }
            if (hint.equals("Du befindest dich auf der Seite: Allgemeine Daten.") && (actionBar!=null)) {
                actionBar.setTitle("Allgemeine Daten");
            }
            if (hint.equals("Du befindest dich auf der Seite: Werbungskosten.") && (actionBar!=null)) {
                actionBar.setTitle("Werbungskosten");
            }
            if (hint.equals("Du befindest dich auf der Seite: Au\u00dfergew\u00f6hnliche Belastungen.") && (actionBar!=null)) {
                actionBar.setTitle("Au\u00dfergew\u00f6hnliche Belastungen");
            }
            if (hint.equals("Du befindest dich auf der Seite: Au\u00dfergew. Belastungen bei Behinderung.") && (actionBar!=null)) {
                // The disability page gets a shortened title rather than the text from its hint.
                actionBar.setTitle("AgB bei Behinderung");
            }
            if (hint.equals("Du befindest dich auf der Seite: Sonderausgaben.") && (actionBar!=null)) {
                actionBar.setTitle("Sonderausgaben");
            }
            if (hint.equals("Du befindest dich auf der Seite: Kinder.") && (actionBar!=null)) {
                actionBar.setTitle("Kinder");
            }
            if (hint.equals("Du befindest dich auf der Seite: Zusammenfassung.") && (actionBar!=null)) {
                actionBar.setTitle("Zusammenfassung");
            }

        }
    }

    /**
     * Lets LocaleHelper wrap the base context before the activity is built, so resources load
     * through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Steps back one hint but never below index 0. When the index has reached hints.size(), the
     * first press takes it to the last hint.
     */
    public void goBack(View view) {
        if (guideActive) {
            // At index 0 the first hint is shown again, so pressing back at the start stays in
            // place.
            if (stepIndex > 0) {
                stepIndex--;
            }
            if (stepIndex >= 0)
                showHint(hints.get(stepIndex));
        }
    }

    /**
     * Lets stepIndex go one past the last hint. At that point nothing new is shown and the last
     * hint stays on screen, and a further press changes nothing.
     */
    public void goOn(View view) {
        if (guideActive) {
            if (stepIndex<hints.size()) {
                stepIndex++;
            }
            if (hints.size()>stepIndex){
                showHint(hints.get(stepIndex));
            }
        }
    }

    /**
     * Back does not close the activity directly; exitWithResult decides whether it may.
     */
    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_to_fon);

        Intent intent = getIntent();
        Bundle extras;
        // The record arrives as a Parcelable under the key "SteuerAPI", the same key used for the
        // returned result.
        if (getIntent().hasExtra("SteuerAPI")) {
            extras = intent.getExtras();
            Objects.requireNonNull(extras);
            taxRecord = extras.getParcelable("SteuerAPI");
        } else {
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format("Erkl\u00e4rung %s", taxRecord.getYear()));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The database helper is kept for exitWithResult, which stores the submitted state.
        steuerStore = new TaxDatabase(this);

        // Hints are built before any page loads, because onPageStarted reads hints.get(0) as soon
        // as a login URL appears.
        buildHints();

        webView = findViewById(R.id.web_view);
        webView.loadUrl("https://finanzonline.bmf.gv.at/fon/");

        hintView = findViewById(R.id.hint);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the portal pages shown in this view; zoom is
        // turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("Website++Started", url);

                // A new URL is handled only once, so several start events for the same page do not
                // restart the guide.
                if (!url.equals(currentUrl)) {
                    currentUrl = url;

                    // A login or bklogin URL restarts the guide at the first hint, even if the
                    // user was partway through it.
                    if ((url.startsWith("https://finanzonline.bmf.gv.at/fon/login.do")) || (url.startsWith("https://finanzonline.bmf.gv.at/fon/bklogin.do"))) {
                        guideActive = true;
                        stepIndex = 0;
                        hintView.setText(hints.get(0));
                    } else if (url.contains("https://finanzonline.bmf.gv.at/fon/logout.do")) {
                        hintView.setText(R.string.new_declaration_disclaimer);
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            // Loads every link in this same WebView, so the user stays inside the activity and
            // exitWithResult can keep reading the current URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Load url in current WebView
                Log.i("Website++", url);
                view.loadUrl(url);
                return false;
            }

        });

    }

    /**
     * The home arrow uses the same exit rules as Back. Every item reports as handled by returning
     * true, even when it is not the home arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitWithResult();
        }

        return true;
    }

}
