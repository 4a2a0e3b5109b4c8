/*
 * Runs a step-by-step questionnaire for one year's tax declaration. It reveals and hides the step
 * panels listed in stepViewIds as the user taps answer buttons, and writes each answer into the
 * TaxRecord that arrives in the launching intent. Each step handler shows its target panel through
 * a 20 ms delayed post, then calls hideStepsAndScroll to collapse the later steps. The collapsing
 * runs first, so the delayed show always wins. Results go to TaxDatabase and to SummaryActivity,
 * which are kept in step through the request codes handled in onActivityResult. The updated record
 * is returned to the caller with result code 81 when the screen closes.
 */
package at.app.aas.taxAtHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.google.android.flexbox.FlexboxLayout;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.billingclient.api.PurchasesUpdatedListener;
import app.db.LocaleHelper;
import db.TaxDatabase;
import app.db.TaxReportBuilder;
import app.export.TaxFormBuilder;
import app.tax2.TaxCalculator;
import app.tax2.TaxReportTracker;
import app.tax.CryptoDeclaration;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;

/**
 * Also registered as a billing purchase listener; onCreate must find a "record" extra, because
 * every step handler reads and mutates that record.
 */
public class ANVStepByStepActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static final String TAG = ANVStepByStepActivity.class.getSimpleName();

    /**
     * Default shared preferences, assigned in onCreate before initForm. They hold the "locale"
     * value ("AT" or "DE") and per-year flags such as "bericht.<year>" and "steuerdata.<year>".
     */
    private SharedPreferences prefs;
    /**
     * Database helper shared by all handlers. It is created in onCreate before initForm, which
     * reads crypto data and saved declarations from it.
     */
    private TaxDatabase dataStore;
    private ExpenseEntry homeofficeReceipt; // replaced when the allowance is created again
    /**
     * Forwards newly created receipts, together with the stored occupation, after
     * DetailsItemActivity returns with result code 14.
     */
    private TaxReportTracker tracker;

    /**
     * Four parallel arrays loaded by year in onCreate. Titles, infos and keys share an index per
     * question, while each answers entry is a "key:text" line matched to a question by its key.
     */
    private String[] questionTitles;
    private String[] questionInfos;
    private String[] questionAnswers;
    private String[] questionKeys;

    /**
     * Declaration being edited. It comes from the intent, may be replaced by SummaryActivity's
     * result or TaxFormBuilder, and is returned to the caller on exit.
     */
    private TaxRecord record;

    /**
     * Tax year taken from the record. It selects the question arrays, the 2020 step layout,
     * preference keys and receipt dates.
     */
    private int year = 0;

    /**
     * Ordered step panels; handlers address them by index, so reordering changes every flow. With
     * 18 entries, length-1 is 17 (step_kap18), length-3 is 15 (step_kap14) and length-4 is 14
     * (step_krypto_mining).
     */
    private final int[] stepViewIds = {
			R.id.step_A, R.id.step_C, R.id.step_D, R.id.step_E, R.id.step_G,
			R.id.step_F, R.id.step_H, R.id.step_J, R.id.step_I, R.id.step_K, R.id.step_L, R.id.step_M, R.id.step_krypto,
			R.id.step_krypto_speculation, R.id.step_krypto_mining, R.id.step_kap14, R.id.step_kap15,
             R.id.step_kap18 };
    /**
     * Next view id given to a dynamically created answer or continue button, starting at 0.
     * selectButton later finds the tapped button again through this id.
     */
    int buttonIdCounter = 0;
    /**
     * Spinners and text fields below are bound in initForm, only when the record state is above 0;
     * the click handlers read them directly.
     */
    Spinner countSpinner;
    Spinner employerSpinner;

    /**
     * Gross and net amounts for the multiple-income step; both must be non-empty before click5A
     * stores them.
     */
    EditText grossField;
    EditText netField;

    /**
     * Home-office day count and the optional per-day amount the employer already paid, both read
     * by validateHomeofficeDays.
     */
    EditText daysField;
    EditText employerAmountField;

    /**
     * Crypto amount fields, looked up again by both loadSavedCryptoFields and saveCryptoEntries
     * before use.
     */
    EditText speculationField;
    EditText miningField;
    EditText kap14Field;
    EditText kap15Field;
    EditText kap16Field;
    EditText kap17Field;
    EditText kap18Field;

    /**
     * Main scroll container for all step panels, assigned in onCreate before any scroll helper can
     * run.
     */
    private ScrollView scrollView;

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as read and grantResults[1]
     * as write.
     */
    private static final String[] STORAGE_PERMISSIONS = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * From Android R onward this reports true without any check. Below that, a missing write grant
     * starts an asynchronous request with code 1 and returns false, so the caller's action is not
     * retried automatically.
     */
    private boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
		int writePermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
            return false;
        }
        return true;
    }

    /**
     * Scrolls by only half of the given distance, measured from the current scroll position.
     */
    private void scrollViewBy(int pixels) {
        scrollView.smoothScrollTo(0, scrollView.getScrollY() + pixels/2);
    }

    /**
     * Used as the 250 ms delayed scroll in onCreate; the delay gives the layout time to settle
     * before the jump.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Posted 250 ms later by hideStepsAndScroll, so the jump measures the layout after the hidden
     * panels are gone.
     */
    private void scrollToBottomDelayed() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void scrollToTop() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Posted after an info text is expanded, so the newly visible lines are brought into view.
     */
    private void scrollInfoToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Unlike hasStoragePermission, this has no SDK version check and returns nothing; onCreate
     * calls it once at startup.
     */
    private static void requestStoragePermission(Activity activity) {
		int writePermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
        }
    }


    /**
     * Wraps the base context through LocaleHelper before the activity uses it, so resources
     * resolve with that helper's locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Restores earlier answers by highlighting the matching yes/no buttons and refilling fields.
     * It needs the spinners and fields bound in initForm first.
     */
    private void fillFormFromRecord(TaxRecord record) {
        highlightButton((record.hasMultipleIncome()) ? R.id.spitzButtonJa : R.id.hauptButtonNein);
        if (record.hasMultipleIncome()) {
            grossField.setText(String.valueOf(record.getGrossIncome()));
            netField.setText(String.valueOf(record.getNetIncome()));
        }
        highlightButton((record.hasNewJob()) ? R.id.neueJobButtonJa : R.id.neueJobButtonNein);

        highlightButton((record.isCommuter()) ? R.id.einpendlerButtonJa : R.id.einpendlerButtonNein);
        highlightButton((record.hasMatchingTaxClass()) ? R.id.passendeSteuerklasseJa : R.id.passendeSteuerklasseNein);
        highlightButton((record.hasJobChange()) ? R.id.jobButtonJa : R.id.jobButtonNein);
        // The stored category is a 1-based number; for example "3" selects spinner position 2.
        // click8A writes it back from the first word of the spinner text.
        countSpinner.setSelection(Integer.parseInt(record.getCommuteCategory()) - 1);
        highlightButton((record.hasEmployerBenefits()) ? R.id.arbeitgeberButtonJa : R.id.arbeitgeberButtonNein);
    }


    /**
     * Binds the crypto fields and, only when the stored declaration for this year has crypto data,
     * fills them in and shows the finished marker.
     */
    private void loadSavedCryptoFields() {

        speculationField = findViewById(R.id.step_krypto_speculation_editText);
        miningField = findViewById(R.id.step_krypto_mining_editText);
        kap14Field = findViewById(R.id.step_krypto_kap14_editText);
        kap15Field = findViewById(R.id.step_krypto_kap15_editText);
        kap16Field = findViewById(R.id.step_krypto_kap16_editText);
        kap17Field = findViewById(R.id.step_krypto_kap17_editText);
        kap18Field = findViewById(R.id.step_krypto_kap18_editText);

        // getCrypto's result is dereferenced at once, so the database must return an object even
        // when nothing is stored for the year.
        CryptoDeclaration cryptoDeclaration = dataStore.getCrypto(year);
        if (cryptoDeclaration.getHasKrypto()) {
            speculationField.setText(cryptoDeclaration.getSpekulation());
            miningField.setText(cryptoDeclaration.getMining());
            kap14Field.setText(cryptoDeclaration.getAT862_DEkap14());
            kap15Field.setText(cryptoDeclaration.getAT981_DEkap15());
            kap16Field.setText(cryptoDeclaration.getAT891_DEkap16());
            kap17Field.setText(cryptoDeclaration.getAT982_DEkap17());
            kap18Field.setText(cryptoDeclaration.getAT895_DEkap18());

            RelativeLayout layoutFilled = findViewById(R.id.step_krypto_fertig_button_fertig_zzz);
            layoutFilled.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each showStep method only makes its view visible. Handlers post one of them with a 20 ms
     * delay so it runs after the synchronous hiding in hideStepsAndScroll.
     */
    private void showStepA(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepLowerU(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepLowerV(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepLowerW(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepLowerX(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepLowerY(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepLowerZ(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepB(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepC(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepD(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepE(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepF(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepG(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepH(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepI(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepJ(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepK(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepL(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepM(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepN(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepO(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepP(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepQ(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepR(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepS(View view) { view.setVisibility(View.VISIBLE); }

    private void showStepT(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepU(View view) { view.setVisibility(View.VISIBLE); }
    private void showStepV(View view) { view.setVisibility(View.VISIBLE); }


    /**
     * Marks a restored answer with the highlight drawable; selectButton and deselectButton use
     * other drawables for live taps.
     */
    private void highlightButton(int gewaehlterButtonId) {
        Button button = findViewById(gewaehlterButtonId);
        button.setBackground(
                getDrawable(R.drawable.selector_highlight));
        button.setTextColor(ContextCompat.getColor(this, R.color.p1));
    }

    /**
     * Formats with exactly two decimals in the default locale and appends the currency string. For
     * example, 1234.5 becomes "1.234,50 " plus the euro string under a German locale.
     */
    private String formatEuro(double betrag) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        return formatter.format(betrag)+" "+getString(R.string.euro);
    }

    /**
     * Recomputes the form from deductible receipts and fills the first result panel.
     * hideStepsAndScroll calls it when a step range ends at index 17.
     */
    private void showTaxResults() {
        List<ExpenseEntry> belege = new TaxDatabase(ANVStepByStepActivity.this)
                .getDeductibleReceipts(year);
        String xmlAbgabe = String.format("Arbeitnehmerveranlagung_%s.xml", record.getYear());

        // TaxFormBuilder returns the record that replaces the field, so flags and tax values read
        // below come from the rebuilt form.
        record = new TaxFormBuilder(this, belege, record, false, xmlAbgabe).getForm();

        // Each flag set on the record reveals its info panel. Panels are never hidden again here,
        // so a flag cleared later leaves its panel visible.
        if (record.hasExtraAllowance()) {
            RelativeLayout zusatzFreibetragLayout = findViewById(R.id.layout_kontaktaendern);
            zusatzFreibetragLayout.setVisibility(View.VISIBLE);
        }

        if (record.hasJobChange()) {
            RelativeLayout neueJobLayout = findViewById(R.id.layout_wistldneueJob);
            neueJobLayout.setVisibility(View.VISIBLE);
        }
        if (record.hasMatchingTaxClass()) {
            RelativeLayout pendlerLayout = findViewById(R.id.layout_wistldpendler);
            pendlerLayout.setVisibility(View.VISIBLE);
        }
        if (record.hasEmployerBenefits()) {
            RelativeLayout alleinerzieherLayout = findViewById(R.id.layout_alleinerzieher);
            alleinerzieherLayout.setVisibility(View.VISIBLE);
        }

        if (record.hasMultipleIncome()) {
            RelativeLayout zeitraumAndererSteuerklasseLayout = findViewById(R.id.layout_mehrund1);
            zeitraumAndererSteuerklasseLayout.setVisibility(View.VISIBLE);
        }
        if (record.hasNewJob()) {
            RelativeLayout krankenkasseLayout = findViewById(R.id.layout_krankenkasse);
            krankenkasseLayout.setVisibility(View.VISIBLE);
        }

        // Array slots are shown out of order: slot 2 goes to part 1, slot 0 to part 2 and slot 1
        // to part 3. Part 4 holds the savings the calculator derives from all values plus the
        // record.
        double[] taxValues = record.getTaxValues();

        TextView sealedDetails1 = findViewById(R.id.textView_sealed_details_part1);
        sealedDetails1.setText(formatEuro(taxValues[2]));
        TextView sealedDetails2 = findViewById(R.id.textView_sealed_details_part2);
        sealedDetails2.setText(formatEuro(taxValues[0]));
        TextView sealedDetails3 = findViewById(R.id.textView_sealed_details_part3);
        sealedDetails3.setText(formatEuro(taxValues[1]));
        TextView sealedDetails4 = findViewById(R.id.textView_sealed_details_part4);
        TaxCalculator calculator = new TaxCalculator();
        double taxSavings = calculator.calculateSavings(taxValues, record);
        sealedDetails4.setText(formatEuro(taxSavings));

        // A missing preference is treated as "AT"; only "DE" hides the extra action panel.
        String locale = prefs.getString("locale", "AT");
        assert locale != null;
        if (locale.equals("DE")) {
            RelativeLayout weitereInfoActionLayout = findViewById(R.id.layout_elba);
            weitereInfoActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same computation as showTaxResults, but it fills the second set of result views. It then
     * scrolls to the top after 250 ms, which initForm relies on to open a finished declaration at
     * its results.
     */
    private void showTaxResultsAndScroll() {
        List<ExpenseEntry> belege = new TaxDatabase(ANVStepByStepActivity.this)
                .getDeductibleReceipts(year);

        String xmlAbgabe = String.format("Arbeitnehmerveranlagung_%s.xml", record.getYear());
        record = new TaxFormBuilder(this, belege, record, false, xmlAbgabe).getForm();


        if (record.hasExtraAllowance()) {
            RelativeLayout zusatzFreibetragLayout = findViewById(R.id.layout_zusatzfreibetrag);
            zusatzFreibetragLayout.setVisibility(View.VISIBLE);
        }

        if (record.hasJobChange()) {
            RelativeLayout neueJobLayout = findViewById(R.id.layout_neueJob);
            neueJobLayout.setVisibility(View.VISIBLE);
        }
        if (record.hasMatchingTaxClass()) {
            RelativeLayout pendlerLayout = findViewById(R.id.layout_pendler);
            pendlerLayout.setVisibility(View.VISIBLE);
        }
        if (record.hasEmployerBenefits()) {
            RelativeLayout alleinerzieherLayout = findViewById(R.id.layout_alleinerzieher2);
            alleinerzieherLayout.setVisibility(View.VISIBLE);
        }

        if (record.hasMultipleIncome()) {
            RelativeLayout zeitraumAndererSteuerklasseLayout = findViewById(R.id.layout_mehrUndOder1);
            zeitraumAndererSteuerklasseLayout.setVisibility(View.VISIBLE);
        }
        if (record.hasNewJob()) {
            RelativeLayout krankenkasseLayout = findViewById(R.id.layout_krankenkasse2);
            krankenkasseLayout.setVisibility(View.VISIBLE);
        }

        double[] taxValues = record.getTaxValues();

        TextView sealedResult1 = findViewById(R.id.textView_sealed_result_part1);
        sealedResult1.setText(formatEuro(taxValues[2]));
        TextView sealedResult2 = findViewById(R.id.textView_sealed_result_part2);
        sealedResult2.setText(formatEuro(taxValues[0]));
        TextView sealedResult3 = findViewById(R.id.textView_sealed_result_part3);
        sealedResult3.setText(formatEuro(taxValues[1]));
        TextView sealedResult4 = findViewById(R.id.textView_sealed_result_part4);
        TaxCalculator calculator = new TaxCalculator();
        double taxSavings = calculator.calculateSavings(taxValues, record);
        sealedResult4.setText(formatEuro(taxSavings));

        String locale = prefs.getString("locale", "AT");
        assert locale != null;
        if (locale.equals("DE")) {
            RelativeLayout weitereInfoActionLayout = findViewById(R.id.layout_elbaButtons);
            weitereInfoActionLayout.setVisibility(View.GONE);
        }

        scrollView.postDelayed(this::scrollToTop, 250);
    }

    /**
     * Restart: the first step panel is shown again and everything from index 2 on is collapsed;
     * index 1 keeps its current visibility.
     */
    public void Neustart(View view) {
        final View a = findViewById(stepViewIds[0]);
        a.postDelayed(() -> showStepLowerU(a), 20);
        hideStepsAndScroll(2, stepViewIds.length, true);
	}

    /**
     * Opens the tax-class chooser with request code 85; onActivityResult then rewrites the info
     * text and reveals step index 1.
     */
    public void click1A(View view) {
        selectButton(R.id.stkButtonJa);
        deselectButton(R.id.stkButtonNein);
        Intent intent = new Intent(this, WelcheSTKActivity.class);
        int backCode = 85;
        startActivityForResult(intent, backCode);
        // Hides every panel from index 1, so step 1 stays hidden until the chooser returns.
        hideStepsAndScroll(1, stepViewIds.length, true);
    }

    /**
     * The "no" answer skips the chooser and reveals step index 1 directly.
     */
    public void click1B(View view) {
        selectButton(R.id.stkButtonNein);
        deselectButton(R.id.stkButtonJa);

        final View b = findViewById(stepViewIds[1]);
        b.postDelayed(() -> showStepB(b), 20);
        hideStepsAndScroll(2, stepViewIds.length, true);
    }

    /**
     * Appends the last question from the key array, which is the end of the question sequence.
     */
    public void click2A(View view) {
        selectButton(R.id.showStepNextButton);
        deselectButton(R.id.hideStepNextButton);
        int lastQuestion = questionKeys.length-1;
        showQuestion(lastQuestion);
    }

    /**
     * Shows step index 8 and collapses from index 9 on.
     */
    public void click4A_Home(View view) {
        selectButton(R.id.spitzHomeButton);
        deselectButton(R.id.hauptHomeButton);

        final View a = findViewById(stepViewIds[8]);
        a.postDelayed(() -> showStepF(a), 20);
        hideStepsAndScroll(9, stepViewIds.length, true);
    }

    /**
     * Shows step index 6 and collapses from index 7 on; index 7 onward includes index 8, which
     * click4A_Home reveals.
     */
    public void click4B_Home(View view) {
        selectButton(R.id.hauptHomeButton);
        deselectButton(R.id.spitzHomeButton);
        final View b = findViewById(stepViewIds[6]);
        b.postDelayed(() -> showStepH(b), 20);
        hideStepsAndScroll(7, stepViewIds.length, true);
    }

    /**
     * Starts the dynamic question sequence at its first question.
     */
    public void click2B(View view) {
        selectButton(R.id.hideStepNextButton);
        deselectButton(R.id.showStepNextButton);
        showQuestion(0);
    }

    /**
     * Advances the question flow from a tapped button. The part of its content description before
     * the first colon is the current key: answer buttons carry "key:text", continue buttons carry
     * just the key.
     */
    public void nextQuestion(View view) {
        String key = (String) view.getContentDescription();
        String ansBtnText = ((Button) view).getText().toString();
        String[] splittedAnswer = key.split(":");
        String currentKey = splittedAnswer[0].trim();
        // An unknown key yields index 0, so the flow then moves to question 1.
        int i = indexOfTrimmed(currentKey, questionKeys);
        i++;
        // jump to the next skippable question, otherwise to the last one
        if (ansBtnText.contains("überspringen")) {
            int lastQuestion = questionKeys.length-1;
            // Example with 5 keys where the current index is 1, so i starts at 2: if key 2 lacks
            // the skip word, i becomes 4, and if key 3 has it, i becomes 3 and the loop stops.
            // When i already equals the length, the loop never runs and the questions end.
            for (int j=i; j<questionKeys.length; j++) {
                if (questionKeys[j].contains("überspringen")) {
                    i = j;
                    break;
                } else {
                    i = lastQuestion;
                }
            }
        }
        // Past the last question: under "AT" step index 2 is shown and all later panels collapse.
        // Otherwise step index 15 is shown and indices 3 to 14 collapse.
        if (i >= questionKeys.length) {
            String locale = prefs.getString("locale", "AT");
            assert locale != null;
            if (locale.equals("AT")) {
                View a = findViewById(stepViewIds[2]);
                a.setVisibility(View.VISIBLE);
                hideStepsAndScroll(3, stepViewIds.length, true);
            } else {
                View a = findViewById(stepViewIds[stepViewIds.length - 3]);
                a.setVisibility(View.VISIBLE);
                hideStepsAndScroll(3, stepViewIds.length - 3, true);
            }
        } else {
            showQuestion(i);
        }
        // The tapped button must still carry the id given in showQuestion for this lookup to find
        // it.
        selectButton(view.getId());
    }

    /**
     * Compares with both sides trimmed, so resource entries with stray spaces still match; returns
     * 0 when no entry matches.
     */
    private int indexOfTrimmed(String s, String[] items) {
        for (int ind=0; ind<items.length; ind++) {
            if (items[ind].trim().equals(s.trim()))
                return ind;
        }
        return 0;
    }

    /**
     * Previous-year answer: jumps to step index 15, collapses indices 3 to 14 and records that the
     * current year is not being filed.
     */
    public void click3A(View view) {
        selectButton(R.id.vorjahrButton);
        deselectButton(R.id.aktuellesJahrButton);
        final View b = findViewById(stepViewIds[stepViewIds.length - 3]);
        b.postDelayed(() -> showStepC(b), 20);
        hideStepsAndScroll(3, stepViewIds.length - 3, true);
        record.setCurrentYear(false);
    }

    /**
     * Current-year answer: shows step index 3 and collapses everything after it.
     */
    public void click3B(View view) {
        selectButton(R.id.aktuellesJahrButton);
        deselectButton(R.id.vorjahrButton);
        final View b = findViewById(stepViewIds[3]);
        b.postDelayed(() -> showStepD(b), 20);
        hideStepsAndScroll(4, stepViewIds.length, true);
        record.setCurrentYear(true);
    }

    /**
     * Single-income answer: the next step is index 5 for 2020 and index 8 for any other year. With
     * index 8, indices 4 to 7 and 9 to 17 collapse, leaving only the chosen step open.
     */
    public void click4A(View view) {
        selectButton(R.id.hauptButtonNein);
        deselectButton(R.id.spitzButtonJa);
        int index;
        if (year == 2020) {
            index = 5;
        } else {
            index = 8;
        }
        final View a = findViewById(stepViewIds[index]);
        a.postDelayed(() -> showStepE(a), 20);
        // The end bound is exclusive, so the target panel itself is not hidden here.
        hideStepsAndScroll(4, index, true);
        deselectButton(R.id.hhButtonJa);
        hideStepsAndScroll(index + 1, stepViewIds.length, true);
        record.setMultipleIncome(false);
    }

    /**
     * Multiple-income answer: reveals the gross/net input panel at index 4 and collapses
     * everything after it.
     */
    public void click4B(View view) {
        selectButton(R.id.spitzButtonJa);
        deselectButton(R.id.hauptButtonNein);
        final View b = findViewById(stepViewIds[4]);
        b.postDelayed(() -> showStepG(b), 20);
        hideStepsAndScroll(5, stepViewIds.length, true);
        record.setMultipleIncome(true);
    }


    /**
     * Stores the multiple-income details only after both amounts pass validation; otherwise the
     * field error is shown and nothing changes.
     */
    public void click5A(View view) {
        if (validateAmountInputs()) {
            selectButton(R.id.hhButtonJa);
            int index;
            if (year == 2020) {
                index = 5;
            } else {
                index = 8;
            }
            final View a = findViewById(stepViewIds[index]);
            a.postDelayed(() -> showStepI(a), 20);
            hideStepsAndScroll(index + 1, stepViewIds.length, true);

            // Keeps only the first word of the spinner entry as the employer type; for example "2
            // Arbeitgeber" would give "2".
            String employerType = employerSpinner.getSelectedItem().toString().split(" ")[0].trim();
            String gross = grossField.getText().toString();
            String net = netField.getText().toString();
            record.setMultipleIncomeDetails(true, employerType, gross, net);
        }
    }

    /**
     * Only checks that the field is non-empty; validateHomeofficeDays parses it right after.
     */
    private boolean validateDaysEntered() {

        if (daysField.getText().toString().isEmpty()) {
            daysField.setError(getString(R.string.string_error_number));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks gross before net, so at most one error marker appears per tap.
     */
    private boolean validateAmountInputs() {
        if (grossField.getText().toString().isEmpty()) {
            grossField.setError(getString(R.string.string_input_amount_gross_hint));
            return false;
        } else if (netField.getText().toString().isEmpty()) {
            netField.setError(getString(R.string.string_input_amount_net_hint));
            return false;
        } else return true;
    }

    /**
     * Continues only when a day count is entered. An accepted allowance moves to step index 7,
     * while a refused one skips to step index 8.
     */
    public void click5A_Home(View view) {
        if (validateDaysEntered()) {
            if (validateHomeofficeDays()) {
                selectButton(R.id.erstellenButton);
                final View a = findViewById(stepViewIds[7]);
                a.postDelayed(() -> showStepJ(a), 20);
                hideStepsAndScroll(8, stepViewIds.length, true);
            } else {
                selectButton(R.id.erstellenButton);
                final View a = findViewById(stepViewIds[8]);
                a.postDelayed(() -> showStepK(a), 20);
                hideStepsAndScroll(9, stepViewIds.length, true);
            }
        }
    }

    /**
     * Returns true when the day count qualifies and an allowance may have been booked. It returns
     * false after a toast when there are under 26 days or the employer paid more than 3 per day.
     */
    private boolean validateHomeofficeDays() {
        int daysAtHome = Integer.parseInt(daysField.getText().toString());
        if (daysAtHome < 26) {
            String msg = "Du hast weniger als 26 Tage im Homeoffice gearbeitet. Laut Verordnung hast du keinen Anspruch auf Kostenersatz.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return false;
        } else {
            // Days above 100 count as 100.
            if (daysAtHome > 100) {
                daysAtHome = 100; //max 100 deductible days for homeoffice
            }
            // An empty employer field counts as 0 paid per day.
            double amountEmployerPaid = 0.0;
            double maximumAmountPerDay = 3.0;
            if (!employerAmountField.getText().toString().isEmpty()) {
                amountEmployerPaid = Double.parseDouble(employerAmountField.getText().toString());
                if (maximumAmountPerDay - amountEmployerPaid < 0.0) {
                    String msg = "Deine Arbeitgeber*in hat dir mehr als 3 Euro Kostenersatz pro Homeoffice-Tag bezahlt. Laut Verordnung hast du keinen Anspruch auf weitere Steuererleichterung.";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // Example: 120 days with 1.00 paid per day caps to 100 days, giving (3.0 - 1.0) * 100
            // = 200.00. With exactly 3.00 paid, the result is 0, so no receipt is written, yet
            // true is still returned.
            double amountForLastFourMonths = (maximumAmountPerDay - amountEmployerPaid) * daysAtHome;

            if (amountForLastFourMonths > 0.0) {
                addHomeofficeReceipt(amountForLastFourMonths, daysAtHome);
                String msg = String.format("Beleg erstellt, %d Tage Homeoffice ergibt eine für dich eine Pauschale von %.2f", daysAtHome, amountForLastFourMonths);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
            return true;
        }
    }

    /**
     * Books the allowance as a dated receipt on 31.12. of the form year under "Werbungskosten -
     * Sonstige".
     */
    private void addHomeofficeReceipt(double amount, int daysAtHome) {
        ExpenseEntry newReceipt = new ExpenseEntry(dataStore.nextReceiptId(),
                "/KeinBeleg", String.format("Homeoffice Pauschale %d Tage", daysAtHome),
                "31.12."+year,
                "Werbungskosten - Sonstige",
                amount, 0, 0,
                true, "31.12."+year
        );
        // Only a receipt created earlier in this same activity instance is deleted, so repeated
        // taps keep one allowance per session.
        if (homeofficeReceipt != null) dataStore.deleteReceipt(homeofficeReceipt);
        dataStore.insertReceipt(newReceipt);
        homeofficeReceipt = newReceipt;
    }

    /**
     * No-new-job answer: shows step index 9, collapses from index 10 on and clears both the
     * new-job and unemployed flags.
     */
    public void click6A(View view) {
        selectButton(R.id.neueJobButtonNein);
        deselectButton(R.id.neueJobButtonJa);
        final View b = findViewById(stepViewIds[9]);
        b.postDelayed(() -> showStepL(b), 20);
        hideStepsAndScroll(10, stepViewIds.length, true);
        record.setNewJob(false);
        record.setUnemployed(false);
    }

    /**
     * The button's content description becomes the name part. For example "Stuhl" opens
     * DetailsItemActivity with category "Werbungskosten - Arbeitsmittel" and name "Stuhl
     * Ergonomietopf max. 150 Euro"; a colon in the description would shift the split.
     */
    public void click6A_Home(View view) {
        String contDesc = (String) view.getContentDescription();
        Log.i(TAG, contDesc);
        openDetailsItem("Werbungskosten - Arbeitsmittel:"+contDesc+" Ergonomietopf max. 150 Euro");
    }

    /**
     * Same panel index as click6A but a different show method; it sets new-job while clearing
     * unemployed.
     */
    public void click6B(View view) {
        selectButton(R.id.neueJobButtonJa);
        deselectButton(R.id.neueJobButtonNein);

        final View b = findViewById(stepViewIds[9]);
        b.postDelayed(() -> showStepM(b), 20);
        hideStepsAndScroll(10, stepViewIds.length, true);

        record.setNewJob(true);
        record.setUnemployed(false);
    }

    /**
     * Reveals step index 8 and collapses from index 9 on, without changing the record.
     */
    public void click6B_Home(View view) {
        selectButton(R.id.kasseHomeButton);
        final View b = findViewById(stepViewIds[8]);
        b.postDelayed(() -> showStepN(b), 20);
        hideStepsAndScroll(9, stepViewIds.length, true);
    }

    /**
     * Non-commuter answer: shows step index 13, collapses indices 10 to 12 and resets the commute
     * category button's look.
     */
    public void click7A(View view) {
        selectButton(R.id.einpendlerButtonNein);
        deselectButton(R.id.einpendlerButtonJa);
        final View a = findViewById(stepViewIds[13]);
        a.postDelayed(() -> showStepO(a), 20);
        hideStepsAndScroll(10, 13, true);
        deselectButton(R.id.alleinerzieherButtonJa);
        record.setCommuter(false);
    }

    /**
     * Commuter answer: reveals the commute panel at index 10 and collapses everything after it.
     */
    public void click7B(View view) {
        selectButton(R.id.einpendlerButtonJa);
        deselectButton(R.id.einpendlerButtonNein);
        final View b = findViewById(stepViewIds[10]);
        b.postDelayed(() -> showStepP(b), 20);
        hideStepsAndScroll(11, stepViewIds.length, true);
        record.setCommuter(true);
    }

    /**
     * Confirms the commute category and reveals step index 11.
     */
    public void click8A(View view) {
        selectButton(R.id.alleinerzieherButtonJa);
        final View b = findViewById(stepViewIds[11]);
        b.postDelayed(() -> showStepQ(b), 20);
        hideStepsAndScroll(12, stepViewIds.length, true);
        String commuteCategory = countSpinner.getSelectedItem().toString().split(" ")[0].trim();
        record.setCommuteCategory(commuteCategory);
        // Categories above 2 mark a long commute; for example "3" sets it and "2" clears it. A
        // non-numeric first word would make the parse throw.
        record.setLongCommute(Integer.parseInt(commuteCategory) > 2);
    }

    /**
     * Matching-tax-class answer: jumps to step index 15 and collapses indices 12 to 14.
     */
    public void click9B(View view) {
        selectButton(R.id.passendeSteuerklasseJa);
        deselectButton(R.id.passendeSteuerklasseNein);
        View b = findViewById(stepViewIds[stepViewIds.length - 3]);
        b.postDelayed(() -> showStepS(b), 20);
        hideStepsAndScroll(12, stepViewIds.length - 3, true);
        record.setMatchingTaxClass(true);
    }


    /**
     * Non-matching answer: reveals step index 12 and collapses from index 13 on.
     */
    public void click9A(View view) {
        selectButton(R.id.passendeSteuerklasseNein);
        deselectButton(R.id.passendeSteuerklasseJa);
        View a = findViewById(stepViewIds[12]);
        a.postDelayed(() -> showStepR(a), 20);
        hideStepsAndScroll(13, stepViewIds.length, true);
        record.setMatchingTaxClass(false);
    }

    /**
     * Both job-change answers reveal step index 13 and collapse from index 14 on; they differ only
     * in the flag stored.
     */
    public void click10A(View view) {
        selectButton(R.id.jobButtonNein);
        deselectButton(R.id.jobButtonJa);
        final View a = findViewById(stepViewIds[13]);
        a.postDelayed(() -> showStepLowerV(a), 20);
        hideStepsAndScroll(14, stepViewIds.length, true);
        record.setJobChange(false);
    }

    public void click10B(View view) {
        selectButton(R.id.jobButtonJa);
        deselectButton(R.id.jobButtonNein);
        final View a = findViewById(stepViewIds[13]);
        a.postDelayed(() -> showStepLowerW(a), 20);
        hideStepsAndScroll(14, stepViewIds.length, true);
        record.setJobChange(true);
    }

    /**
     * Shows step index 14. The hide range runs from 15 up to 14, so the loop hides nothing and
     * later panels keep their state.
     */
    public void click11A(View view) {
        selectButton(R.id.arbeitgeberButtonNein);
        deselectButton(R.id.arbeitgeberButtonJa);
        final View a = findViewById(stepViewIds[stepViewIds.length-4]);
        a.postDelayed(() -> showStepLowerX(a), 20);
        hideStepsAndScroll(15, stepViewIds.length - 4, true);
        record.setEmployerBenefits(false);
    }

    /**
     * Same panel handling as click11A, storing employer benefits as true.
     */
    public void click11B(View view) {
        selectButton(R.id.arbeitgeberButtonJa);
        deselectButton(R.id.arbeitgeberButtonNein);
        final View a = findViewById(stepViewIds[stepViewIds.length-4]);
        a.postDelayed(() -> showStepLowerY(a), 20);
        hideStepsAndScroll(15, stepViewIds.length - 4, true);
        record.setEmployerBenefits(true);
    }

    /**
     * Shows step index 15; the hide range 16 to 15 is empty, so only the scroll happens.
     */
    public void click11_uA(View view) {
        selectButton(R.id.sozialKasseNein);
        deselectButton(R.id.sozialKasseJa);
        final View a = findViewById(stepViewIds[stepViewIds.length - 3]);
        a.postDelayed(() -> showStepLowerZ(a), 20);
        hideStepsAndScroll(16, stepViewIds.length - 3, true);
        record.setSocialInsurance(false);
    }

    /**
     * Same panel handling as click11_uA, storing social insurance as true.
     */
    public void click11_uB(View view) {
        selectButton(R.id.sozialKasseJa);
        deselectButton(R.id.sozialKasseNein);
        final View a = findViewById(stepViewIds[stepViewIds.length - 3]);
        a.postDelayed(() -> showStepA(a), 20);

        hideStepsAndScroll(16, stepViewIds.length - 3, true);
        record.setSocialInsurance(true);
    }

    /**
     * Each report button stores its report type on the record and then publishes; the numbers used
     * are 0, 10, 20, 30, 31, 1, 32 and 2.
     */
    public void click12A(View view) {
        record.setReportType(0);
        publish(view);
    }

    public void click12B(View view) {
        record.setReportType(10);
        publish(view);
    }

    public void click12C(View view) {
        record.setReportType(20);
        publish(view);
    }

    public void click12D(View view) {
        record.setReportType(30);
        publish(view);
    }

    public void click12E(View view) {
        record.setReportType(31);
        publish(view);
    }

    /**
     * If the per-year flag is set, the PDF is built directly without the tax-at-home part;
     * otherwise the record is published with report type 1.
     */
    public void click12F(View view) {
        // Removing "neu" turns, for example, year 2021 into the key "bericht.2021", the same key
        // initForm reads.
        String year_tag = String.format("berichtneu.%s", year).replace("neu", "");
        boolean isPremiumEnabled = prefs.getBoolean(year_tag, false);
        if (isPremiumEnabled) {
            generatePdfReport(year, false);
        } else {
            record.setReportType(1);
            publish(view);
        }
    }

    public void click12G(View view) {
        record.setReportType(32);
        publish(view);
    }

    /**
     * Everything happens in checkStoragePublish, which first needs storage permission.
     */
    public void click12H(View view) {
        checkStoragePublish(view);
    }

    /**
     * Without permission a support toast is shown; on older Android a permission request was
     * started at the same time.
     */
    private void checkStoragePublish(View view) {
        if (hasStoragePermission(this)) {
            // When "steuerdata.<year>" is set, the PDF with the tax-at-home part is built instead
            // of publishing with report type 2.
            String key = String.format("steuerdata.%s", year);
            Boolean isButtonHidden = prefs.getBoolean(key, false);
            if (!isButtonHidden) {
                record.setReportType(2);
                publish(view);
            } else {
                generatePdfReport(year, true);
            }
        } else {
            String message = "Bitte kontaktiere den Support.";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Routes a dynamic answer button by its content description: skip answers advance the
     * questions, "Fertig" opens the receipt list, and anything else opens a new receipt for that
     * category.
     */
    public void addInvoice(View view) {
        String contDesc = (String) view.getContentDescription();
        Log.i(TAG, contDesc);

        selectButton(view.getId());

        // Checked in this order, so a description containing both words is treated as a skip.
        if (contDesc.contains("überspringen")) {
            nextQuestion(view);
        } else if (contDesc.contains("Fertig")) {
            startBelegeList(view);
        } else {
            openDetailsItem(contDesc);
        }
    }

    /**
     * Expects "category:name"; text after a second colon is dropped, and a description without a
     * colon has no name part. The result returns under request code 6.
     */
    private void openDetailsItem(String contDesc) {
        String[] splitted = contDesc.split(":");

        Intent detailsIntent = new Intent(this, DetailsItemActivity.class);
        detailsIntent.putExtra("YEAR", year);
        detailsIntent.putExtra("CATEGORY", splitted[0].trim());
        detailsIntent.putExtra("NAME", splitted[1].trim());
        int backCode = 6;
        startActivityForResult(detailsIntent, backCode);
    }

    /**
     * The receipt list returns under request code 81, which reopens the next step by locale.
     */
    public void startBelegeList(View view) {
        Intent intent = new Intent(this, BelegeListActivity.class);
        intent.putExtra("record", record);
        int backCode = 81;
        startActivityForResult(intent, backCode);
    }

    /**
     * Shows step index 16 and hides only index 17. It scrolls by half the remaining height instead
     * of jumping to the bottom.
     */
    public void clickKryptoJa(View view) {
        selectButton(R.id.step_krypto_ja_Button);
        deselectButton(R.id.step_krypto_nein_Button);
        final View b = findViewById(stepViewIds[stepViewIds.length-2]);
        b.postDelayed(() -> showStepU(b), 20);
        hideStepsAndScroll(stepViewIds.length-1, stepViewIds.length, false);
    }

    /**
     * Shows index 17 and hides index 16. Because the range ends at index 17, hideStepsAndScroll
     * also refreshes the first result panel.
     */
    public void clickKryptoNein(View view) {
        selectButton(R.id.step_krypto_nein_Button);
        deselectButton(R.id.step_krypto_ja_Button);

        final View a = findViewById(stepViewIds[stepViewIds.length-1]);
        a.postDelayed(() -> showStepV(a), 20);
        hideStepsAndScroll(stepViewIds.length-2, stepViewIds.length-1, true);
    }

    /**
     * Saves the crypto fields, then shows index 17. The hide range is empty, but its end of 17
     * still triggers showTaxResults.
     */
    public void clickKryptoFertig(View view) {
        selectButton(R.id.step_krypto_fertig_button);
        View d = findViewById(stepViewIds[stepViewIds.length-1]);
        d.postDelayed(() -> showStepT(d), 20);
        saveCryptoEntries();
        hideStepsAndScroll(stepViewIds.length, stepViewIds.length-1, true);
    }

    /**
     * Builds a fresh declaration from the non-empty fields only. If every field is empty nothing
     * is written, so a stored declaration for the year stays untouched.
     */
    private void saveCryptoEntries() {

        speculationField = findViewById(R.id.step_krypto_speculation_editText);
        miningField = findViewById(R.id.step_krypto_mining_editText);
        kap14Field = findViewById(R.id.step_krypto_kap14_editText);
        kap15Field = findViewById(R.id.step_krypto_kap15_editText);
        kap16Field = findViewById(R.id.step_krypto_kap16_editText);
        kap17Field = findViewById(R.id.step_krypto_kap17_editText);
        kap18Field = findViewById(R.id.step_krypto_kap18_editText);

        CryptoDeclaration cryptoDeclaration = new CryptoDeclaration();
        // Any single filled field sets the crypto flag, so a saved declaration always has it set.
        if (!speculationField.getText().toString().isEmpty() || !miningField.getText().toString().isEmpty()
                || !kap14Field.getText().toString().isEmpty()
                || !kap15Field.getText().toString().isEmpty()
                || !kap16Field.getText().toString().isEmpty()
                || !kap17Field.getText().toString().isEmpty()
                || !kap18Field.getText().toString().isEmpty()) {

            if(!speculationField.getText().toString().isEmpty()) {
                cryptoDeclaration.setHasKrypto(true);
                cryptoDeclaration.setSpekulation(speculationField.getText().toString());
            }
            if(!miningField.getText().toString().isEmpty()) {
                cryptoDeclaration.setHasKrypto(true);
                cryptoDeclaration.setMining(miningField.getText().toString());
            }
            if(!kap14Field.getText().toString().isEmpty()) {
                cryptoDeclaration.setHasKrypto(true);
                cryptoDeclaration.setAT862_DEkap14(kap14Field.getText().toString());
            }
            if(!kap15Field.getText().toString().isEmpty()) {
                cryptoDeclaration.setHasKrypto(true);
                cryptoDeclaration.setAT981_DEkap15(kap15Field.getText().toString());
            }
            if(!kap16Field.getText().toString().isEmpty()) {
                cryptoDeclaration.setHasKrypto(true);
                cryptoDeclaration.setAT891_DEkap16(kap16Field.getText().toString());
            }
            if(!kap17Field.getText().toString().isEmpty()) {
                cryptoDeclaration.setHasKrypto(true);
                cryptoDeclaration.setAT982_DEkap17(kap17Field.getText().toString());
            }
            if(!kap18Field.getText().toString().isEmpty()) {
                cryptoDeclaration.setHasKrypto(true);
                cryptoDeclaration.setAT895_DEkap18(kap18Field.getText().toString());
            }

            dataStore.saveCrypto(cryptoDeclaration, year);

            RelativeLayout layoutFilled = findViewById(R.id.step_krypto_fertig_button_fertig);
            layoutFilled.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Both back navigation paths return the edited record instead of just closing.
     */
    @Override
    public void onBackPressed() {
        returnRecordAndFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnRecordAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result code 81 with the record extra lets the caller take over the changes made here.
     */
    private void returnRecordAndFinish() {
        Intent data = new Intent();
        data.putExtra("record", record);
        setResult(81, data);
        finish();
    }

    /**
     * Handles request code 1 from the storage requests; the two results follow STORAGE_PERMISSIONS
     * order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                boolean readPermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                boolean writePermission = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                if (!readPermission || !writePermission) {
                    String msg = "Allow permission for storage access, otherwise we cannot build the PDF Report!";
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the PDF for the given year from its deductible receipts. Only under "DE" does an
     * empty receipt list stop the build with a toast; under "AT" it proceeds with the empty list.
     */
    public void generatePdfReport(int year, boolean docuTaxAtHomeEnabled) {
        List<ExpenseEntry> belege = dataStore.getDeductibleReceipts(year);
        if (belege.isEmpty()) {
            String locale = prefs.getString("locale", "AT");
            assert locale != null;
            if (locale.equals("DE")) {
                String nothingReported = String.format(getString(R.string.drawertext_keineReise), year);
                Toast.makeText(this, nothingReported, Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }
        String message =
                String.format("Der PDF-Bericht für das Jahr %s wird erstellt!" +
                        "Speicherort: DOKUMENTE. Das kann einige Zeit dauern.", year);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // The builder gets the receipts, year and flag; no reference to it is kept here.
        new TaxReportBuilder(this, belege, year, docuTaxAtHomeEnabled);
    }

    /**
     * Opens the contact form in whatever app handles web links.
     */
    public void feedback(View view) {
        String urlKontaktformular = "https://www.app-support.example/kontaktformular";
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(urlKontaktformular));
        startActivity(intent);
    }

    /**
     * Toggles an info text between one line and up to 99 lines. After expanding, it scrolls down
     * 250 ms later so the new lines are in view.
     */
    public void focusInformation(View view) {
        TextView infoText = (TextView) view;
        if (infoText.getMaxLines() == 1) {
            infoText.setMaxLines(99);
            scrollView.postDelayed(this::scrollInfoToBottom, 250);
        } else {
            infoText.setMaxLines(1);
        }
    }

    /**
     * Each request code is checked separately, and each branch reacts to one child screen started
     * from this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2296 is only evaluated on Android R or later, where all-files access is checked.
        if (requestCode == 2296 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                String permissionMessage = "Allow permission for storage management access, otherwise we cannot build the ZIP Report!";
                Toast.makeText(this, permissionMessage, Toast.LENGTH_SHORT).show();
            }
        }
        // Back from the receipt list: the same locale split as the end of the question flow
        // reopens the next step.
        if (requestCode == 81) {
            String locale = prefs.getString("locale", "AT");
            assert locale != null;
            if (locale.equals("AT")) {
                View a = findViewById(stepViewIds[2]);
                a.setVisibility(View.VISIBLE);
                hideStepsAndScroll(3, stepViewIds.length, true);
            } else {
                View a = findViewById(stepViewIds[stepViewIds.length - 3]);
                a.setVisibility(View.VISIBLE);
                hideStepsAndScroll(3, stepViewIds.length - 3, true);
            }
        }
        // Back from the tax-class chooser: the info text is rebuilt from the stored tax type, and
        // step index 1 reappears that click1A hid.
        if (requestCode == 85) {
            TextView dynamicText = findViewById(R.id.stklinfotext);

            // Type 2 and type 1 each get their own text, and every other value falls back to the
            // single-employment text.
            if (dataStore.getTaxType() == 2) {
                dynamicText.setText(String.format(getString(R.string.stkl_info_freelancer), "selbstständige Einkünfte erhältst"));
            } else if (dataStore.getTaxType() == 1) {
                dynamicText.setText(String.format(getString(R.string.stkl_info_freelancer), "nicht-selbstständige Einkünfte aus einer oder mehreren Anstellungen oder Pensionen und weitere Leistungen erhältst"));
            } else {
                dynamicText.setText(String.format(getString(R.string.stkl_info_freelancer), "nicht-selbstständige Einkünfte aus einer Anstellung oder Pension erhältst"));
            }
            View a = findViewById(stepViewIds[1]);
            a.setVisibility(View.VISIBLE);
        }
        // Back from the summary: a returned record replaces the field. Only a state above 1 is
        // written to the database and triggers a rebuilt form.
        if (requestCode == 78) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("record")) {
                    record = data.getParcelableExtra("record");
                    assert record != null;
                    if (record.getState() > 1) {
                        dataStore.updateTaxDeclarationStatus(record);
                        initForm();
                    }
                }
            }
        }
        // Back from a new receipt: only result code 14 with a non-null "item_info" entry is stored
        // and sent on.
        if (requestCode == 6) {
            if (resultCode == 14) {
                Bundle bundle = data.getExtras();
                assert bundle != null;
                ExpenseEntry eInfo = bundle.getParcelable("item_info");

                if (eInfo != null) {
                    String msg = "Eintrag " + eInfo.getCapitalizedLabel() + " wurde erstellt!";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    dataStore.updateReceipt(eInfo);
                    // A failed send is only printed; the receipt stays stored in the database.
                    try {
                        tracker.sendDocument(
                                eInfo, dataStore.getOccupation());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets up the screen for the record's state. It loads crypto data, shows results for finished
     * or premium years, and binds and pre-fills the input widgets.
     */
    private void initForm() {
        loadSavedCryptoFields();
        int state = record.getState();
        // State above 1 hides the first step and opens the results with the crypto section
        // visible.
        if (state > 1) {
            findViewById(R.id.layout_krypto).setVisibility(View.VISIBLE);
            findViewById(R.id.step_A).setVisibility(View.GONE);
            this.showTaxResultsAndScroll();
            TextView steuerinfoText = findViewById(R.id.steuerinfo_txt);
            String messageForAdvertisingPremium = getString(R.string.steuerinfo_text_neu);
            String finalMsg = String.format(messageForAdvertisingPremium, year);
            steuerinfoText.setText(finalMsg);
        } else {
            // Same "bericht.<year>" key as click12F; when set, the results are shown although the
            // declaration is not finished.
            String tagNeuBericht = String.format("berichtneu.%s", year).replace("neu", "");
            boolean isPremium = prefs.getBoolean(tagNeuBericht, false);
            if (isPremium) {
                this.showTaxResultsAndScroll();
                TextView steuerinfoText = findViewById(R.id.steuerinfo_txt);
                String messageForAdvertisingPremium = getString(R.string.steuerinfo_text_neu);
                String finalMsg = String.format(messageForAdvertisingPremium, year);
                steuerinfoText.setText(finalMsg);
            }
        }
        // The widgets below are only bound here, so click handlers that read them rely on this
        // branch having run.
        if (record.getState() > 0) {
            countSpinner = findViewById(R.id.countSpinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.pendelnSpinnerEntries,
                    R.layout.step_by_step_spinner_item_layout);
            countSpinner.setAdapter(adapter);

            employerSpinner = findViewById(R.id.employerCountSpinner);
            ArrayAdapter<CharSequence> employerAdapter = ArrayAdapter.createFromResource(
                    this, R.array.employer_spinner_entries,
                    R.layout.step_by_step_spinner_item_layout);
            employerSpinner.setAdapter(employerAdapter);

            grossField = findViewById(R.id.grossEditText);
            netField = findViewById(R.id.netEditText);

            daysField = findViewById(R.id.daysEditText);
            employerAmountField = findViewById(R.id.employerAmountEditText);

            // Without saved inputs of its own, the first stored declaration with saved inputs is
            // loaded into the form as a suggestion. The current record itself is left unchanged.
            if (!record.hasSavedInputs()) {
                List<TaxRecord> taxFormInputs = dataStore.getTaxDeclarations();
                for (TaxRecord savedRecord : taxFormInputs) {
                    TaxRecord loadedRecord = dataStore.fillTaxDeclaration(savedRecord);
                    if (loadedRecord.hasSavedInputs()) {
                        savedRecord = loadedRecord;
                        fillFormFromRecord(savedRecord);
                        String loadedNotice = "Eingaben geladen, bitte überprüfen!";
                        Toast.makeText(this, loadedNotice, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            } else {
                fillFormFromRecord(record);
            }
        }
    }

    /**
     * Setup order matters: the record and year come first, since the header texts use the year.
     * Prefs and dataStore must exist before initForm, and the question arrays are loaded last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anleitung_arbeitnehmer_veranlagung_schritt_fuer_schritt);
        tracker = new TaxReportTracker(this);
        // Without a record extra the activity finishes, but the rest of onCreate still runs in
        // this call.
        if (getIntent().hasExtra("record")) {
            record = getIntent().getParcelableExtra("record");
            assert record != null;
            year = record.getYear();
        } else {
            finish();
        }
        scrollView = findViewById(R.id.ANV_details_scrollView);

        TextView headerInfoText = findViewById(R.id.steuerinfo_txt);
        headerInfoText.setText(String.format(getString(R.string.header_info_txt), year));

        TextView krypData = findViewById(R.id.krypto_info_txt);
        krypData.setText(String.format(getString(R.string.string_krypto_info), year));

        // Turns the matched word in the info text into a link whose target comes from
        // getBlockpitLinkText.
        TextView blockpitInfo = findViewById(R.id.blockpit_info_txt);
        Pattern patternBlockpit = Pattern.compile("Blockpit.io");
        Linkify.addLinks(blockpitInfo, patternBlockpit, "",
                null, (match, url) -> getBlockpitLinkText(match, url));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dataStore = new TaxDatabase(this);

        // Same tax-type text choice as for request code 85. Only the fallback type also shows the
        // extra button, and only under locale "AT".
        TextView dynamicText = findViewById(R.id.stklinfotext);
        if (dataStore.getTaxType() == 2) {
            dynamicText.setText(String.format(getString(R.string.stkl_info_freelancer), "selbstständige Einkünfte erhältst"));
        } else if (dataStore.getTaxType() == 1) {
            dynamicText.setText(String.format(getString(R.string.stkl_info_freelancer), "nicht-selbstständige Einkünfte aus einer oder mehreren Anstellungen oder Pensionen und weitere Leistungen erhältst"));
        } else {
            dynamicText.setText(String.format(getString(R.string.stkl_info_freelancer), "nicht-selbstständige Einkünfte aus einer Anstellung oder Pension erhältst"));

            String locale = prefs.getString("locale", "AT");
            assert locale != null;
            if (locale.equals("AT")) {
                Button pic2 = findViewById(R.id.step_2_btn);
                pic2.setVisibility(View.VISIBLE);
            }
        }

        // Moving a new record to state 1 lets initForm bind the input widgets.
        if (record.getState() == 0) {
            // new entry
            record.setState(1);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(String.format("Erklärung %s", year));
        }

        requestStoragePermission(this);
        initForm();

        // Years before 2021 use the 2020 question set; all later years use the 2021 set.
        if (year < 2021) {
            questionTitles = getResources().getStringArray(R.array.questionTitles2020);
            questionInfos = getResources().getStringArray(R.array.questionInfos2020);
            questionAnswers = getResources().getStringArray(R.array.questionAnswers2020);
            questionKeys = getResources().getStringArray(R.array.questionKeys2020);
        } else {
            questionTitles = getResources().getStringArray(R.array.questionTitles2021);
            questionInfos = getResources().getStringArray(R.array.questionInfos2021);
            questionAnswers = getResources().getStringArray(R.array.questionAnswers2021);
            questionKeys = getResources().getStringArray(R.array.questionKeys2021);
        }
        scrollView.postDelayed(this::scrollToBottom, 250);
    }

    /**
     * Builds the PDF without the tax-at-home part, without checking any purchase flag.
     */
    public void pdfDialog(View view) {
        generatePdfReport(year, false);
    }

    public void steuervorteil(View view) {
        startActivity(new Intent(this, Z_SteuervorteilActivity.class));
    }

    /**
     * The stored invite counter rises each time the chooser is opened, whether or not anything is
     * actually shared.
     */
    public void inviteFriends(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.freunde_einladen));
        Intent chooserIntent = Intent.createChooser(shareIntent, "App teilen");
        startActivity(chooserIntent);

        int appInvites = prefs.getInt("invited_friends_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("invited_friends_count", appInvites + 1);
        editor.apply();
    }

    /**
     * Saves the record's flags before opening the summary, so the database matches what
     * SummaryActivity receives. Its result returns under code 78.
     */
    public void publish(View view) {
        saveRecord();
        Intent intent = new Intent(this, SummaryActivity.class);
        intent.putExtra("record", record);
        int backCode = 78;
        startActivityForResult(intent, backCode);
    }

    private void saveRecord() {
        dataStore.saveTaxDeclarationFlags(record);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List purchases) {

    }

    /**
     * Transform filter for the Linkify call in onCreate: the link target is the string resource,
     * whatever was matched.
     */
    private String getBlockpitLinkText(Matcher match, String url) {
        return getString(R.string.blockpitLinkText);
    }

    /**
     * Transform filter for question infos: every match links to the fixed contact form address.
     */
    private static String getContactFormUrl(Matcher match, String url) {
        return "https://www.app-support.example/kontaktformular";
    }

    /**
     * Appends a new question card for index k to the question wrapper. Earlier cards stay, so the
     * list grows with each answered question.
     */
    private void showQuestion(int k) {
        String currentKey = questionKeys[k];
        String currentTitle = questionTitles[k];
        String currentInfo = questionInfos[k];

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout questionswrapper = findViewById(R.id.questionswrapper);

        //inflate basic holder layout
        View questionLayout = layoutInflater.inflate(R.layout.question_layout, null);

        //add title
        TextView textViewTitle = questionLayout.findViewById(R.id.questionTitle);
        textViewTitle.setText(currentTitle);

        //add info
        TextView textViewInfo = questionLayout.findViewById(R.id.questionInfo);
        // Auto-linking is cleared first so only the pattern link added below is applied.
        textViewInfo.setAutoLinkMask(0);
        String message = "Weitere Information zur Frage ..."+
                "\n"+currentInfo+
                "\n\n"+"Bei Fragen kannst du uns jederzeit kontaktieren.";
        textViewInfo.setText(message);
        Pattern patternContact = Pattern.compile("kontaktieren");
        Linkify.addLinks(textViewInfo, patternContact, "",
                null, (match, url) -> getContactFormUrl(match, url));
        // Starts collapsed to one line; focusInformation expands it on tap.
        textViewInfo.setMaxLines(1);

        //add answers
        FlexboxLayout flexboxLayout = questionLayout.findViewById(R.id.questionAnswers);

        for (String answerLine: questionAnswers) {

            String[] splittedAnswer = answerLine.split(":");
            // An answer belongs to this question when its key part contains the current key as a
            // substring, not only when it equals it.
            if (splittedAnswer[0].contains(currentKey)) {

                View answerCell = layoutInflater.inflate(R.layout.answer_layout, null);

                //Set button to answer layout
                Button ansBtn = answerCell.findViewById(R.id.answerbutton);
                // The full "key:text" line stays on the button so nextQuestion and addInvoice can
                // recover the key and category.
                ansBtn.setContentDescription(answerLine);

                ansBtn.setText(splittedAnswer[1]);
                // Ids come from the shared counter, so every dynamic button gets a distinct id
                // within this activity instance.
                ansBtn.setId(buttonIdCounter);
                buttonIdCounter++;

                //add answer
                flexboxLayout.addView(answerCell);
            }

        }

        View continueCell = layoutInflater.inflate(R.layout.continue_layout, null);
        Button ansBtn = continueCell.findViewById(R.id.continue_button);
        // The continue button carries only the key, which nextQuestion's colon split also handles.
        ansBtn.setContentDescription(currentKey);
        ansBtn.setId(buttonIdCounter);
        buttonIdCounter++;

        // On skippable questions the continue button is relabelled. That text lacks the skip word,
        // so nextQuestion advances it by one step without skipping.
        if (currentKey.contains("überspringen")) {
            ansBtn.setText("Eingabe starten");
        }

        flexboxLayout.addView(continueCell);

        questionswrapper.addView(questionLayout);

        // Every new question collapses all step panels from index 2 on, keeping the question list
        // as the open part.
        hideStepsAndScroll(2, stepViewIds.length, true);
    }

    /**
     * Hides panels in the half-open range [start, end); when start is not below end, nothing is
     * hidden. Callers post their show task afterwards, so a target inside the range still ends up
     * visible.
     */
    private void hideStepsAndScroll(int start, int end, boolean scrollDown) {

        // A range ending at index 17, the last panel, also recomputes the first result panel,
        // whether or not anything is hidden.
        if (end == stepViewIds.length-1) {
            showTaxResults();
        }

        for (int k = start; k < end; k++) {
            View viewToHide = findViewById(stepViewIds[k]);
            viewToHide.setVisibility(View.GONE);
        }

        if (scrollDown) {
            scrollView.postDelayed(this::scrollToBottomDelayed, 250);
        } else {
            // The height comes from the last layout pass, taken before the hidden panels are
            // removed. Example: height 3000 at scrollY 1000 gives 2000, and scrollViewBy moves to
            // 2000.
            int toScrollDown = (scrollView.getChildAt(0).getHeight()-scrollView.getScrollY());
            scrollView.postDelayed(() -> scrollViewBy(toScrollDown), 250);
        }
    }

    /**
     * Restores a button's unselected background and text color; paired with selectButton to switch
     * yes/no pairs.
     */
    private void deselectButton(int idOfButton) {
        Button button = findViewById(idOfButton);
        button.setBackground(
                getDrawable(R.drawable.selector_button));
        button.setTextColor(ContextCompat.getColor(this, R.color.p1));
    }

    /**
     * Marks a button as chosen. The id must resolve in the current layout, including the counter
     * ids given to dynamic buttons.
     */
    private void selectButton(int idOfButton) {
        Button button = findViewById(idOfButton);
        button.setBackground(
                getDrawable(R.drawable.selector_select));
        button.setTextColor(ContextCompat.getColor(this, R.color.p1light));
    }

}
