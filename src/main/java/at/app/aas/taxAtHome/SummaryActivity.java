/*
 * Shows the computed refund for one tax year's declaration and sells three paid actions for it
 * through in-app billing: an upload of the declaration, a PDF with data, and a PDF report.
 * onCreate takes the TaxRecord from the "record" extra, rebuilds it with TaxFormBuilder from that
 * year's deductible receipts, scores deductions into deductionCount, connects billing and asks for
 * prices. The button handlers einreichen, data and bericht check the terms checkbox, then go ahead
 * directly when a SharedPreferences flag marks the year as paid, and for upload and report also
 * when the score is below the threshold; otherwise they start a purchase. Verified purchases, new
 * or already owned, pass through handlePurchase, which sets the paid flag, books the fee as an
 * expense receipt and then uploads or completes the submission.
 */
package at.app.aas.taxAtHome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import at.app.aas.taxAtHome.webViewActivities.Upload2FonActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import app.tax2.TaxCalculator;
import app.tax2.TaxReportTracker;
import app.db.LocaleHelper;
import db.TaxDatabase;
import app.db.TaxReportBuilder;
import app.export.TaxFormBuilder;
import security.SignatureBuilder;
import security.SignatureVerifier;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SummaryActivity extends AppCompatActivity implements PurchasesUpdatedListener, PurchasesResponseListener {

    private static final String TAG = "SummaryActivity";

    /**
     * Holds the paid flags keyed by SKU (report flags without "neu"), plus "locale" and
     * "invited_friends_count"; assigned in onCreate before anything reads it.
     */
    private SharedPreferences prefs;
    private TaxDatabase database;
    /**
     * Replaced twice after onCreate reads it: by the TaxFormBuilder result and by the record an
     * upload returns in onActivityResult.
     */
    private TaxRecord taxRecord;
    private TaxReportTracker tracker;
    private TaxCalculator refundCalculator;

    /**
     * Built in setupBilling; launchPurchase, queryPrices and acknowledgePurchase all call it, so
     * setupBilling has to run before them, as onCreate does.
     */
    private BillingClient billingClient;

    /**
     * Both views are looked up at the end of onCreate and used by validateAgbChecked.
     */
    CheckBox agbCheckBox;
    ScrollView scrollView;

    /**
     * Matched in onActivityResult to recognise the result of the upload screen.
     */
    final int uploadRequestCode = 15;

    // Preise für die Berichte
    private String priceBericht = "6,99 Euro";
    /**
     * Display prices: replaced by the fallback values for years before 2021 in onCreate and by
     * store prices when a SKU query answers.
     */
    private String priceSteuererklaerung = "16,99 Euro";
    private String priceSteuerdata = "25,99 Euro";

    /**
     * Taken from the record in onCreate and used to build SKU strings, e.g. 2021 gives
     * "steuererklaerung.2021".
     */
    private int taxYear = 0;

    /**
     * Static and built in setupBilling; verifySignature reads it, so it must be set before any
     * purchase is handled.
     */
    private static String publicKey;

    private final int unusedLimit = 9;
    /**
     * Subtracted from "invited_friends_count" by completeSubmission when its penalty flag is true.
     */
    private final int invitedFriendsPenalty = 3;

    /**
     * Starts as the number of deductible receipts, then showTaxSummary adds 2 for a major
     * deduction and 1 for each of four others; e.g. 3 receipts plus a major and a first deduction
     * give 3 + 2 + 1 = 6.
     */
    private int deductionCount = 0;
    /**
     * Upload and report are charged when deductionCount is at least 5; with a score of 4 both go
     * ahead without a purchase.
     */
    private int deductionThreshold = 5;


    /**
     * The acknowledgement listener field is final, so it is set here; when an acknowledgement
     * answers it shows the thank-you toast.
     */
    public SummaryActivity() {
        final SummaryActivity activity = this;
        purchaseListener = billingResult -> activity.showThanks(billingResult);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (list != null)) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "User Canceled" + billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Nothing to do for items already owned
        } else {
            Log.d(TAG, "Other code" + billingResult.getResponseCode());
        }
    }

    private final AcknowledgePurchaseResponseListener purchaseListener;

    /**
     * Acknowledges only purchases in the PURCHASED state that are not yet acknowledged, so pending
     * ones wait; the answer goes to purchaseListener.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                final AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(ack, this.purchaseListener);
            }
        }
    }

    /**
     * Hands the current record back to the caller under "record" with RESULT_OK; used by back,
     * home and completeSubmission.
     */
    private void finishWithRecord() {
        final Intent intent = new Intent();
        intent.putExtra("record", taxRecord);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Applies one purchase after its signature checks out: for each SKU it stores the paid flag,
     * acknowledges, books the fee as a receipt and runs the bought action. The flag key equals the
     * SKU except for reports, whose key drops "neu" so it matches what bericht reads.
     */
    private void handlePurchase(Purchase purchase) {
        // A purchase whose signature fails is skipped entirely, so nothing is stored, booked or
        // acknowledged.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        for (String skuString : purchase.getSkus()) {
            acknowledgePurchase(purchase);
            Log.d(TAG, "Got a verified purchase: " + purchase);
            final SharedPreferences.Editor editor = prefs.edit();

            // A SKU not listed in the cases sets no flag and books nothing.
            switch (skuString) {
                // Data purchases for 2016 to 2020 book 9.99, then complete with the friends
                // penalty and the bfinv flag set.
                case "steuerdata.2016":
                case "steuerdata.2017":
                case "steuerdata.2018":
                case "steuerdata.2019":
                case "steuerdata.2020":
                    editor.putBoolean(skuString, true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(9.99, skuString);
                    completeSubmission(true, true);
                    break;
                // Data purchases for 2021 and 2022 book 25.99 instead.
                case "steuerdata.2021":
                case "steuerdata.2022":
                    editor.putBoolean(skuString, true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(25.99, skuString);
                    completeSubmission(true, true);
                    break;
                // Declaration purchases book the fee and continue to the upload screen rather than
                // finishing this activity.
                case "steuererklaerung.2014":
                    editor.putBoolean("steuererklaerung.2014", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(9.99, skuString);
                    startUploadActivity();
                    break;
                case "steuererklaerung.2015":
                    editor.putBoolean("steuererklaerung.2015", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(9.99, skuString);
                    startUploadActivity();
                    break;
                case "steuererklaerung.2016":
                    editor.putBoolean("steuererklaerung.2016", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(9.99, skuString);
                    startUploadActivity();
                    break;
                case "steuererklaerung.2017":
                    editor.putBoolean("steuererklaerung.2017", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(9.99, skuString);
                    startUploadActivity();
                    break;
                case "steuererklaerung.2018":
                    editor.putBoolean("steuererklaerung.2018", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(9.99, skuString);
                    startUploadActivity();
                    break;
                case "steuererklaerung.2019":
                    editor.putBoolean("steuererklaerung.2019", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(9.99, skuString);
                    startUploadActivity();
                    break;
                case "steuererklaerung.2020":
                    // Speichern, dass dieses Jahr bereits bezahlt wurde
                    editor.putBoolean("steuererklaerung.2020", true);
                    editor.apply();
                    // Bestätigung zu Google übermitteln
                    acknowledgePurchase(purchase);
                    // Rechnung in den Daten hinterlegen
                    addBookingEntry(9.99, skuString);
                    // Weiterleiten zum Steuerformular
                    startUploadActivity();
                    break;
                // From 2021 on the declaration fee booked is 16.99 instead of 9.99.
                case "steuererklaerung.2021":
                    editor.putBoolean("steuererklaerung.2021", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(16.99, skuString);
                    startUploadActivity();
                    break;
                case "steuererklaerung.2022":
                    editor.putBoolean("steuererklaerung.2022", true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(16.99, skuString);
                    startUploadActivity();
                    break;
                // Report purchases for 2014 to 2020 book 2.99 and complete with the penalty but
                // without bfinv.
                case "berichtneu.2014":
                case "berichtneu.2015":
                case "berichtneu.2016":
                case "berichtneu.2017":
                case "berichtneu.2018":
                case "berichtneu.2019":
                case "berichtneu.2020":
                    // E.g. "berichtneu.2020" is stored under "bericht.2020".
                    editor.putBoolean(skuString.replace("neu", ""), true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(2.99, skuString);
                    completeSubmission(true, false);
                    break;
                // Reports for 2021 and 2022 book 6.99.
                case "berichtneu.2021":
                    editor.putBoolean(skuString.replace("neu", ""), true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(6.99, skuString);
                    completeSubmission(true, false);
                    break;
                case "berichtneu.2022":
                    editor.putBoolean(skuString.replace("neu", ""), true);
                    editor.apply();
                    acknowledgePurchase(purchase);
                    addBookingEntry(6.99, skuString);
                    completeSubmission(true, false);
                    break;
            }
        }
    }

    /**
     * Builds the public key from four string resources with SignatureBuilder, then creates the
     * billing client with this activity as update listener and pending purchases enabled, and
     * connects.
     */
    private void setupBilling() {
        final String b64a = getString(R.string.b64);
        final String b64b = getString(R.string.b64b);
        final String b64c = getString(R.string.b64c);
        final String b64d = getString(R.string.b64d);
        SignatureBuilder signatureBuilder = new SignatureBuilder();
        String hash = signatureBuilder.build(b64c, b64a + "+" + b64b)
                + signatureBuilder.build(b64d, b64b + "-" + b64a);
        // Stored in the static field that verifySignature reads.
        SummaryActivity.publicKey = hash;

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned in-app purchases come back in onQueryPurchasesResponse and go through
                    // handlePurchase just like new ones.
                    SummaryActivity.this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, SummaryActivity.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // On disconnection the user only sees a toast; this code makes no reconnection
                // attempt.
                Toast.makeText(SummaryActivity.this, "Retry your purchase!", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Asks the store for details of one SKU; launchPurchaseIfMatched receives them and starts the
     * billing flow.
     */
    private void launchPurchase(final String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        final SummaryActivity activity = this;

        billingClient.querySkuDetailsAsync(params.build(), (BillingResult billingResult, List<SkuDetails> list) ->
                activity.launchPurchaseIfMatched(sku, billingResult, list)
        );

    }

    /**
     * Assigns prices by substring of the returned SKU ("bericht", "steuerer", "steuerda") and
     * shows them; the report price is only shown when deductionCount exceeds 5.
     */
    private void updatePricesFromSkus(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (SkuDetails details : list) {
                String skuString = details.getSku();

                if (skuString.contains("bericht")) {
                    priceBericht = details.getPrice();
                    if (deductionCount > 5) {
                        ((TextView) findViewById(R.id.neue_info_bericht)).setText(priceBericht);
                    }
                }
                if (skuString.contains("steuerer")) {
                    priceSteuererklaerung = details.getPrice();
                    ((TextView) findViewById(R.id.neue_info_steuer)).setText(priceSteuererklaerung);
                }
                if (skuString.contains("steuerda")) {
                    priceSteuerdata = details.getPrice();
                    ((TextView) findViewById(R.id.neue_info_data)).setText(priceSteuerdata);
                }
            }
        }
    }

    /**
     * Updates cached prices the same way as updatePricesFromSkus without touching the views, and
     * starts the billing flow only when a returned SKU equals the one asked for.
     */
    private void launchPurchaseIfMatched(String sku, BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (SkuDetails details : list) {
                String skuString = details.getSku();
                if (skuString.contains("bericht")) {
                    priceBericht = details.getPrice();
                }
                if (skuString.contains("steuerer")) {
                    priceSteuererklaerung = details.getPrice();
                }
                if (skuString.contains("steuerdata")) {
                    priceSteuerdata = details.getPrice();
                }
                if (sku.equals(skuString)) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(list.get(0)).build();
                    billingClient.launchBillingFlow(SummaryActivity.this, flowParams);
                }
            }
        }
    }

    /**
     * Asks for the 2021 SKUs of all three products whatever taxYear is; the answer is shown by
     * updatePricesFromSkus.
     */
    public void queryPrices() {
        List<String> skuList = new ArrayList<>();
        skuList.add("steuererklaerung.2021");
        skuList.add("berichtneu.2021");
        skuList.add("steuerdata.2021");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        final SummaryActivity activity = this;

        billingClient.querySkuDetailsAsync(params.build(), (BillingResult billingResult, List<SkuDetails> list) ->
                activity.updatePricesFromSkus(billingResult, list)
        );
    }

    /**
     * Called through purchaseListener when an acknowledgement answers.
     */
    private void showThanks(BillingResult billingResult) {
        Toast.makeText(this,
                        "Danke für deinen Einkauf!", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Linkify transform filter: ignores the matched text and gives the agb_link resource as the
     * link target for "AGB".
     */
    private String getAgbLinkText(Matcher matcher, String string) {
        return getString(R.string.agb_link);
    }

    private void scrollToTop() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Books a bought fee as a receipt for today: next receipt id, the "/KeinBeleg" path, a
     * description of the resource prefix plus the SKU, category "Werbungskosten - Sonstige" and
     * the amount.
     */
    private void addBookingEntry(double amount, String name) {
        ExpenseEntry entry = new ExpenseEntry(database.nextReceiptId(), "/KeinBeleg", getString(R.string.rechnung_) + name, getTodayDate(),
                "Werbungskosten - Sonstige", amount, 0, 0, true, getTodayDate());
        database.insertReceipt(entry);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        processPurchases(list);
    }

    /**
     * Logs the count, then hands each purchase to handlePurchase; a null list is logged and
     * nothing more happens.
     */
    private void processPurchases(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            Log.d(TAG, "processPurchases: " + purchaseList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        if (purchaseList != null) {
            for (Purchase purchaseHistoryRecord : purchaseList) {
                handlePurchase(purchaseHistoryRecord);
            }
        }
    }

    /**
     * Throws when the key still holds the placeholder text; otherwise SignatureVerifier decides,
     * and an IOException counts as a failed check so the purchase is skipped.
     */
    private boolean verifySignature(String signedData, String signature) {
        if (SummaryActivity.publicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please update your app's public key at: "
                            + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return SignatureVerifier.verifyPurchase(SummaryActivity.publicKey, signedData, signature);
        } catch (final IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * month is zero-based as Calendar gives it, hence the +1; day and month are padded to two
     * digits, e.g. (2021, 2, 5) gives "05.03.2021".
     */
    private String formatDate(final int year, final int month, final int day) {
        String yearString = "" + year;
        String monthString = "" + (month + 1);
        String dayString = "" + day;

        if ((month + 1) < 10) {
            monthString = "0" + (month + 1);
        }
        if (day < 10) {
            dayString = "0" + day;
        }
        return dayString + "." + monthString + "." + yearString;
    }

    /**
     * Today's date from Calendar in the default time zone, formatted as dd.MM.yyyy.
     */
    private String getTodayDate() {
        final Date defaultDate = new Date();
        final Date mDate = new Date(defaultDate.getTime());
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);

        final int year = (calendar.get(Calendar.YEAR));
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        return formatDate(year, month, day);
    }

    /**
     * Saves the record through the tracker, raises deductionCount from the record's deduction
     * flags, shows the refund computed by TaxCalculator, and hides the tax-office button when the
     * stored locale is "DE".
     */
    private void showTaxSummary() {
        final double[] result = taxRecord.getAmounts();

        tracker.save(taxRecord);

        if (taxRecord.hasMajorDeduction()) {
            deductionCount += 2;
        }
        if (taxRecord.hasFirstDeduction()) {
            deductionCount++;
        }
        if (taxRecord.hasSecondDeduction()) {
            deductionCount++;
        }
        if (taxRecord.hasThirdDeduction()) {
            deductionCount++;
        }
        if (taxRecord.hasFourthDeduction()) {
            deductionCount++;
        }

        refundCalculator = new TaxCalculator();
        double refund = refundCalculator.calculateRefund(result, taxRecord);

        TextView refundAmountText = findViewById(R.id.erstattung_betrag);
        refundAmountText.setText(formatAmount(refund));

        // For germans:
        String locale = prefs.getString("locale", "AT");
        Objects.requireNonNull(locale);
        if (locale.equals("DE")) {
            findViewById(R.id.einreichen_bfinv).setVisibility(View.GONE);
        }
    }

    /**
     * Two fixed decimals in the default locale plus the currency resource, e.g. 1234.5 gives
     * "1.234,50" followed by that suffix in a German locale.
     */
    private String formatAmount(double amount) {
        final NumberFormat mFormat = NumberFormat.getInstance(Locale.getDefault());
        mFormat.setMaximumFractionDigits(2);
        mFormat.setMinimumFractionDigits(2);
        return mFormat.format(amount) + " " + getString(R.string.d_eu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        final Toolbar toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);

        // Without a "record" extra the activity finishes at once and nothing below runs.
        if (getIntent().hasExtra("record")) {
            this.taxRecord = getIntent().getParcelableExtra("record");
            Objects.requireNonNull(this.taxRecord);
            taxYear = taxRecord.getYear();
        } else {
            finish();
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format("Erklärung %s", taxYear));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.tracker = new TaxReportTracker(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        database = new TaxDatabase(this);

        // The same receipt list feeds the form builder and the starting deduction score.
        final List<ExpenseEntry> mRecordList = database.getDeductibleReceipts(taxYear);
        TaxFormBuilder formBuilder = new TaxFormBuilder(this, mRecordList, this.taxRecord, false,
                String.format("Arbeitnehmerveranlagung_%s.xml", taxRecord.getYear()));
        this.taxRecord = formBuilder.getForm();

        deductionCount = mRecordList.size();

        showTaxSummary();

        setupBilling();
        queryPrices();

        // Older years fall back to lower prices; the asynchronous store answer can still overwrite
        // them later.
        if (taxRecord.getYear() < 2021) {
            priceBericht = "2,99 Euro";
            priceSteuererklaerung = "9,99 Euro";
            priceSteuerdata = "9,99 Euro";
        }

        // The report price is only filled in when the score exceeds the threshold, e.g. 6 > 5.
        if (deductionCount > deductionThreshold) {
            ((TextView) findViewById(R.id.neue_info_bericht)).setText(priceBericht);
        }
        ((TextView) findViewById(R.id.neue_info_data)).setText(priceSteuerdata);
        ((TextView) findViewById(R.id.neue_info_steuer)).setText(priceSteuererklaerung);

        // For germans:
        String locale = prefs.getString("locale", "AT");
        Objects.requireNonNull(locale);
        // Users with locale "DE" do not see the info line.
        if (locale.equals("DE")) {
            findViewById(R.id.info_zeile).setVisibility(View.GONE);
        }

        agbCheckBox = findViewById(R.id.checkBox);
        scrollView = findViewById(R.id.summary_scroll_view);
        // Turns the text "AGB" in the checkbox label into a link whose target is given by
        // getAgbLinkText.
        final Pattern pattern = Pattern.compile("AGB");
        Linkify.TransformFilter transformFilter = this::getAgbLinkText;
        Linkify.addLinks(agbCheckBox, pattern, "", null, transformFilter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper before the activity uses it.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * For "DE" users an empty receipt list stops with a failure toast; otherwise a toast announces
     * the report and a TaxReportBuilder is created with the receipts, year and bfinv flag.
     */
    public void exportPdf(final int taxYear, boolean bfinv) {

        final List<ExpenseEntry> mRecordList = database.getDeductibleReceipts(taxYear);
        if (mRecordList.isEmpty()) {
            String loc = prefs.getString("locale", "AT");
            Objects.requireNonNull(loc);
            if (loc.equals("DE")) {
                Toast.makeText(this, String.format(getString(R.string.create_pdf_fail), taxYear),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        Toast.makeText(this,
                        String.format("Der PDF-Bericht für das Jahr %s wird erstellt! Das kann einige Zeit dauern.", taxYear),
                        Toast.LENGTH_LONG)
                .show();
        new TaxReportBuilder(this, mRecordList, taxYear, bfinv);

    }

    /**
     * Marks the record state 2 and saves that, optionally lowers "invited_friends_count" by
     * invitedFriendsPenalty (e.g. 1 becomes -2, no lower bound), exports the PDF and returns the
     * record to the caller.
     */
    private void completeSubmission(boolean penalty, boolean bfinv) {
        taxRecord.setState(2);
        database.updateTaxDeclarationStatus(taxRecord);
        if (penalty) {
            final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            int invitedFriends = mPrefs.getInt("invited_friends_count", 0);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("invited_friends_count", (invitedFriends - invitedFriendsPenalty));
            editor.apply();
        }
        exportPdf(taxRecord.getYear(), bfinv);
        finishWithRecord();
    }

    /**
     * Sends the record under "SteuerAPI"; the result comes back in onActivityResult under the same
     * key.
     */
    private void startUploadActivity() {
        Intent uploadIntent = new Intent(this, Upload2FonActivity.class);
        uploadIntent.putExtra("SteuerAPI", taxRecord);
        startActivityForResult(uploadIntent, uploadRequestCode);
    }

    /**
     * When the terms box is unchecked, marks it with an error and scrolls to the top after 250 ms,
     * then returns false so the caller does nothing more.
     */
    private boolean validateAgbChecked() {
        if (!agbCheckBox.isChecked()) {
            agbCheckBox.setError(getString(R.string.agb_error));
            final SummaryActivity activity = this;
            scrollView.postDelayed(() -> {
                activity.scrollToTop();
            }, 250);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // The record is replaced only by a successful upload result that carries the record extra.
        if (requestCode == uploadRequestCode && resultCode == RESULT_OK && data != null && data.hasExtra("SteuerAPI")) {
            taxRecord = data.getParcelableExtra("SteuerAPI");
        }
    }

    @Override
    public void onBackPressed() {
        finishWithRecord();
    }

    /**
     * Upload button: a paid year uploads directly; otherwise a score of at least the threshold
     * starts the purchase and a lower one uploads without charge.
     */
    public void einreichen(View view) {
        if (validateAgbChecked()) {
            final String sku = String.format("steuererklaerung.%s", taxYear);
            // Wenn bereits damit bezahlt, dann startet der Upload
            if (prefs.getBoolean(sku, false)) {
                Log.i(TAG, "entere4");
                startUploadActivity();
            } else {
                if (deductionCount >= deductionThreshold) {
                    Log.i(TAG, "enteres");
                    launchPurchase(sku);
                } else {
                    Log.i(TAG, "enteres2");
                    startUploadActivity();
                }
            }
        }

    }

    /**
     * Data button: no threshold applies, so an unpaid year always starts a purchase; a paid one
     * completes without the penalty.
     */
    public void data(View view) {
        if (validateAgbChecked()) {
            final String sku = String.format("steuerdata.%s", taxYear);
            if (prefs.getBoolean(sku, false)) {
                Log.i(TAG, "entere4");
                completeSubmission(false, true);
            } else {
                Log.i(TAG, "enteres");
                launchPurchase(sku);
            }
        }
    }

    /**
     * Report button: checks the flag key without "neu"; below the threshold it completes for free
     * but with the friends penalty.
     */
    public void bericht(View view) {
        if (validateAgbChecked()) {
            final String sku = String.format("berichtneu.%s", taxYear);
            if (prefs.getBoolean(sku.replace("neu", ""), false)) {
                Log.i(TAG, "entere4");
                completeSubmission(false, false);
            } else {
                if (deductionCount >= deductionThreshold) {
                    Log.i(TAG, "enteres");
                    launchPurchase(sku);
                } else {
                    Log.i(TAG, "enteres2");
                    completeSubmission(true, false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithRecord();
        }
        return true;
    }

}
