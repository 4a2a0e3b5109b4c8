/*
 * Robolectric tests for the FinanzOnline web-view screens, run without network access. A helper
 * saves a TaxRecord and starts Upload2FonActivity with it. A second helper fakes page changes by
 * loading a URL and calling the web view client's onPageStarted, so each screen reacts as it would
 * to a real page. The tests then click the guide button, press back or the home item, and read the
 * hint, the toasts, the result code, the stored record state and the invite-credit preference.
 * Preferences and database rows are written before the activity starts, so the activity sees them
 * when it is created.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.tax.TaxRecord;
import at.app.aas.taxAtHome.webViewActivities.CheckDataBoxActivity;
import at.app.aas.taxAtHome.webViewActivities.InformationActivity;
import at.app.aas.taxAtHome.webViewActivities.Upload2FonActivity;
import db.TaxDatabase;

/** Issue 8: guided FinanzOnline submission, databox check, article pages. */
@RunWith(RobolectricTestRunner.class)
public class FinanzOnlineScreensTest {

    /**
     * Base URL the screens must load first; the tests build page URLs by appending names such as
     * login.do, logout.do or databox.do to it.
     */
    private static final String FON = "https://finanzonline.bmf.gv.at/fon/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the activities read, so a value put here before an
     * activity starts is visible to it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** The record as SummaryActivity sends it (request 15, extra "SteuerAPI"), with KZ codes and amounts. */
    private Upload2FonActivity startUpload(int year) {
        TaxRecord record = new TaxRecord(context, year, 1);
        // Numbers and amounts are parallel arrays: 719 pairs with 120.5, 451 with 50 and 999 with
        // 7.
        record.setNumbers(new String[]{"719", "451", "999"});
        record.setAmounts(new double[]{120.5, 50, 7});
        // The record is stored before the start so that a state change made by the activity can be
        // read back from the database.
        new TaxDatabase(context).saveTaxDeclaration(record);
        Intent intent = new Intent(context, Upload2FonActivity.class).putExtra("SteuerAPI", record);
        // setup() runs create, start and resume, so the web view has already received its start
        // URL when this returns.
        return Robolectric.buildActivity(Upload2FonActivity.class, intent).setup().get();
    }

    /** Navigates the web view the way FinanzOnline's pages do (the page itself is not reachable here). */
    private static void openPage(Activity activity, int webViewId, String url) {
        WebView webView = activity.findViewById(webViewId);
        webView.loadUrl(url);
        // loadUrl on the test WebView only records the URL, so calling onPageStarted by hand is
        // what tells the activity's client that a new page has opened.
        webView.getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void guidedSubmissionShowsTheRecordsValuesAndMarksItSubmitted() {
        // Starting from 10 credits makes the later value of 1 show that exactly 9 were charged.
        prefs.edit().putInt("invited_friends_count", 10).apply();
        Upload2FonActivity activity = startUpload(2021);
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(FON, shadowOf(webView).getLastLoadedUrl());

        // The guide only reacts to button clicks after the login page has been seen.
        openPage(activity, R.id.web_view, FON + "login.do");
        TextView hint = activity.findViewById(R.id.hint);
        List<String> hints = new ArrayList<>();
        hints.add(hint.getText().toString());
        // Sixty clicks are enough to step through every hint. Collecting each text lets the
        // assertions ignore the step at which a hint appears; if the guide grew beyond 60 steps,
        // later hints would be missing.
        for (int i = 0; i < 60; i++) {
            activity.findViewById(R.id.upload_on_button).performClick();
            hints.add(hint.getText().toString());
        }
        assertTrue(hints.contains("Steuererkl\u00e4rung f\u00fcr das Jahr 2021, Bearbeiten anklicken"));
        // The amount 120.5 is shown with a decimal comma and two decimals, giving 120,50.
        assertTrue(hints.contains("Bei Nummer 719 den Betrag 120,50 EUR eingeben"));
        // Son2020International holds "number:label": the amount is found by its number
        assertTrue(hints.contains("Unter Spenden den Betrag 50,00 EUR \u00fcberpr\u00fcfen"));
        assertEquals("Zusammenfassung", activity.getSupportActionBar().getTitle().toString());

        // leaving from the logged-in page: submitted, the year was not bought, so 9 invite credits are used
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TaxRecord returned = shadowOf(activity).getResultIntent().getParcelableExtra("SteuerAPI");
        // State 2 is expected both in the returned parcel and in the stored row, so the activity
        // must save the change and also return it.
        assertEquals(2, returned.getState());
        assertEquals(2, new TaxDatabase(context).loadTaxDeclaration(2021, context).getState());
        assertEquals(1, prefs.getInt("invited_friends_count", 0));
    }

    @Test
    public void boughtYearKeepsInviteCreditsAndStartPageCancels() {
        // A true flag under "steuererklaerung.<year>" marks that year as bought; the invite
        // credits should then stay at 3.
        prefs.edit().putBoolean("steuererklaerung.2020", true).putInt("invited_friends_count", 3).apply();
        Upload2FonActivity activity = startUpload(2020);
        activity.findViewById(R.id.upload_on_button).performClick(); // guide not active before the login
        // Before the login the hint keeps its start text.
        assertEquals(activity.getString(R.string.upload_hint_start),
                ((TextView) activity.findViewById(R.id.hint)).getText().toString());
        activity.onBackPressed();
        // Leaving from the start page cancels, and the stored state stays at the 1 it was saved
        // with.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, new TaxDatabase(context).loadTaxDeclaration(2020, context).getState());

        // startUpload saves the same year again before starting a fresh activity.
        activity = startUpload(2020);
        // The logout page counts as finished: it shows the disclaimer, and back then returns
        // RESULT_OK, yet no credits are charged because 2020 is bought.
        openPage(activity, R.id.web_view, FON + "logout.do");
        assertEquals(activity.getString(R.string.new_declaration_disclaimer),
                ((TextView) activity.findViewById(R.id.hint)).getText().toString());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, prefs.getInt("invited_friends_count", 0));
    }

    @Test
    public void uploadCannotBeLeftInTheMiddleOfTheForms() {
        Upload2FonActivity activity = startUpload(2021);
        // This is a form page in the middle of the declaration, where back must be blocked.
        openPage(activity, R.id.web_view, FON + "steuererklaerung.do");
        activity.onBackPressed();
        // Back is refused: the activity keeps running and only shows the exit_not_allowed toast.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_not_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void databoxLoadsFinanzOnlineAndLeavesOnlyFromStartPage() {
        // The databox screen uses the view id webview, not the web_view id of the upload screen.
        ActivityController<CheckDataBoxActivity> controller = Robolectric.buildActivity(CheckDataBoxActivity.class).setup();
        CheckDataBoxActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(FON, shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.action_data_box_title), activity.getSupportActionBar().getTitle());

        openPage(activity, R.id.webview, FON + "databox.do");
        // On the databox page back is refused with the action_data_box_message toast.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.action_data_box_message), ShadowToast.getTextOfLatestToast());

        openPage(activity, R.id.webview, FON + "logout.do");
        // After logout the home (up) item is allowed to finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoHubLinkOpensTheArticleInInformationActivity() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.info_blog_button).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
        String site = context.getString(R.string.taxathome_blog_link);
        // The article URL travels in the "Site" extra.
        assertEquals(site, started.getStringExtra("Site"));

        // The started intent is fed into a new InformationActivity, which checks that the
        // receiving side loads the same URL.
        InformationActivity page = Robolectric.buildActivity(InformationActivity.class, started).setup().get();
        assertEquals(site, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void informationActivityFallsBackToInformationLink() {
        // A javascript: URL given as "Site" is not loaded; the page falls back to
        // information_link.
        Intent intent = new Intent(context, InformationActivity.class).putExtra("Site", "javascript:alert(1)");
        InformationActivity page = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.information_link),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
