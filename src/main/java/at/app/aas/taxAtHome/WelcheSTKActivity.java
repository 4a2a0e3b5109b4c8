/*
 * Runs a step-by-step onboarding questionnaire. Each answer button highlights its choice, logs a
 * click event, may store a tax type or a country preference, and reveals the next layout section
 * while hiding the sections listed after it in R.array.view_ids. It then scrolls down after a
 * short delay. The country choice is kept under "locale" in the default shared preferences and
 * applied to resources with language de. An occupation field suggests entries from R.array.joblist
 * and accepts only an exact match. The screen ends by returning result code 75 with an "extra"
 * int, which is either 0 or a year.
 */
package at.app.aas.taxAtHome;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.adapter.SuggestionAdapter;
import app.db.LocaleHelper;
import db.TaxDatabase;
import app.tax.JobItem;
import app.tax2.TaxReportTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WelcheSTKActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TaxDatabase repository;
    private TaxReportTracker tracker;
    ScrollView scrollView;
    /**
     * Ordered section layout ids from R.array.view_ids; their order decides which sections
     * showSection and jobDone hide when an earlier answer changes.
     */
    private TypedArray sectionIds;
    /**
     * Occupation loaded from the repository in onCreate and replaced in jobDone; onJobFocusChanged
     * opens the suggestions only while it is empty.
     */
    private String job;
    /**
     * JobItem list built by parseJobs, shared by the suggestion adapter and the exact-match check
     * in jobDone.
     */
    private List jobs;
    private MultiAutoCompleteTextView jobInput;

    /**
     * Shows the given section and hides every listed section after it, so changing an earlier
     * answer collapses the later steps. The loop starts at the index indexOfSection returns. If
     * the id is not in the array, that index equals the array length and nothing is hidden. Ids
     * with no view in this layout give null and are skipped.
     */
    private void showSection(int nextSectionId) {
        findViewById(nextSectionId).setVisibility(View.VISIBLE);
        for (int i = indexOfSection(sectionIds, nextSectionId); i < sectionIds.length(); i++) {
            int hiddenSectionId = sectionIds.getResourceId(i, 0);
            RelativeLayout hiddenSection = findViewById(hiddenSectionId);
            if (hiddenSection != null) hiddenSection.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the position just past the first match, because idx is incremented before it is
     * returned. For example, an id at position 2 gives 3, so callers start hiding at position 3.
     * No match returns length(), which makes the callers' loops run zero times.
     */
    private int indexOfSection(TypedArray typedArray, int resourceId) {
        for (int i = 0, idx = 0; i < typedArray.length(); i++) {
            if (resourceId == typedArray.getResourceId(idx++, 0)) return idx;
        }
        return typedArray.length();
    }

    /**
     * Compares case-sensitively and exactly against each JobItem name. Job names were trimmed in
     * parseJobs but the typed text is not, so input with extra spaces or only a partial match is
     * rejected.
     */
    private boolean containsJob(List list, String value) {
        for (JobItem s : (List<JobItem>) list) {
            if (value.equals(s.getName())) return true;
        }
        return false;
    }

    /**
     * Returns result code 75 with extra 0; back, the home arrow and the ANVStepBy branches leave
     * this way without a year.
     */
    private void finishWithResult() {
        Intent mIntent = new Intent();
        mIntent.putExtra("extra", 0);
        setResult(75, mIntent);
        finish();
    }

    /**
     * First locale of the current configuration; onCreate uses its country to pick the initial DE
     * or AT preference.
     */
    private Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Scrolls to the end of the ScrollView. Each answer handler posts one of these with a delay so
     * the section it just made visible is laid out before the scroll is measured.
     */
    private void scrollToBottom1() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom2() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom3() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom4() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom5() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom6() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom7() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom8() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom9() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom10() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom11() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Opens the suggestion dropdown when the field gains focus and no occupation has been stored
     * yet.
     */
    private void onJobFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && job.isEmpty()) jobInput.showDropDown();
    }

    private void scrollToBottom12() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom13() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToBottom14() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Each trimmed title becomes a JobItem with the same text twice and its array position as the
     * third argument; a null array gives an empty list.
     */
    private List parseJobs(String[] rawJobs) {
        List result = new ArrayList();
        if (rawJobs != null) {
            for (int i = 0; i < rawJobs.length; i++) {
                String s = rawJobs[i].trim();
                result.add(new JobItem(s, s, i));
            }
        }
        return result;
    }

    /**
     * Marks a button as chosen with the button_on background and BOn text colour, while
     * deselectButton restores button_off and colorPrimary. Handlers pair the two so that only one
     * answer per question looks active.
     */
    private void selectButton(int buttonId) {
        Button btn = findViewById(buttonId);
        btn.setBackground(getDrawable(R.drawable.button_on));
        btn.setTextColor(ContextCompat.getColor(this, R.color.BOn));
    }

    private void deselectButton(int buttonId) {
        Button btn = findViewById(buttonId);
        btn.setBackground(getDrawable(R.drawable.button_off));
        btn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * Sets the JVM default locale and the configuration to language de with the given country.
     * createConfigurationContext returns a separate context; the activity's own resources are
     * changed by updateResourcesLocale, which setLocale calls next.
     */
    private void applyLocale(String country) {
        Locale newLocale = new Locale("de", country);
        Locale.setDefault(newLocale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(newLocale);
        config.setLayoutDirection(newLocale);
        createConfigurationContext(config);
    }

    /**
     * Writes the locale straight into the activity's Resources configuration so later string
     * lookups here use it; for example, country AT gives de_AT.
     */
    private void updateResourcesLocale(String country) {
        Locale newLocale = new Locale("de", country);
        Locale.setDefault(newLocale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = newLocale;
        configuration.setLayoutDirection(newLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Puts the year into the event name, for example click_year_stk_start_2020, and returns result
     * code 75 with that year as the extra.
     */
    void finishWithYear(int year) {
        tracker.logEvent("click_year_stk_start_" + year, "Onboarding");
        Intent mIntent = new Intent();
        mIntent.putExtra("extra", year);
        setResult(75, mIntent);
        finish();
    }

    public void angestellt(View w) {
        selectButton(R.id.angestellt_button);
        deselectButton(R.id.selbststaendig_button);
        tracker.logEvent("click_Angestellt", "Onboarding");
        showSection(R.id.werb_nebenjob_view);
        scrollView.postDelayed(this::scrollToBottom1, 250);
    }

    /**
     * Stores AT under locale before applying it, so keinNebenjob and showTutorialStep, which read
     * the preference, see the new country. It then opens the keine_lohnsteuerkarte_view step.
     */
    public void at_stk(View w) {
        String locale = "AT";
        prefsEditor.putString("locale", locale);
        prefsEditor.apply();
        setLocale(locale);
        selectButton(R.id.at_button);
        deselectButton(R.id.de_button);
        tracker.logEvent("click_AT", "Onboarding");
        showSection(R.id.keine_lohnsteuerkarte_view);
        scrollView.postDelayed(this::scrollToBottom2, 250);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //calling our helper method to get the locale and set it to the base context
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Same steps as at_stk for DE, except that the next step is mehr_als_730_view.
     */
    public void de_stk(View w) {
        String locale = "DE";
        prefsEditor.putString("locale", locale);
        prefsEditor.apply();
        setLocale(locale);
        selectButton(R.id.de_button);
        deselectButton(R.id.at_button);
        tracker.logEvent("click_DE", "Onboarding");
        showSection(R.id.mehr_als_730_view);
        scrollView.postDelayed(this::scrollToBottom3, 250);
    }

    public void j2017(View w) {
        finishWithYear(2018);
    }

    public void j2018(View w) {
        finishWithYear(2019);
    }

    public void j2019(View w) {
        finishWithYear(2020);
    }

    public void j2020(View w) {
        finishWithYear(2021);
    }

    public void j2021(View w) {
        finishWithYear(2022);
    }

    /**
     * The yes and no answers both lead to zahl_jahr_selection; only the logged event and the
     * highlighted button differ.
     */
    public void ja_stk(View w) {
        selectButton(R.id.ja_stk_button);
        deselectButton(R.id.nein_stk_button);
        tracker.logEvent("click_JA_STK_Gemacht", "Onboarding");
        showSection(R.id.zahl_jahr_selection);
        scrollView.postDelayed(this::scrollToBottom4, 250);
    }

    /**
     * Accepts the typed occupation only if it equals a job list name. It then stores it, marks the
     * button, and shows welcome1 while hiding the sections after it, the same steps showSection
     * performs. Otherwise the field is cleared and a toast asks the user to pick a listed or
     * related job.
     */
    public void jobDone(View w) {
        tracker.logEvent("click_set_job", "Onboarding");
        EditText jobField = findViewById(R.id.enter_job);
        String jobTitle = jobField.getText().toString();
        if (containsJob(jobs, jobTitle)) {
            job = jobTitle;
            repository.setOccupation(jobTitle);
            selectButton(R.id.job_done_button);
            findViewById(R.id.welcome1).setVisibility(View.VISIBLE);
            for (int i = indexOfSection(sectionIds, R.id.welcome1); i < sectionIds.length(); i++) {
                int id = sectionIds.getResourceId(i, 0);
                RelativeLayout section = findViewById(id);
                if (section != null) section.setVisibility(View.GONE);
            }
            scrollView.postDelayed(this::scrollToBottom5, 250);
        } else {
            jobField.setText("");
            Toast.makeText(this, "Bitte wähle deinen Beruf aus oder einen verwandten Beruf.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the side-income details and opens nebenjob_land_view. The sevice_freejob_spinner
     * option is shown only when the stored country is DE, and a missing preference counts as AT.
     */
    public void keinNebenjob(View w) {
        selectButton(R.id.kein_nebenjob_button);
        deselectButton(R.id.ja_nebenjob_button);
        tracker.logEvent("click_kein_Nebenjob", "Onboarding");
        findViewById(R.id.nebenverdienst_view).setVisibility(View.GONE);
        showSection(R.id.nebenjob_land_view);
        if (prefs.getString("locale", "AT").equals("DE")) {
            findViewById(R.id.sevice_freejob_spinner).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sevice_freejob_spinner).setVisibility(View.GONE);
        }
        scrollView.postDelayed(this::scrollToBottom6, 100);
    }

    /**
     * Clears all seven benefit buttons and then selects the tapped view, so the group behaves as a
     * single choice. It hides steuer_leistung, moves on to steuer_durchsuchen and sets tax type 0.
     */
    public void keineLeistung(View w) {
        deselectButton(R.id.kv_ve_spinner);
        deselectButton(R.id.pensionst_spinner);
        deselectButton(R.id.arbeitsl_spinner);
        deselectButton(R.id.privatr_spinner);
        deselectButton(R.id.stipendien_spinner);
        deselectButton(R.id.rente_spinner);
        deselectButton(R.id.sevice_freejob_spinner);
        selectButton(w.getId());
        tracker.logEvent("click_keine_Leistungen", "Onboarding");
        findViewById(R.id.steuer_leistung).setVisibility(View.GONE);
        showSection(R.id.steuer_durchsuchen);
        scrollView.postDelayed(this::scrollToBottom7, 100);
        repository.setTaxType(0);
    }

    /**
     * Same reset as keineLeistung, but it opens steuer_leistung and sets tax type 1.
     */
    public void leistung(View w) {
        deselectButton(R.id.kv_ve_spinner);
        deselectButton(R.id.pensionst_spinner);
        deselectButton(R.id.arbeitsl_spinner);
        deselectButton(R.id.privatr_spinner);
        deselectButton(R.id.stipendien_spinner);
        deselectButton(R.id.rente_spinner);
        deselectButton(R.id.sevice_freejob_spinner);
        selectButton(w.getId());
        tracker.logEvent("click_weitere_Leistung", "Onboarding");
        showSection(R.id.steuer_leistung);
        scrollView.postDelayed(this::scrollToBottom8, 100);
        repository.setTaxType(1);
    }

    /**
     * The over-730 answer opens highvolume_freejob and sets tax type 2; wenigerAls730 hides that
     * section instead.
     */
    public void mehrAls730(View w) {
        selectButton(R.id.mehr_als_730_button);
        deselectButton(R.id.weniger_als_730_button);
        tracker.logEvent("click_mehr730", "Onboarding");
        showSection(R.id.highvolume_freejob);
        scrollView.postDelayed(this::scrollToBottom9, 100);
        repository.setTaxType(2);
    }

    /**
     * The side-job answer sets tax type 1; keinNebenjob leaves the tax type unchanged.
     */
    public void nebenjob(View w) {
        selectButton(R.id.ja_nebenjob_button);
        deselectButton(R.id.kein_nebenjob_button);
        tracker.logEvent("click_Nebenjob", "Onboarding");
        showSection(R.id.nebenverdienst_view);
        scrollView.postDelayed(this::scrollToBottom10, 100);
        repository.setTaxType(1);
    }

    public void nein_stk(View w) {
        selectButton(R.id.nein_stk_button);
        deselectButton(R.id.ja_stk_button);
        tracker.logEvent("click_NEIN_STK_Gemacht", "Onboarding");
        showSection(R.id.zahl_jahr_selection);
        scrollView.postDelayed(this::scrollToBottom11, 250);
    }

    /**
     * Back leaves through finishWithResult, so the caller gets code 75 with extra 0 instead of a
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welche_stk);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.WelcheSTK_Title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //get the country prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Country of the configuration, which has already passed through LocaleHelper.wrap in
        // attachBaseContext.
        String country = getLocale(this).getCountry();
        // The setLocal marker makes this default run only while the marker is absent. A DE device
        // country stores DE and any other country stores AT; later starts keep the stored or
        // user-chosen value.
        if (!prefs.contains("setLocal")) {
            if (country.equals("DE")) prefsEditor.putString("locale", country);
            else prefsEditor.putString("locale", "AT");
            prefsEditor.apply();
            prefsEditor.putString("setLocal", "isSet");
            prefsEditor.apply();
        }
        scrollView = findViewById(R.id.scroll_view);
        // Reset to false each time this screen is created.
        prefsEditor.putBoolean("welche_steuer", false);
        prefsEditor.apply();
        repository = new TaxDatabase(this);
        tracker = new TaxReportTracker(this);
        sectionIds = getResources().obtainTypedArray(R.array.view_ids);
        // occupation
        job = repository.getOccupation();
        String[] jobTitles = getResources().getStringArray(R.array.joblist);
        jobs = parseJobs(jobTitles);
        // Suggestions come from the parsed job list, shown with the platform one-line dropdown
        // row.
        SuggestionAdapter adapter = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, 0, jobs);
        jobInput = findViewById(R.id.enter_job);
        jobInput.setAdapter(adapter);
        // Tokens are space-separated words. For the text "Koch Lehrer" with the cursor at 7,
        // findTokenStart walks back to 5, just after the space, and findTokenEnd walks forward to
        // 11, the text length, so only "Lehrer" is completed. terminateToken appends no separator.
        jobInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;
                while (i > 0 && text.charAt(i - 1) != ' ') i--;
                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int len = text.length();
                int i = cursor;
                while (i < len) {
                    if (text.charAt(i) == ' ') return i;
                    i++;
                }
                return len;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text;
            }
        });
        // display drop down on focus while no job is set
        jobInput.setOnFocusChangeListener(this::onJobFocusChanged);
        // fill job
        jobInput.setText(job);
    }

    /**
     * The toolbar home arrow leaves the same way as back, with result 75 and extra 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The self-employed answer hides the employed branch werb_nebenjob_view, opens
     * WerbTaetigkeitNebenjob and sets tax type 2.
     */
    public void selbststaendig(View w) {
        selectButton(R.id.selbststaendig_button);
        deselectButton(R.id.angestellt_button);
        tracker.logEvent("click_Selbstständig", "Onboarding");
        findViewById(R.id.werb_nebenjob_view).setVisibility(View.GONE);
        showSection(R.id.WerbTaetigkeitNebenjob);
        scrollView.postDelayed(this::scrollToBottom12, 250);
        repository.setTaxType(2);
    }

    /**
     * When started for result by a class whose name contains ANVStepBy, the screen returns with
     * extra 0 and stores tax type 2. Otherwise it shows the welcome step.
     */
    public void steuerberaterSuchen(View w) {
        tracker.logEvent("click_onboarding_done_2", "Onboarding");
        if (getCallingActivity().getClassName().contains("ANVStepBy")) {
            finishWithResult();
            repository.setTaxType(2);
        } else showTutorialStep();
    }

    /**
     * Applies the language-de locale for the country both to a configuration context and to the
     * activity's resources; the preference itself is written by the callers.
     */
    public void setLocale(String country) {
        applyLocale(country);
        updateResourcesLocale(country);
    }

    /**
     * Opens the taxBilly app page through the market scheme and falls back to the store's web page
     * when no app handles that scheme.
     */
    public void taxbilly(View w) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=at.app.aas.taxBilly")));
        } catch (ActivityNotFoundException e1) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=at.app.aas.taxBilly")));
        }
    }

    /**
     * Same ANVStepBy branch as steuerberaterSuchen, but without changing the tax type.
     */
    public void tutorialStart(View w) {
        tracker.logEvent("click_onboarding_done_0", "Onboarding");
        if (getCallingActivity().getClassName().contains("ANVStepBy")) finishWithResult();
        else showTutorialStep();
    }

    /**
     * Hides the tutorial button when the stored country is DE, then shows welcome1 and hides the
     * sections after it.
     */
    void showTutorialStep() {
        if (prefs.getString("locale", "AT").equals("DE"))
            findViewById(R.id.go_to_tutorial_btn).setVisibility(View.GONE);
        showSection(R.id.welcome1);
        scrollView.postDelayed(this::scrollToBottom13, 100);
    }

    /**
     * The under-730 answer hides highvolume_freejob and opens loh_gehaltserhoeung_view without
     * changing the tax type.
     */
    public void wenigerAls730(View w) {
        selectButton(R.id.weniger_als_730_button);
        deselectButton(R.id.mehr_als_730_button);
        tracker.logEvent("click_unter730", "Onboarding");
        findViewById(R.id.highvolume_freejob).setVisibility(View.GONE);
        showSection(R.id.loh_gehaltserhoeung_view);
        scrollView.postDelayed(this::scrollToBottom14, 100);
    }
}
