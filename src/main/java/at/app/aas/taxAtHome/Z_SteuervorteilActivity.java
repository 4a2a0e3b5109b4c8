/*
 * Compares estimated income tax for an entered gross salary with and without deductions.
 * steuerBerechnen parses the salary with parseAmount, logs an analytics event, and shows insurance
 * contributions, a baseline tax and the saving from a fixed set of sample deductions. The year
 * handlers run calculateAdvantageForYear, which sums that year's stored receipts per category and
 * shows the saving those sums give. Both paths skip the result for salaries of 10000 or less and
 * scroll to the bottom shortly after updating the views. onCreate must have bound the views and
 * opened the database before any handler runs.
 */
package at.app.aas.taxAtHome;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.db.LocaleHelper;
import db.TaxDatabase;
import app.tax.ExpenseEntry;
import app.tax2.TaxCalculator;

public class Z_SteuervorteilActivity extends AppCompatActivity {
    /**
     * Result views bound in onCreate; both calculation paths switch their visibility, so each
     * path's output can hide the other's.
     */
    TextView grossResultView, taxSavingView, savingsLabelView, advantageView, breakdownView, hintView;
    ScrollView scrollView;
    RelativeLayout resultLayout;
    private EditText salaryInput;
    private TaxDatabase taxDatabase;
    private com.google.firebase.analytics.FirebaseAnalytics analytics;
    /**
     * One calculator instance serves both calculation paths, so every tax figure shown comes from
     * it.
     */
    private final TaxCalculator taxCalculator = new TaxCalculator();


    /**
     * Reads the salary from the input field itself rather than from steuerBerechnen, so it works
     * even if that button was never pressed; the year picks which receipts are loaded and which
     * month factor is applied.
     */
    private void calculateAdvantageForYear(int year) {

        // Hole alle Items für das Jahr
        List<ExpenseEntry> items = taxDatabase.getDeductibleReceipts(year);

        // Kategorien holen
        String[] categories = getResources().getStringArray(R.array.categories_array);

        // One running total per entry of categories_array, in the same order; later code reads
        // indexes 0, 1 and 2, so the array needs at least three entries.
        double[] amountPerCategory = new double[categories.length];

        int index = 0;

        for (String category : categories) {
            double total = 0.0;
            // Kategorie muss im String enthalten sein

            for (ExpenseEntry item : items) {
                // Matching is by substring, so an item whose category text contains several
                // category names adds to each of those totals.
                if (item.getCategory().contains(category)) {
                    if (item.isLimitApplicable(this)) {
                        // Limited items are scaled by their month factor for the year, e.g. a
                        // remaining amount of 1200 with a factor of 0.5 adds 600.
                        total += item.getRemainingAmount() * item.getMonthFactor(this, year);
                    } else {
                        total += item.getRemainingAmount(); // Monatsfaktor wird nicht verwendet
                    }
                }
            }

            amountPerCategory[index] = total;
            index++;

        }

        // Geldformat für Ausgabe in Euro
        NumberFormat moneyFormat;

        moneyFormat = NumberFormat.getInstance(Locale.getDefault());

        // Exactly two decimals in the device locale: 1234.5 becomes 1.234,50 under German and
        // 1,234.50 under English.
        moneyFormat.setMaximumFractionDigits(2);
        moneyFormat.setMinimumFractionDigits(2);

        double salary = parseAmount(salaryInput.getText().toString());

        // Eingangsfilter: 10000 ist dabei nur ein grober Filter
        if (salary > 10000) {

            double werbungskosten;
            double sonderausgaben;
            double aussergewoehnlicheBelastungen;

            double taxWithoutReceipts;
            double taxWithReceipts;

            // Vergleichswerte ohne erfasste Ausgaben
            werbungskosten = 132.0;
            sonderausgaben = 60.0;
            aussergewoehnlicheBelastungen = 0.0;

            // Fixed values stand in for receipts here, so this baseline depends only on the
            // salary.
            taxWithoutReceipts = taxCalculator.calculateIncomeTax(salary, werbungskosten, sonderausgaben, aussergewoehnlicheBelastungen, 0.0, 0.0);

            // Summen der ersten drei Kategorien
            werbungskosten = amountPerCategory[1];
            // Category 1 feeds werbungskosten, category 0 sonderausgaben and category 2
            // aussergewoehnlicheBelastungen; reordering categories_array changes which sum goes
            // where.
            sonderausgaben = amountPerCategory[0];
            aussergewoehnlicheBelastungen = amountPerCategory[2];

            // The text below shows the baseline minus this value, clamped at zero: 3000 and 2800
            // give 200,00, while a higher tax with receipts gives 0,00.
            taxWithReceipts = taxCalculator.calculateIncomeTax(salary, werbungskosten, sonderausgaben, aussergewoehnlicheBelastungen, 0.0, 0.0);

            // Anzeige
            if (taxWithReceipts > taxWithoutReceipts) advantageView.setText(getString(R.string.bruttolohn, moneyFormat.format(0)));
            else advantageView.setText(getString(R.string.bruttolohn, moneyFormat.format(taxWithoutReceipts - taxWithReceipts)));
            advantageView.setVisibility(View.VISIBLE);

            // Lists the first three totals in array order, not in the order they were passed to
            // the tax calculation.
            breakdownView.setText(getString(R.string.advantage, moneyFormat.format(amountPerCategory[0]), moneyFormat.format(amountPerCategory[1]), moneyFormat.format(amountPerCategory[2])));
            breakdownView.setVisibility(View.VISIBLE);
        }

        // Warte 100 ms und rufe dann scrollDownAfterAdvantage auf
        scrollView.postDelayed(this::scrollDownAfterAdvantage, 100);
    }

    /**
     * Returns 0.0 for empty text or text no attempt can parse. Under German, "1234.56" has a dot
     * and no comma, so it becomes "1234,56" and parses as 1234.56. If the first parse fails, a
     * retry drops dots when a comma is present, or turns dots into commas otherwise.
     * NumberFormat.parse reads only the leading number, so trailing characters are ignored rather
     * than causing a failure.
     */
    private double parseAmount(String amountString) {

        Locale locale = Locale.getDefault();

        NumberFormat numberFormat;

        numberFormat = NumberFormat.getInstance(locale);

        double amount;

        // aus getText kommt nie null
        if (amountString.length() > 0) {
            try {
                // Bei deutscher Sprache gilt ein einzelner . als Dezimaltrenner
                if (locale.getLanguage().equals("de") && amountString.contains(".") && !amountString.contains(",")) {
                    amount = Objects.requireNonNull(numberFormat.parse(amountString.trim().replace(".", ","))).doubleValue();
                } else {
                    amount = Objects.requireNonNull(numberFormat.parse(amountString.trim())).doubleValue();
                }
            } catch (ParseException e) {
                try {
                    // Wenn , drin ist, entferne .
                    if (amountString.contains(",")) {
                        amount = Objects.requireNonNull(numberFormat.parse(amountString.trim().replace(".", ""))).doubleValue();
                    }
                    // Ersetze . mit ,
                    else {
                        amount = Objects.requireNonNull(numberFormat.parse(amountString.trim().replace(".", ","))).doubleValue();
                    }
                } catch (ParseException x) {
                    x.printStackTrace();
                    // Both callers treat 0.0 as below their 10000 threshold, so unparseable input
                    // produces no result.
                    amount = 0.0;
                }
            }
        } else {
            amount = 0.0;
        }

        return amount;
    }

    /**
     * Posted with a 100 ms delay so the views just made visible are laid out before the scroll
     * tries to reach them.
     */
    private void scrollDownAfterAdvantage() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollDownAfterResult() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity, including the category array and the result
        // strings, goes through the context returned by LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Public with a single View parameter, the signature an onClick handler named in a layout
     * needs.
     */
    public void jahr2018(View view) {
        calculateAdvantageForYear(2018);
    }

    public void jahr2019(View view) {
        calculateAdvantageForYear(2019);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_activity_main);

        // Erstelle Toolbar mit ActionBar
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // Ermittle ActionBar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // Setze den Namen und Home Button an
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.advantage_activity));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Textviews um Ausgabe anzuzeigen
        grossResultView = findViewById(R.id.gross_result);
        taxSavingView = findViewById(R.id.tax_saving);
        savingsLabelView = findViewById(R.id.savings_label);
        advantageView = findViewById(R.id.advantage);
        breakdownView = findViewById(R.id.breakdown);
        hintView = findViewById(R.id.hint);
        salaryInput = findViewById(R.id.salary_input);
        resultLayout = findViewById(R.id.result_layout);
        scrollView = findViewById(R.id.scroll_view);


        // Instanziiere Datenbank
        taxDatabase = new TaxDatabase(this);

        // Zugriff auf Firebase Analytics
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

    }

    // Berechnen des Steuervorteils
    public void steuerBerechnen(View view) {

        // Geldformat für Ausgabe in Euro
        NumberFormat moneyFormat;

        moneyFormat = NumberFormat.getInstance(Locale.getDefault());

        moneyFormat.setMaximumFractionDigits(2);
        moneyFormat.setMinimumFractionDigits(2);

        // entferne Cursor
        salaryInput.clearFocus();
        //Hole Bruttolohn aus EditView
        double gross = parseAmount(salaryInput.getText().toString());

        // Same 10000 threshold as calculateAdvantageForYear, but here a toast explains why nothing
        // is shown.
        if (gross > 10000) {

            Bundle bundle = new Bundle();
            bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_ID, "1");
            bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_NAME, "match");
            bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CONTENT_TYPE, "Bruttolohn:" + moneyFormat.format(gross));

            // Protokolliere event select_content
            analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_CONTENT,
                    bundle);

            grossResultView.setText(getString(R.string.potential_benefit,
                    moneyFormat.format(taxCalculator.calculateHealthInsurance(gross) + taxCalculator.calculatePensionInsurance(gross)),
                    moneyFormat.format(taxCalculator.calculateIncomeTax(gross, 132, 60, 0, 0, 0))));
            grossResultView.setVisibility(View.VISIBLE);

            resultLayout.setVisibility(View.VISIBLE);

            double taxWithoutReceipts = taxCalculator.calculateIncomeTax(gross, 132, 60, 0, 0, 0);

            // The saving is measured against fixed sample amounts passed in place of receipts, not
            // against the user's stored data.
            taxSavingView.setText(getString(R.string.bruttolohn, moneyFormat.format(taxWithoutReceipts - taxCalculator.calculateIncomeTax(gross, 760, 350, 380, 0, 0))));

            taxSavingView.setVisibility(View.VISIBLE);
            savingsLabelView.setVisibility(View.VISIBLE);
            // Hides the year-based results so figures from an earlier year calculation are not
            // shown next to a new salary's figures; a year button shows them again.
            advantageView.setVisibility(View.GONE);
            breakdownView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);

            // Warte 100 ms und rufe dann scrollDownAfterResult auf
            scrollView.postDelayed(this::scrollDownAfterResult, 100);
        } else {
            Toast.makeText(this, getString(R.string.no_calculation_toast), Toast.LENGTH_LONG).show();
        }
    }
}
