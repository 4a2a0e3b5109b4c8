/*
 * Builds a year's tax report as HTML from asset templates, turns it into a PDF (optionally packed
 * into a ZIP with CSV data) and asks the system to open it. The constructor loads preferences and
 * templates, sets up formats and output paths, and starts a worker thread. That thread runs
 * generateReport: it fills either the "DE" template or the other one, then adds the per-category
 * detail sections and the receipt appendix, and finally hands the finished HTML to openReport. The
 * steps share mutable fields: the two report strings lose their placeholders one replacement at a
 * time, and categoryNames and categoryCodes are set by the fill step and read by the later steps,
 * so that order must hold. Expense entries arrive as a raw List whose elements are cast to
 * ExpenseEntry wherever they are read.
 */
package app.db;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.ArraysKt;

import at.app.aas.taxAtHome.R;
import db.TaxDatabase;

import app.tax.CryptoDeclaration;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import app.tax2.TaxCalculator;
import app.export.TaxFormBuilder;
import app.pdf.PdfExporter;
import app.zip.ZipArchiver;

/**
 * Creating an instance is what starts the export; no other call is needed to begin it.
 */
public class TaxReportBuilder {

    /**
     * Template for every locale other than "DE"; each fill step replaces its placeholders in this
     * string, and openReport converts what is left into the PDF.
     */
    private String reportHtml;
    /**
     * Year-specific template used when the locale is "DE"; fillGermanReport and the DE branches of
     * the later steps fill it the same way reportHtml is filled.
     */
    private String reportDeHtml;
    /**
     * Context as passed in by the caller, used for the databases, the FileProvider URIs and
     * starting the viewer activity, while appContext serves resources.
     */
    private final Context context;


    /**
     * Fragments read once in the constructor and copied with String.replace for every row; because
     * one try block loads them all, an IOException on any asset leaves that field and every field
     * after it null.
     */
    private String pdfTemplate;
    private String imageTemplate;
    private String noImageTemplate;
    private String summaryItemTemplate;
    private String detailSectionTemplate;
    private String detailItemTemplate;
    private String detailItemAfaTemplate;
    private String detailItemFahrtTemplate;
    private String detailCarTemplate;

    /**
     * Context returned by LocaleHelper.setLocale for the stored locale; resource strings, string
     * arrays and assets are read through it so the report follows that locale.
     */
    private final Context appContext;
    /**
     * Raw list of entries; every loop casts each element to ExpenseEntry, so any other element
     * type raises ClassCastException on the worker thread.
     */
    private final List items;
    /**
     * Pattern from R.string.date_format; used to stamp the generation time into the report file
     * name.
     */
    private SimpleDateFormat dateFormat;
    private final int year;
    private NumberFormat numberFormat;
    private final TaxDatabase database;
   /**
    * Codes parallel to categoryNames, set by the fill step (after the merges in fillSimpleReport,
    * or per year in fillGermanReport) and read by buildDetailSections for its section headers, so
    * that step depends on the fill having run first.
    */
   private String[] categoryCodes;
    /**
     * Public Documents subfolder ending in a separator; the PDF and the pre-Q ZIP are written
     * here, and exportPdfPages writes its page images to the same folder.
     */
    private String documentsDir;
    private String downloadsDir;

    /**
     * Category names for the report year; their order matches the code arrays by position, so one
     * index picks a name and its code in every loop that walks them.
     */
    private String[] categoryNames;
    /**
     * One-based counters kept as fields and reset at the start of each loop; they form labels such
     * as "code.3" for the third listed item of a category and "code.3.2" for that item's second
     * file.
     */
    private int categoryIndex;
    private int itemIndex;
    private String reportPath;
    private String reportFileName;
    /**
     * From the preference, default true: receipt images and PDF pages are embedded in the
     * appendix; when false only a text line with the file path is written. generateReport sets it
     * to false to retry after an OutOfMemoryError.
     */
    private boolean externalizeFiles;
    /**
     * BitmapFactory inSampleSize for receipt photos: 2 decodes at half width and height, a quarter
     * of the pixels. It also names the cache folder in savePhotoCopy, so copies made at different
     * sizes don't mix.
     */
    private int imageSampleSize;
    private File reportFile;
    /**
     * When true, openReport also exports CSV data, packs everything into a ZIP and opens that
     * instead of the PDF.
     */
    private final boolean zipExport;
    /**
     * Read from preferences with default "AT"; "DE" selects the German template and code tables,
     * and any other value selects the other path.
     */
    private final String locale;
    /**
     * Created only on the non-DE path in generateReport; createZip adds its output file when there
     * is one, so a ZIP made on the DE path holds no such file.
     */
    private TaxFormBuilder fonXmlBuilder = null;
    private static final String TAG = "c";
    /**
     * Running sum of one category, cleared before each category in buildDetailSections and
     * fillGermanReport.
     */
    private double categoryTotal;
    /**
     * Settings and templates load synchronously here, then startReport hands the rest to a
     * background thread and the constructor returns.
     */
    public TaxReportBuilder(Context context, List items, int year, boolean zipExport) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                           locale =   sharedPreferences.getString("locale", "AT");

        this.context = context;
        // Later resource lookups go through appContext, so texts come out in the chosen locale
        // even when the device uses another one.
        this.appContext = LocaleHelper.setLocale(context,locale);
        this.items = items;
        this.year = year;
        this.zipExport = zipExport;
        database = new TaxDatabase(this.context);



        // The preference stores the sample size as text; a non-numeric value falls back to 1,
        // which decodes photos at full size.
        try {
            String cameraRes = sharedPreferences.getString("pref_key_camera_resolution", "1");
            imageSampleSize = Integer.parseInt(Objects.requireNonNull(cameraRes));
        }catch (NumberFormatException e){
            Log.i(TAG,String.valueOf(e));
            imageSampleSize = 1;
        }
        // Default true means a fresh install embeds images until the user turns it off.
        externalizeFiles = sharedPreferences.getBoolean("pref_key_externalize_files", true);


        try {

            // The non-DE template is loaded for every locale and has no year variants.
            reportHtml = readAsset("report-" +"AT" + ".html");
            // DE template by year: 2021 and later share one file, 2020 and 2019 have their own,
            // and earlier years use the base file.
            if (this.year >= 2021) {
                reportDeHtml = readAsset("report-" +"DE" + "-2021.html");
            }else if(this.year == 2020){
                reportDeHtml = readAsset("report-" +"DE" + "-2020" + ".html");
            }else if(this.year == 2019){
                reportDeHtml = readAsset("report-" +"DE" + "-2019" + ".html");
            } else {
                reportDeHtml = readAsset("report-" +"DE" + ".html");
            }
                pdfTemplate = readAsset("pdf.html"); // NON-NLS
                imageTemplate = readAsset("image.html"); // NON-NLS
                noImageTemplate = readAsset("no_image.html"); // NON-NLS
                summaryItemTemplate = readAsset("summary_item.html"); // NON-NLS
                detailSectionTemplate = readAsset("detail_section.html"); // NON-NLS
                detailItemTemplate = readAsset("detail_item.html"); // NON-NLS
                detailItemAfaTemplate = readAsset("detail_item_afa.html"); // NON-NLS
                detailItemFahrtTemplate = readAsset("detail_item_fahrt.html"); // NON-NLS
                detailCarTemplate = readAsset("detail_car.html"); // NON-NLS

        } catch (IOException e) {

            // A failed asset is only logged; the constructor goes on and the report is built from
            // whichever strings loaded.
            e.printStackTrace();
        }
        // initFormats must run before initPaths, which formats the current time with dateFormat.
        initFormats();


        initPaths();

        startReport();
    }

    private void initPaths() {
        String reportGenerationDate = dateFormat.format(new Date());
        documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "TaxAtHome" + File.separator;

        downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "TaxAtHome" + File.separator;

        // Year and generation time name the file, e.g. year 2022 gives "Steuerbericht_2022_"
        // followed by the formatted time and ".pdf".
        reportFileName = String.format("Steuerbericht_%s_%s.pdf", this.year, reportGenerationDate);
        reportPath = documentsDir + reportFileName;
    }

    private void startReport() {
        // Recomputes the paths, so the time in the file name is the time of this call.
        initPaths();
        reportFile = new File(reportPath);
        File myDir = new File(documentsDir);
        // mkdirs creates the whole chain; its result is ignored, so a failure only shows later
        // when the PDF or page images are written.
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        // This toast is made on the constructor's thread, which therefore needs a Looper, as Toast
        // requires.
        Toast.makeText(this.appContext,
                "Die PDF-File/ZIP-File wird erstellt findest du im Documents/TaxAtHome oder Downloads folder!", Toast.LENGTH_SHORT).show();
        // Shared with the worker, which sets it after rebuilding the appendix without images.
        final AtomicBoolean outOfMemory = new AtomicBoolean(false);
        // All report building, PDF conversion and the viewer launch run on this thread; UI
        // feedback from it has to be posted to the main looper, as openReport does.
        Thread thread = new Thread(() -> generateReport(items, outOfMemory));
        thread.start();

        if (outOfMemory.get()) {
            Toast.makeText(this.appContext,
                    "Es wurden keine Grafiken zum PDF-Bericht hinzugefügt! (zu wenig RAM, reduziere die Auflösung deiner Bilder in den Einstellungen von Tax@Home.)",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads a UTF-8 asset line by line and joins the lines without separators, so line breaks
     * vanish and templates must not depend on a newline between tokens.
     */
    private String readAsset(String fileName) throws IOException {

        StringBuilder buf = new StringBuilder();
        InputStream in = this.appContext.getAssets().open(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

        String str;
        while ((str = reader.readLine()) != null) {
            buf.append(str);
        }
        reader.close();
        return buf.toString();

    }

    /**
     * String.replace swaps every literal occurrence, not a regex, so tokens such as "#FB+#" match
     * as written and a token used twice is filled in both places. A token that is already gone is
     * a no-op, which the default-value pass in fillSimpleReport relies on.
     */
    private String replacePlaceholder(String html, String placeholder, String value) {
        return html.replace(placeholder, value);
    }

    /**
     * Two fixed decimals in the device's default locale; in a German locale 1234.5 prints as
     * "1.234,50".
     */
    private void initFormats() {
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        dateFormat = new SimpleDateFormat(getString(R.string.date_format));
    }


    /**
     * Fills the non-DE template: header texts, rows for special allowances, the category summary
     * with code merges, savings at four income levels, the other income schedules and the capital
     * block. It also sets categoryNames and categoryCodes for the later steps.
     */
    private void fillSimpleReport(List items) {


        reportHtml = replacePlaceholder(reportHtml, "#YEAR#", String.valueOf(year));

        reportHtml = replacePlaceholder(reportHtml, "#ANLESER#", getString(R.string.anleser));

        // Tax types 2 and 1 get their own instructions, with type 1 formatting in the following
        // year (report year 2022 shows 2023); any other value gets the general text.
        int taxType = database.getTaxType();
        if (taxType == 2) {
            reportHtml = replacePlaceholder(reportHtml, "#HOWTO#", getString(R.string.howto_arbeitnehmer));

        } else if (taxType == 1) {
            reportHtml = replacePlaceholder(reportHtml, "#HOWTO#",  String.format(getString(R.string.howto_arbeitnehmer_sonstige), year + 1));
        } else {

            reportHtml = replacePlaceholder(reportHtml, "#HOWTO#", getString(R.string.howto));
        }


        // Device model, SDK level and version text are appended to the terms block of the report.
        String deviceInfo = deviceName()+", "+getAndroidSdkInfo()+", "+String.format(getString(R.string.version), 309);
        SimpleDateFormat datumFormat = new SimpleDateFormat(appContext.getString(R.string.datum_format));

        // Resource texts break lines with "\n"; turning it into "</br>" keeps the breaks in HTML,
        // where plain newlines would collapse.
        reportHtml = replacePlaceholder(reportHtml, "#AGB#", getString(R.string.agb) + "</br>" + getString(R.string.invalid).replace("\n", "</br>")+ "</br>"+deviceInfo);

        reportHtml = replacePlaceholder(reportHtml, "#TAXTEAM#",
                getString(R.string.agb_unterschift).replace("\n", "</br>") + "</br>" + String.format(getString(R.string.taxTeam), datumFormat.format(new Date())));
        reportHtml = replacePlaceholder(reportHtml, "#DATE#", datumFormat.format(new Date()));





        // The record filled for this year drives both the special rows here and the savings
        // estimate further down.
        TaxDatabase taxDatabase = new TaxDatabase(context);
        TaxRecord taxRecord =    taxDatabase.fillTaxDeclaration(new TaxRecord(this.context,this.year, 0));
        // Collects two-column table rows; each set flag adds its rows in the order of the checks
        // below.
        StringBuilder specialBuilder = new StringBuilder();


        // Each set flag writes "Ja" into its own placeholder; the defaults further down only reach
        // placeholders that are still present, so the flags must be handled first.
        if (taxRecord.isCommuter()) {
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  getString(R.string.street), formatPrice(taxRecord.getCommuterAllowance())));
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  getString(R.string.km), formatPrice(taxRecord.getCommuterEuro())));
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>", " ", getString(R.string.bericht_ueberpruefen)));
            reportHtml = replacePlaceholder(reportHtml, "#PENDELN#", "Ja"); // NON-NLS


        }
        if (taxRecord.isPensionShare()) {
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  getString(R.string.arbeitszimmer), "Ja")); // NON-NLS

            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>", " ", getString(R.string.bericht_ueberpruefen)));
            reportHtml = replacePlaceholder(reportHtml, "#PENSION#", "Ja"); // NON-NLS


        }

        if (taxRecord.isSoleEarner()) {
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  getString(R.string.avab_label), "Ja"));

            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",   getString(R.string.kind), String.valueOf(taxRecord.getChildCount())));
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>", " ", getString(R.string.bericht_ueberpruefen)));
            reportHtml = replacePlaceholder(reportHtml, "#AVAB#", "Ja"); // NON-NLS

            // Both this branch and the single-parent branch fill #KIND#; the first replacement
            // removes the token, so the second changes nothing, and both would write the same
            // child count anyway.
            reportHtml = replacePlaceholder(reportHtml, "#KIND#", String.valueOf(taxRecord.getChildCount())); // NON-NLS


        }

        if (taxRecord.isSingleParent()) {
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  getString(R.string.aeab_label), "Ja"));

            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",     getString(R.string.kind), String.valueOf(taxRecord.getChildCount())));
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>", " ", getString(R.string.bericht_ueberpruefen)));
            reportHtml = replacePlaceholder(reportHtml, "#AEAB#", "Ja"); // NON-NLS

            reportHtml = replacePlaceholder(reportHtml, "#KIND#", String.valueOf(taxRecord.getChildCount())); // NON-NLS


        }
        // Any count above zero marks the bonus; the count itself is not printed.
        if(taxRecord.getFamilyBonusCount() > 0){
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  "Familienbonus Plus", "Ja")); // NON-NLS

            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>", " ", getString(R.string.bericht_ueberpruefen)));
            reportHtml = replacePlaceholder(reportHtml, "#FB+#", "Ja"); // NON-NLS


        }

        if (taxRecord.isLowEarner()) {
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  getString(R.string.gering), "Ja")); // NON-NLS

            reportHtml = replacePlaceholder(reportHtml, "#GERING#", "Weniger als 6.000 Euro"); // NON-NLS


        }

        // Like the low-earner row above, this flag adds a single row with no review hint after it.
        if (taxRecord.hasMaintenanceDeduction()) {
            specialBuilder.append(String.format("<tr class=\"details\"><td style=\"font-weight:bold;\" > %s </td><td  style=\"text-align:right;\"> %s </td></tr>",  getString(R.string.unterhaltsabsetzbetrag), "Ja")); // NON-NLS

            reportHtml = replacePlaceholder(reportHtml, "#UHAB#", "Ja"); // NON-NLS
        }


        // Placeholders not filled above get their default values
        reportHtml = replacePlaceholder(reportHtml, "#PENDELN#", "Nein"); // NON-NLS
        // Commuter and pension fall back to "Nein", the other flags to a blank or empty text, and
        // #KIND# further down to "-".
        reportHtml = replacePlaceholder(reportHtml, "#PENSION#", "Nein"); // NON-NLS
        reportHtml = replacePlaceholder(reportHtml, "#GERING#", " "); // NON-NLS
        reportHtml = replacePlaceholder(reportHtml, "#FB+#", " "); // NON-NLS

        reportHtml = replacePlaceholder(reportHtml, "#AVAB#", ""); // NON-NLS

        reportHtml = replacePlaceholder(reportHtml, "#AEAB#", ""); // NON-NLS
        reportHtml = replacePlaceholder(reportHtml, "#UHAB#", ""); // NON-NLS

        // Occupation comes from the database; String.replace throws NullPointerException if it is
        // null.
        reportHtml = replacePlaceholder(reportHtml, "#JOB#", taxDatabase.getOccupation()); // NON-NLS
        reportHtml = replacePlaceholder(reportHtml, "#KIND#", "-");
        // Inserts the rows collected above; the text is empty when no flag was set.
        reportHtml = replacePlaceholder(reportHtml, "#SPECIAL#",specialBuilder.toString());


        // Code and name arrays per year: 2021 on and 2020 have their own, and every earlier year
        // shares the base arrays.
        String[] categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes17);
        categoryNames = appContext.getResources().getStringArray(R.array.category_names);
        categoryIndex = 1;

        if(this.year >= 2021){
            categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes19);

            categoryNames = appContext.getResources().getStringArray(R.array.category_names21);
        }     else if (this.year == 2020){
            categoryCodesST =   appContext.getResources().getStringArray(R.array.anlagen_codes18);

            categoryNames = appContext.getResources().getStringArray(R.array.category_names20);
        }

        // Sized by the code array but indexed by category position, so the name array must not be
        // longer than the code array.
        double []categorySum = new double[categoryCodesST.length];

        // Matches by exact category equality. Limited items add remainingAmount times monthFactor,
        // and only while remainingFraction exceeds -1e-5, a tolerance that treats rounding noise
        // just below zero as zero; e.g. 600 with a factor of 0.5 adds 300. Other items add
        // remainingAmount in full.
        for (String categoryName : categoryNames) {
            double categorySummary = 0;
            for (Object item : items) {
                if (categoryName.equals(((ExpenseEntry) item).getCategory())) {
                    if (((ExpenseEntry) item).isLimitApplicable(appContext)) {
                        if (((ExpenseEntry) item).getRemainingFraction(appContext, year) > -1e-5) {
                            categorySummary += ((ExpenseEntry) item).getRemainingAmount() * ((ExpenseEntry) item).getMonthFactor(appContext, year);
                        }
                    } else {
                        categorySummary += ((ExpenseEntry) item).getRemainingAmount();
                    }


                }
            }
            // Any category whose name contains "Ergonomisch" is capped at 150: a sum of 210
            // becomes 150, while 120 stays.
            if(categoryName.contains("Ergonomisch")){
                if(categorySummary> 150d){
                    categorySummary = 150d;
                }
            }
            // categoryIndex starts at 1, so the first category lands in slot 0 and the index ends
            // one past the last category.
            categorySum[categoryIndex - 1] = categorySummary;
            categoryIndex++;
        }
         String []mergePairs = categoryCodesST;

        // Before 2021, codes are regrouped from a table of "target,source" strings. The first pair
        // renames the code equal to its source to its target and marks that slot; every later pair
        // finds its source code, adds that slot's sum to the marked slot and zeroes it. E.g. pairs
        // "T,A" and "T,B" with sums A=50 and B=30 leave T=80 and B=0.
        if(this.year < 2021) {
            mergePairs = appContext.getResources().getStringArray(R.array.annere_code21to19);

            // Each table entry must contain a comma, or reading index 1 of the split throws
            // ArrayIndexOutOfBoundsException.
            String[][] pairs = new String[mergePairs.length][];
            int targetIndex = 0;
            for (int i = 0; i < pairs.length; i++) {
                pairs[i] = mergePairs[i].split(",");
                for (int j = 0; j < categoryCodesST.length; j++) {
                    if (categoryCodesST[j].equals(pairs[i][1])) {
                        if (i == 0) {

                            categoryCodesST[j] = pairs[i][0];
                            targetIndex = j;
                        } else {
                            categorySum[targetIndex] = categorySum[targetIndex] + categorySum[j];
                            categorySum[j] = 0;
                        }

                    }
                }
            }

        }

        // Column of each "old,new" pair that is matched against the codes; the other column replaces it
        int matchColumn;
        // A second regrouping that runs for every year with the same first-pair rule: from 2017
        // the table is read as "source,target" (column 0 matched), for earlier years as
        // "target,source" (column 1 matched).
        if(this.year >= 2017) {
            mergePairs = appContext.getResources().getStringArray(R.array.zuenderefam17_19);
            matchColumn = 0;

        } else{
            mergePairs = appContext.getResources().getStringArray(R.array.zuenderefam);
            matchColumn = 1;
        }
        String[][] pairs = new String[mergePairs.length][];
        int targetIndex = 0;
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = mergePairs[i].split(",");
            for (int j = 0; j < categoryCodesST.length; j++) {
                if(categoryCodesST[j].equals(pairs[i][matchColumn])) {
                    if(i == 0) {

                        categoryCodesST[j] = pairs[i][1 - matchColumn];
                        targetIndex = j;
                    }
                    else{

                        categorySum[targetIndex]  = categorySum[targetIndex] + categorySum[j];
                        categorySum[j] = 0;

                    }

                }
            }
        }
        // Keeps the merged codes so the section headers in buildDetailSections show the same codes
        // as this summary.
        categoryCodes = categoryCodesST;



        // Three group totals are picked by substrings in the category name, tested in this order;
        // a name matching none counts in no group, and none counts twice.
        double werbungskostenSum = 0;
        double sonderausgabenSum = 0;
        double belastungenSum = 0;

        StringBuilder builder = new StringBuilder();
        for ( int i=0; i<categorySum.length; i++) {
            // Zero sums, including slots emptied by the merges, produce no row.
            if(categorySum[i] > 0d){
                builder.append(summaryItemTemplate.replace("#SUMKNNZ#", categoryCodesST[i]).replace("#SUMITEM_DESC#", categoryNames[i]).replace("#SUMPRICE#", formatPrice(categorySum[i])));
                if(categoryNames[i].contains("Werbungskosten")){
                    werbungskostenSum += categorySum[i];
                } else if(categoryNames[i].contains("Sonderausgaben")){
                    sonderausgabenSum += categorySum[i];
                } else if(categoryNames[i].contains("Außergewöhnliche Belastungen")) {
                    belastungenSum += categorySum[i];
                }

            }
        }

        reportHtml = replacePlaceholder(reportHtml, "#SUMITEMS#", builder.toString()); // NON-NLS
        // TaxCalculator receives the Werbungskosten, Sonderausgaben and außergewöhnliche
        // Belastungen totals at indices 0, 1 and 2, in that order.
        double[] deductionSums =  new double[]{ werbungskostenSum,sonderausgabenSum,belastungenSum };

        TaxCalculator taxCalculator = new TaxCalculator();

        // Estimated saving at four fixed gross incomes, 30000 to 90000 in steps of 20000, from the
        // same sums and record.
        reportHtml = replacePlaceholder(reportHtml, "#30k",  formatPrice(taxCalculator.calculateSavingsAt(deductionSums,taxRecord, 30000))); // NON-NLS
        reportHtml = replacePlaceholder(reportHtml, "#50k",  formatPrice(taxCalculator.calculateSavingsAt(deductionSums,taxRecord, 50000))); // NON-NLS
        reportHtml = replacePlaceholder(reportHtml, "#70k",  formatPrice(taxCalculator.calculateSavingsAt(deductionSums,taxRecord, 70000))); // NON-NLS
        reportHtml = replacePlaceholder(reportHtml, "#90k",  formatPrice(taxCalculator.calculateSavingsAt(deductionSums,taxRecord, 90000)));

        // Each schedule pairs a code array with a parallel name array; appendCategorySums turns
        // matching entries into summary rows.
        reportHtml = replacePlaceholder(reportHtml, "#SO_ITEMS#", appendCategorySums( R.array.anlagen_codes, R.array.category_names2, items).toString());

        reportHtml = replacePlaceholder(reportHtml, "#K_ITEMS#", appendCategorySums( R.array.anlagen_codes23, R.array.category_names5, items).toString());

        reportHtml = replacePlaceholder(reportHtml, "#GEW_ITEMS#", appendCategorySums( R.array.anlagen_codes22, R.array.category_names4, items).toString());

        // land & Forstw
        reportHtml = replacePlaceholder(reportHtml, "#LF_ITEMS#", appendCategorySums( R.array.anlagen_codes24, R.array.category_names6, items).toString());

        reportHtml = replacePlaceholder(reportHtml, "#VV_ITEMS#", appendCategorySums( R.array.anlagen_codes25, R.array.category_names7, items).toString()); // NON-NLS

        // Kapitalvermögen.
        reportHtml = replacePlaceholder(reportHtml, "#KAP_ITEMS#", buildCapitalSummary().toString()); // NON-NLS




    }


    /**
     * Sums each named category and emits summary rows. Unlike fillSimpleReport it matches entries
     * whose category contains the name, and it keeps running totals: names with "Einnahmen" add to
     * incomeTotal and other plain names add to expenseTotal. The two computed rows read those
     * totals where they appear, so array order decides what they include.
     */
    private StringBuilder appendCategorySums(int codeId, int categoryId, List items) {
        StringBuilder builder = new StringBuilder();
        String[] codes = appContext.getResources().getStringArray(codeId);
        String[] categories = appContext.getResources().getStringArray(categoryId);
        double incomeTotal = 0;
        double expenseTotal = 0;
        int index = 0;
        for (String categoryName : categories) {
            double categorySum = 0;
            for (Object item : items) {
                // Substring match: an entry also counts for any name that is contained in its
                // category text.
                if (((ExpenseEntry) item).getCategory().contains(categoryName)) {
                    {
                        if (((ExpenseEntry) item).isLimitApplicable(appContext)) {
                            if (((ExpenseEntry) item).getRemainingFraction(appContext, year) > -1e-5) {
                                categorySum += ((ExpenseEntry) item).getRemainingAmount() * ((ExpenseEntry) item).getMonthFactor(appContext, year);
                            }
                        } else {
                            categorySum += ((ExpenseEntry) item).getRemainingAmount();
                        }

                    }

                }
            }
            // With income of 10000 listed before it, a "Vergleichsrechnung" row shows 6 percent,
            // 600; with expenses of 2500 also listed before it, a "Gewinn oder Verlust" row shows
            // 7500. Neither row is written while income is zero.
            if(categoryName.contains("Einnahmen")){
                 incomeTotal += categorySum;
            } else  if(categoryName.contains("Vergleichsrechnung")){
                    if(incomeTotal > 0){
                        // Strips the "KZ " prefix so only the code itself shows in the row.
                        builder.append(summaryItemTemplate.replace("#SUMKNNZ#", codes[index].replace("KZ ", ""))
                                .replace("#SUMITEM_DESC#", categoryName).replace("#SUMPRICE#", formatPrice(incomeTotal * 0.06d)));
                    }
            } else if(categoryName.contains("Gewinn oder Verlust")){
                if(incomeTotal > 0 && expenseTotal >= 0 ){
                    builder.append(summaryItemTemplate.replace("#SUMKNNZ#", codes[index].replace("KZ ", ""))
                            .replace("#SUMITEM_DESC#", categoryName).replace("#SUMPRICE#", formatPrice(incomeTotal - expenseTotal)));
                }
            } else {
                expenseTotal += categorySum;
            }
            // Apart from the rules above, each category with a positive sum of its own gets a row,
            // so an income category is listed here as well as feeding the computed rows.
            if (categorySum > 0) {
                builder.append(summaryItemTemplate.replace("#SUMKNNZ#", codes[index].replace("KZ ", ""))
                        .replace("#SUMITEM_DESC#", categoryName).replace("#SUMPRICE#", formatPrice(categorySum)));
            }
            // index walks the codes in step with the names, so the code array needs the same order
            // and at least the same length.
            index++;
        }
        return builder;
    }

    /**
     * Seven rows from the stored crypto declaration when it is flagged, otherwise an empty
     * builder. Each value is stored as text and parsed with Double.parseDouble, which throws
     * NumberFormatException on non-numeric text and NullPointerException on null; neither is
     * caught here.
     */
    private StringBuilder buildCapitalSummary() {
        StringBuilder builder = new StringBuilder();
        CryptoDeclaration cryptoDeclaration = database.getCrypto(this.year);
        if (cryptoDeclaration.getHasKrypto()) {
            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.spekulationsgeschäft)).replace("#SUMITEM_DESC#", getString(R.string.private_veräußerungsgewinne)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getSpekulation()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_aus_der_mining)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_aus_der_mining_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getMining()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_aus_realisierten_wertsteigerungen_beschreibung)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_aus_realisierten_wertsteigerungen_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT862_DEkap14()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.withheld_tax_desc)).replace("#SUMITEM_DESC#", getString(R.string.capital_tax_withheld)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT981_DEkap15()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_aus_realisierten_wertverlusten_beschreibung)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_aus_realisierten_wertverlusten_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT891_DEkap16()))));



            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_mit_sz_besteuerbar)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_mit_sz_besteuerbar_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT982_DEkap17()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_mit_sz_nicht_besteuerbar)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_mit_sz_nicht_besteuerbar_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT895_DEkap18()))));
        }
        return builder;
    }

    /**
     * Builds the receipt appendix. For each category, each entry with a receipt and each file in
     * the entry's path list, it writes one block labelled code.item.file: PDF pages as JPG images,
     * photos as downscaled copies, missing files as a text hint, or only a path hint when
     * externalizeFiles is false. On "DE" there is one pass over categoryNames; other locales add a
     * second pass over the AT arrays to the same output.
     */
    private void appendAppendix(List items) {
        StringBuilder pdfOrImageHTML;

        pdfOrImageHTML = new StringBuilder();
        // Same year rule as in fillSimpleReport, but loaded again from resources rather than taken
        // from categoryCodes.
        String[] categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes17);
        if(this.year >= 2021){

            categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes19);
        }else if(this.year == 2020){
            categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes18);

        }
        categoryIndex = 1;

        // Walks categoryNames as the fill step left it; on the DE path that is the array set in
        // fillGermanReport.
        for (String categoryName : categoryNames) {
            itemIndex = 1;
            for (Object item : items) {
                if (((ExpenseEntry) item).getCategory().contains(categoryName)) {
                    // Entries whose path, after its first character, reads "KeinBeleg" have no
                    // receipt and add no block, but they still advance itemIndex below.
                    if (!(((ExpenseEntry) item).getPath().substring(1).equals("KeinBeleg"))) {

                        String fileName = ((ExpenseEntry) item).getPath();
                        // One entry can hold several files joined by ",#!#,"; i numbers them from
                        // 1 within the entry.
                        String[] imageName = fileName.split(",#!#,");
                        int i = 1;
                        for (String name : imageName) {
                            if (externalizeFiles) {

                                // Any name ending in "pdf" is handled as a PDF, with or without a
                                // dot before the suffix.
                                if (name.endsWith("pdf")) {
                                    int pages =0;
                                    try {
                                        // Page j is referenced as the PDF path with ".pdf"
                                        // replaced by "_j.jpg", e.g. "/x/bill.pdf" page 0 becomes
                                        // "/x/bill_0.jpg". A count of 0, returned when a blank
                                        // page is found, writes no blocks.
                                        pages = exportPdfPages(name);
                                        for (int j = 0; j < pages; j++) {

                                            pdfOrImageHTML.append(pdfTemplate.replace("#PDF_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i + " Seite " + (j + 1) + "/" + pages)
                                                    .replace("#IMAGE#", FILE_PROTOCOL + name.replace(".pdf", "_" + j + ".jpg") + QUOTE + " width=\"462\" height=\"660\" />"));

                                            Log.i("Exists Image -- ", name);
                                        }

                                    } catch (IOException e) {
                                        Log.i(TAG + "File Saved", "ErrorPdf");
                                        e.printStackTrace();
                                    }


                                } else {

                                    File file = new File(name);
                                    boolean exists = file.exists();

                                    // Bounds-only decode: outWidth and outHeight are filled
                                    // without allocating pixel memory; only their ratio is used
                                    // below.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    options.inSampleSize = imageSampleSize;
                                    String template;
                                    if (exists) {

                                        BitmapFactory.decodeFile(file.getPath(), options);
                                        try {
                                            // Swaps the path for the cached downscaled copy; if
                                            // copying throws IOException the original path stays
                                            // in the img tag.
                                            name = savePhotoCopy(file);
                                        } catch (IOException e) {

                                            Log.i(TAG + "File Saved", "ErrorPdf");
                                            Log.e(TAG,String.valueOf (e.getMessage()));
                                        }


                                        // Width is fixed at 420 and the height keeps the aspect
                                        // ratio in integer arithmetic: a 4000×3000 photo gives
                                        // 420*3000/4000 = 315. If the bounds decode failed,
                                        // outWidth is not positive and the height falls back to
                                        // 420. Because they are floats, the fixed values print as
                                        // "420.0".
                                        template = imageTemplate.replace("#IMAGE_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i)
                                                .replace("#IMAGE#",
                                                        FILE_PROTOCOL + name + QUOTE +
                                                                " width=\"" + 420f +
                                                                QUOTE + " height=\"" + (options.outWidth <= 0 ? 420f : (420 * options.outHeight / options.outWidth)) + QUOTE + " />");

                                    } else {
                                        // A missing file becomes a text hint with its path, with
                                        // the device storage prefix swapped for a readable label.
                                        template = imageTemplate.replace("#IMAGE_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i)
                                                .replace("#IMAGE#", getString(R.string.consider_transferring) + " " + getString(R.string.file_name) + " " + name.replace("/storage/emulated/0", "/HANDYSPEICHER"));
                                    }
                                    Log.i("Exists Image -- ", name);

                                    pdfOrImageHTML.append(template);
                                }
                            } else {
                                // The same label swap is applied to the path-only hint that is
                                // written when images are turned off.
                                name = name.replace("/storage/emulated/0", "/HANDYSPEICHER");
                                pdfOrImageHTML.append(noImageTemplate.replace("#IMAGE_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i)
                                        .replace("#IMAGE#",
                                                getString(R.string.consider_transferring) + " "
                                                        + getString(R.string.file_name) + " (Fotos im Pdf? - Einstellung ändern)" + name));

                            }
                            i++;
                        }
                    }

                    itemIndex++;

                }
            }
            categoryIndex++;
        }


        // The DE template takes the first pass alone; the AT pass below runs only for other
        // locales.
        if (locale.equals("DE")) {
            reportDeHtml = replacePlaceholder(reportDeHtml, "#APPENDIX#", pdfOrImageHTML.toString());
        } else {
            // Second pass with the AT category arrays, matched by substring like the first; its
            // blocks follow the first pass's blocks in the same builder.
            categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes_at);
            String[] otherCategoryNames = appContext.getResources().getStringArray(R.array.category_names_at);
            categoryIndex = 1;
            for (String categoryName : otherCategoryNames) {
                itemIndex = 1;
                for (Object item : items) {
                    if (((ExpenseEntry) item).getCategory().contains(categoryName)) {
                        if (!(((ExpenseEntry) item).getPath().substring(1).equals("KeinBeleg"))) {

                            String fileName = ((ExpenseEntry) item).getPath();
                            String[] imageName = fileName.split(",#!#,");
                            int i = 1;
                            for (String name : imageName) {

                                if (externalizeFiles) {

                                    if (name.endsWith("pdf")) {
                                        int pages = 0;
                                        try {
                                            pages =   exportPdfPages(name);
                                            for (int j = 0; j < pages; j++) {




                                                pdfOrImageHTML.append(pdfTemplate.replace("#PDF_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i + " Seite " + (j + 1) + "/" + pages)
                                                        .replace("#IMAGE#", FILE_PROTOCOL + name.replace(".pdf", "_" + j + ".jpg") + QUOTE + " width=\"462\" height=\"660\" />"));

                                                Log.i("Exists Image -- ", name);
                                            }

                                     } catch (IOException e) {
                                            Log.i(TAG + "File Saved", "ErrorPdf");
                                            e.printStackTrace();
                                        }


                                    } else {
                                        File file = new File(name);
                                        boolean exists = file.exists();

                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        options.inSampleSize = imageSampleSize;
                                        String template;
                                        if (exists) {

                                            BitmapFactory.decodeFile(file.getPath(), options);
                                            try {
                                                name = savePhotoCopy(file);
                                            } catch (IOException e) {

                                                Log.i(TAG + "File Saved", "ErrorPdf");
                                                Log.e(TAG,String.valueOf (e.getMessage()));
                                            }


                                            template = imageTemplate.replace("#IMAGE_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i)
                                                    .replace("#IMAGE#", FILE_PROTOCOL + name + QUOTE +

                                                            " width=\"" + 420f + QUOTE + " height=\"" + (options.outWidth <= 0 ? 420f : (420 * options.outHeight / options.outWidth)) + QUOTE + " />");

                                        } else {
                                            template = imageTemplate.replace("#IMAGE_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i)
                                                    .replace("#IMAGE#", getString(R.string.consider_transferring) + " " + getString(R.string.file_name) + " " + name.replace("/storage/emulated/0", "/HANDYSPEICHER"));
                                        }
                                        Log.i("Exists Image -- ", name);
                                        pdfOrImageHTML.append(template);
                                    }

                                } else {
                                    name = name.replace("/storage/emulated/0", "/HANDYSPEICHER");
                                    pdfOrImageHTML.append(noImageTemplate.replace("#IMAGE_NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex + "." + i)
                                            .replace("#IMAGE#", getString(R.string.consider_transferring) + " "
                                                    + getString(R.string.file_name) + " (Fotos im Pdf? - Einstellung ändern)" + name));

                                }
                                i++;
                            }


                        }
                        itemIndex++;

                    }
                }
                categoryIndex++;
            }
            // Both passes go into the non-DE template.
            reportHtml = replacePlaceholder(reportHtml, "#APPENDIX#", pdfOrImageHTML.toString());

        }

    }

    /**
     * Builds the per-category detail sections: one row per entry with amount, receipt flag, date
     * and private share, a section header with code and total, and for trip entries a separate car
     * appendix. The first pass over categoryNames runs for every locale; other locales add a pass
     * over the AT arrays, and the results go into the template their locale uses.
     */
    private void buildDetailSections(List items) {

        StringBuilder detailSections = new StringBuilder();
        StringBuilder detailSectionsFahrt = new StringBuilder();
        StringBuilder detailsHtml = new StringBuilder();

        // Row labels use these per-year codes, while section headers use categoryCodes from the
        // fill step.
        String[] categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes17);
        if(this.year >= 2021){

            categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes19);
        }else if(this.year == 2020){
            categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes18);
            }
        categoryIndex = 1;


        for (String categoryName : categoryNames)

        {

            detailsHtml = new StringBuilder();
            categoryTotal = 0;
            itemIndex = 1;
            for (Object item : items) {

                // Exact equality here, unlike the substring match used by the AT pass and by the
                // appendix.
                if (categoryName.equals(((ExpenseEntry) item).getCategory()))
                {
                    String detailHTML;
                    // Starts as the full amount; the branches below may replace it with the part
                    // that the category total adds.
                    double basisAfa = ((ExpenseEntry) item).getAmountValue();
                    double basisAfaRemaining = 0;
                    if (((ExpenseEntry) item).isLimitApplicable(appContext))
                    {
                        {


                            // Depreciable items: "DE" uses yearFraction and remainingPortion,
                            // other locales monthFactor and remainingFraction; the first product
                            // is what the total adds, the second is printed as #RESTWERT#.
                            if (locale.equals("DE")) {
                                basisAfa = ((ExpenseEntry) item).getRemainingAmount() * ((ExpenseEntry) item).getYearFraction(appContext, year);
                                basisAfaRemaining = ((ExpenseEntry) item).getAmount() * ((ExpenseEntry) item).getRemainingPortion(appContext, year);
                            } else {
                                basisAfa = ((ExpenseEntry) item).getRemainingAmount() * ((ExpenseEntry) item).getMonthFactor(appContext, year);
                                basisAfaRemaining = ((ExpenseEntry) item).getAmount() * ((ExpenseEntry) item).getRemainingFraction(appContext, year);
                            }


                            // A private share strictly between 0 and 100 shows the amount before
                            // the share next to the counted one: counted 80 with 20 percent
                            // private gives 80*100/80 = 100, printed as "(100,00) 80,00" with the
                            // currency text after each number.
                            if (((ExpenseEntry) item).getPercent() > 0 && ((ExpenseEntry) item).getPercent() < 100) {
                                double AFA = basisAfa * 100 / (100 - ((ExpenseEntry) item).getPercent());
                                detailHTML = detailItemAfaTemplate
                                        .replace("#AFA#", String.format("(%s) %s", formatPrice(AFA), formatPrice(basisAfa)))
                                        .replace("#PRICE#", formatPrice(((ExpenseEntry) item).getAmountValue()))
                                        .replace("#NUTZEN#", "" + ((ExpenseEntry) item).getShare())
                                        .replace("#RESTWERT#", formatPrice(basisAfaRemaining));
                            } else {
                                detailHTML = detailItemAfaTemplate
                                        .replace("#AFA#", formatPrice(basisAfa))
                                        .replace("#PRICE#", formatPrice(((ExpenseEntry) item).getAmountValue()))
                                        .replace("#NUTZEN#", "" + ((ExpenseEntry) item).getShare())
                                        .replace("#RESTWERT#", formatPrice(basisAfaRemaining));
                            }

                        }


                    }

                    else {

                        // Trip entries carry "Von: " and "Nach: " in their label; split on ";" it
                        // must give exactly four parts, filling #ITEM_DESC#, #FAHRTMITTEL#, #VON#
                        // and #NACH#, to use the trip template, otherwise the plain template is
                        // used.
                        if (((ExpenseEntry) item).getCapitalizedLabel().contains("Von: ") && ((ExpenseEntry) item).getCapitalizedLabel().contains("Nach: ")) {
                            String[] wege = ((ExpenseEntry) item).getCapitalizedLabel().split(";");
                            if (wege.length == 4) {
                                if (((ExpenseEntry) item).getPercent() > 0 && ((ExpenseEntry) item).getPercent() < 100) {

                                    detailHTML = detailItemFahrtTemplate
                                            .replace("#PRICE#", String.format("(%s) %s", formatPrice(basisAfa), formatPrice(((ExpenseEntry) item).getRemainingAmount())));
                                    // With a private share, the row shows the full amount in
                                    // brackets followed by the remaining amount, and only the
                                    // remaining amount counts toward the total.
                                    basisAfa = ((ExpenseEntry) item).getRemainingAmount();
                                } else {
                                    detailHTML = detailItemFahrtTemplate
                                            .replace("#PRICE#", formatPrice(basisAfa));
                                }
                                detailHTML = detailHTML.replace("#ITEM_DESC#", wege[0].trim())
                                        .replace("#FAHRTMITTEL#", wege[1].trim())
                                        .replace("#VON#", wege[2].trim())
                                        .replace("#NACH#", wege[3].trim());
                                // Each four-part trip also adds a car appendix row, with the label
                                // prefixes stripped from transport, origin and destination.
                                detailSectionsFahrt.append(detailCarTemplate
                                        .replace("#FAHRTMITTEL#", wege[1].trim().replace("Fahrtmittel: ", ""))
                                        .replace("#VON#", wege[2].trim().replace("Von: ", ""))
                                        .replace("#NACH#", wege[3].trim().replace("Nach: ", "")));


                            } else {
                                if (((ExpenseEntry) item).getPercent() > 0 && ((ExpenseEntry) item).getPercent() < 100) {
                                    detailHTML = detailItemTemplate
                                            .replace("#PRICE#", String.format("(%s) %s", formatPrice(basisAfa), formatPrice(((ExpenseEntry) item).getRemainingAmount())));
                                    basisAfa = ((ExpenseEntry) item).getRemainingAmount();
                                } else {
                                    detailHTML = detailItemTemplate
                                            .replace("#PRICE#", formatPrice(basisAfa));
                                }

                            }
                        } else {
                            if (((ExpenseEntry) item).getPercent() > 0 && ((ExpenseEntry) item).getPercent() < 100) {
                                detailHTML = detailItemTemplate
                                        .replace("#PRICE#", String.format("(%s) %s", formatPrice(basisAfa), formatPrice(((ExpenseEntry) item).getRemainingAmount())));
                                basisAfa = ((ExpenseEntry) item).getRemainingAmount();
                            } else {
                                detailHTML = detailItemTemplate.replace("#PRICE#", formatPrice(basisAfa));
                            }
                        }


                    }


                    // Receipt text uses the same "KeinBeleg" marker as the appendix.
                    if (((ExpenseEntry) item).getPath().substring(1).equals("KeinBeleg")) {
                        detailHTML = detailHTML.replace("#BLG#", getString(R.string.no_receipt));
                    } else {
                        detailHTML = detailHTML.replace("#BLG#", getString(R.string.receipt));
                    }
                    // #ITEM_DESC# is already filled in trip rows, so the label replacement here
                    // only reaches the other templates.
                    detailHTML = detailHTML.replace("#NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex)
                            .replace("#ITEM_DESC#", ((ExpenseEntry) item).getCapitalizedLabel()).replace("#DATE#", ((ExpenseEntry) item).getDate())
                            .replace("#PRIV#", ((ExpenseEntry) item).getPercentText());



                    // Non-depreciable items keep 0 here and always pass; depreciable ones with a
                    // remaining value at or below -1e-5 are left out, add nothing to the total and
                    // don't use up an item number.
                    if(basisAfaRemaining > -1e-5  ){


                    detailsHtml.append(detailHTML);
                    categoryTotal += basisAfa;
                    itemIndex++;

                    }

                }
            }

            // A section is written only for a positive total; String.replace expands every
            // occurrence of "169" in the code with the explanatory text.
            if (categoryTotal > 0) {
                String knnz = categoryCodes[categoryIndex - 1].replace("169", "169 (vor 2021 Teil von 719 Arbeitsmittel)");
                detailSections.append(detailSectionTemplate
                        .replace("#NAME_CATEGORY#", categoryName)
                        .replace("#KNNZ#", knnz)
                        .replace("#TOTAL_AMOUNT#", formatPrice(categoryTotal))
                        .replace("#DETAILITEMS#", detailsHtml.toString()));
            }


            categoryIndex++;
        }

        // "DE" gets both placeholders from the first pass only.
        if (locale.equals("DE")) {


            reportDeHtml = replacePlaceholder(reportDeHtml, "#DETAIL_SECTION#", detailSections.toString());
            reportDeHtml = replacePlaceholder(reportDeHtml, "#APPENDIX_CAR#", detailSectionsFahrt.toString());



        } else {

            // The AT pass reads its own code and name arrays and matches entries by substring.
            categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes_at);
            String[] otherCategoryNames = appContext.getResources().getStringArray(R.array.category_names_at);


            categoryIndex = 1;


            for (String categoryName : otherCategoryNames)

            {

                detailsHtml = new StringBuilder();
                categoryTotal = 0;
                itemIndex = 1;
                for (Object item : items) {
                    if (((ExpenseEntry) item).getCategory().contains(categoryName))
                    {
                        String detailHTML;

                        double basisAfa = ((ExpenseEntry) item).getAmountValue();
                        double basisAfaRemaining = 0;
                        if (((ExpenseEntry) item).isLimitApplicable(appContext))
                            {



                                if (locale.equals("DE")) {
                                    basisAfa = ((ExpenseEntry) item).getRemainingAmount() * ((ExpenseEntry) item).getYearFraction(appContext, year);
                                    basisAfaRemaining = ((ExpenseEntry) item).getAmount() * ((ExpenseEntry) item).getRemainingPortion(appContext, year);
                                } else {
                                    basisAfa = ((ExpenseEntry) item).getRemainingAmount() * ((ExpenseEntry) item).getMonthFactor(appContext, year);
                                    basisAfaRemaining = ((ExpenseEntry) item).getAmount() * ((ExpenseEntry) item).getRemainingFraction(appContext, year);
                                }

                                if (((ExpenseEntry) item).getPercent() > 0 && ((ExpenseEntry) item).getPercent() < 100) {
                                    double AFA =  basisAfa * 100 / (100 - ((ExpenseEntry) item).getPercent());
                                    detailHTML = detailItemAfaTemplate
                                            .replace("#AFA#", String.format("(%s) %s", formatPrice(AFA), formatPrice(basisAfa)))

                                            .replace("#PRICE#", formatPrice(((ExpenseEntry) item).getAmountValue()))
                                            .replace("#NUTZEN#", "" + ((ExpenseEntry) item).getShare())
                                            .replace("#RESTWERT#", formatPrice(basisAfaRemaining));
                                } else {
                                    detailHTML = detailItemAfaTemplate
                                            .replace("#AFA#", formatPrice(basisAfa))
                                            .replace("#PRICE#", formatPrice(((ExpenseEntry) item).getAmountValue()))
                                            .replace("#NUTZEN#", "" + ((ExpenseEntry) item).getShare())
                                            .replace("#RESTWERT#", formatPrice(basisAfaRemaining));
                                }


                        } else {

                            if (((ExpenseEntry) item).getPercent() > 0 && ((ExpenseEntry) item).getPercent() < 100) {
                                detailHTML = detailItemTemplate
                                        .replace("#PRICE#", String.format("(%s) %s", formatPrice(basisAfa), formatPrice(((ExpenseEntry) item).getRemainingAmount())));
                                basisAfa = ((ExpenseEntry) item).getRemainingAmount();
                            } else {
                                detailHTML = detailItemTemplate.replace("#PRICE#", formatPrice(basisAfa));
                            }


                        }
                            if (((ExpenseEntry) item).getPath().substring(1).equals("KeinBeleg")) {
                                detailHTML = detailHTML.replace("#BLG#", getString(R.string.no_receipt));
                            } else {
                                detailHTML = detailHTML.replace("#BLG#", getString(R.string.receipt));
                            }
                            detailHTML = detailHTML.replace("#NAME#", categoryCodesST[categoryIndex - 1] + "." + itemIndex).replace("#ITEM_DESC#", ((ExpenseEntry) item).getCapitalizedLabel()).replace("#DATE#", ((ExpenseEntry) item).getDate()).replace("#PRIV#", ((ExpenseEntry) item).getPercentText());
                        // Same remaining-value filter as the first pass.
                        if(basisAfaRemaining > -1e-5  ){
                            detailsHtml.append(detailHTML);
                            categoryTotal += basisAfa;
                            itemIndex++;
                        }


                }
            }

            // Headers here take the code straight from the AT array, without the "169" expansion.
            if (categoryTotal > 0) {
                detailSections.append(detailSectionTemplate
                        .replace("#NAME_CATEGORY#", categoryName).
                        replace("#KNNZ#", categoryCodesST[categoryIndex - 1])
                        .replace("#TOTAL_AMOUNT#", formatPrice(categoryTotal)).replace("#DETAILITEMS#", detailsHtml.toString()));
            }


                categoryIndex++;
            }
            // The car appendix holds only trips found in the first pass; this pass adds none.
            reportHtml = replacePlaceholder(reportHtml, "#APPENDIX_CAR#", detailSectionsFahrt.toString());

            reportHtml = replacePlaceholder(reportHtml, "#DETAIL_SECTION#", detailSections.toString());

        }
    }

    /**
     * E.g. 1234.5 becomes "1.234,50" in a German default locale, followed by a space and the
     * currency resource.
     */
    private String formatPrice(double price) {
        return numberFormat.format(price) + " " + getString(R.string.currency);
    }

    /**
     * Turns a DE code into its first three characters, " Zeile " and the digits after the first
     * occurrence of the letter. Without an en dash it takes two characters, so "XYZ-M31" with "M"
     * gives "XYZ Zeile 31"; with one it takes five, so "XYZ-M31–33" gives "XYZ Zeile 31–33". A
     * shorter code makes substring throw StringIndexOutOfBoundsException.
     */
    private String formatLineRef(String categoryCode, String toRemove) {
        int removeIndex = categoryCode.indexOf(toRemove);
        if(categoryCode.contains("–")){
            return categoryCode.substring(0,3) + " Zeile " + categoryCode.substring(removeIndex+1,removeIndex+6);
        }else{
            return categoryCode.substring(0,3) + " Zeile " + categoryCode.substring(removeIndex+1,removeIndex+3);
        }


    }

    /**
     * Builds a readable device name from Build fields: a model that already starts with the
     * manufacturer is used alone, otherwise the capitalized manufacturer comes first; e.g. "acme"
     * and "X1" give "Acme X1".
     */
    public static String deviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalizeWords(model);
            } else {
                return capitalizeWords(manufacturer) + " " + model;
            }
        }

    private static final String QUOTE = "\"";
    private static final String FILE_PROTOCOL = "<img src=" + QUOTE + "file://";


    /**
     * Resolves through the localized appContext.
     */
    private String getString(int resId) {

        return this.appContext.getResources().getString(resId);

    }

    /**
     * Runs on the worker thread and sets the order of steps: the fill step first because it sets
     * categoryNames and categoryCodes, then the detail sections, then the appendix, then PDF
     * conversion and opening.
     */
    private void generateReport(List items,AtomicBoolean outOfMemory) {

        if (locale.equals("DE")) {
            fillGermanReport(items);

        } else {
            fillSimpleReport(items);
            TaxRecord taxRecord =    database.fillTaxDeclaration(new TaxRecord(this.context,this.year, 0));
            // The form builder's output name comes from the report file name, e.g. "X.pdf" becomes
            // "X_FON_XML_UPLOAD.txt"; createZip picks the file up later.
            fonXmlBuilder = new TaxFormBuilder(context,items,taxRecord,true,reportFileName.replace(".pdf","_FON_XML_UPLOAD.txt"));
        }
        buildDetailSections(items);


        // Embedding images can exhaust memory; on OutOfMemoryError the appendix is rebuilt with
        // images turned off, writing only path hints, and the flag is set. An error thrown by the
        // retry is not caught.
        try {
            appendAppendix(items);
        }catch (java.lang.OutOfMemoryError e){
            externalizeFiles = false;
            appendAppendix(items);
            outOfMemory.set(true);
        }
        // openReport also runs on this thread, including its wait for the PDF.
        openReport(zipExport);
    }


    /**
     * DE counterpart of fillSimpleReport: the same header texts, then one summary block for each
     * letter in letterSeq and the crypto rows split over two placeholders. It also sets
     * categoryNames and categoryCodes for the later steps.
     */
    private void fillGermanReport(List items) {


        reportDeHtml = replacePlaceholder(reportDeHtml, "#YEAR#", String.valueOf(year));

        reportDeHtml = replacePlaceholder(reportDeHtml, "#ANLESER#", getString(R.string.anleser));

        // Same tax type choice as in fillSimpleReport, reading the type from the database up to
        // twice.
        if (database.getTaxType() == 2) {
            reportDeHtml = replacePlaceholder(reportDeHtml, "#HOWTO#", getString(R.string.howto_arbeitnehmer));

        } else if (database.getTaxType() == 1) {
            reportDeHtml = replacePlaceholder(reportDeHtml, "#HOWTO#",  String.format(getString(R.string.howto_arbeitnehmer_sonstige), year + 1));
        } else{

            reportDeHtml = replacePlaceholder(reportDeHtml, "#HOWTO#", getString(R.string.howto));
        }


        String deviceInfo = deviceName()+", "+ getAndroidSdkInfo()+", "+String.format(getString(R.string.version),309);


        SimpleDateFormat datumFormat = new SimpleDateFormat(appContext.getString(R.string.datum_format));

        reportDeHtml = replacePlaceholder(reportDeHtml, "#AGB#", getString(R.string.agb) + "</br>" + getString(R.string.invalid).replace("\n", "</br>")+ "</br>"+deviceInfo);

        reportDeHtml = replacePlaceholder(reportDeHtml, "#TAXTEAM#",
                getString(R.string.agb_unterschift).replace("\n", "</br>") + "</br>" + String.format(getString(R.string.taxTeam), datumFormat.format(new Date())));
        reportDeHtml = replacePlaceholder(reportDeHtml, "#DATE#", datumFormat.format(new Date()));

        // Each letter names one summary block; a category appears in every block whose letter
        // occurs in its code, so a single code can place it in several blocks.
        List<String>letterSeq = Arrays.asList("M", "A", "H","S","V","K","N","L");

        // Used only as a list of category strings for the "L" block below.
        String[] categoryCodesST = appContext.getResources().getStringArray(R.array.anlagen_codes_de);

        for (String letter : letterSeq) {

            StringBuilder letterItems = new StringBuilder();
            // The arrays are reloaded for every letter by the same year rule: 2021 on and 2020
            // have their own codes and names, and 2019 and earlier share the base names with
            // separate code arrays.
            categoryNames = appContext.getResources().getStringArray(R.array.category_names);
            categoryIndex = 1;
            if(this.year >= 2021){
                categoryCodes = appContext.getResources().getStringArray(R.array.anlagen_codes_de3);
                categoryNames = appContext.getResources().getStringArray(R.array.category_names21);
            }else if(this.year == 2020){
                categoryCodes = appContext.getResources().getStringArray(R.array.anlagen_codes_de2);
                categoryNames = appContext.getResources().getStringArray(R.array.category_names20);
            }else if(this.year == 2019){
                categoryCodes = appContext.getResources().getStringArray(R.array.anlagen_codes_de1);

            }else{
                categoryCodes = appContext.getResources().getStringArray(R.array.anlagen_codes_de0);

            }

            for (String categoryName : categoryNames ) {
                categoryTotal = 0;
                itemIndex = 1;

                for (Object item : items) {

                    // && binds tighter than ||: an entry counts on an exact category match, or,
                    // for letter "L" and the name "Werbungskosten - Sonstige", when its category
                    // is in the lookup array above.
                    if (categoryName.equals(((ExpenseEntry) item).getCategory()) || letter.equals("L") && categoryName.equals("Werbungskosten - Sonstige")

                            && ArraysKt.contains(categoryCodesST,((ExpenseEntry) item).getCategory())) {

                        if (((ExpenseEntry) item).isLimitApplicable(appContext)) {

                            // The DE accessors replace the month factor: remainingPortion gates
                            // with the same -1e-5 tolerance and yearFraction scales.
                            if (((ExpenseEntry) item).getRemainingPortion(appContext, year) > -1e-5) {
                                categoryTotal += ((ExpenseEntry) item).getRemainingAmount() * ((ExpenseEntry) item).getYearFraction(appContext, year);
                            }
                        } else {
                            categoryTotal += ((ExpenseEntry) item).getRemainingAmount();
                        }
                        itemIndex++;

                    }

                }


                // Codes are looked up by the category's position, so the year's code array must be
                // at least as long as its name array.
                String categoryCode = categoryCodes[categoryIndex - 1];
                // A row needs a positive total and the letter somewhere in the code; formatLineRef
                // then turns the code into a line reference at the first occurrence of that
                // letter.
                if (categoryTotal > 0 && categoryCode.contains(letter)) {
                    letterItems.append(summaryItemTemplate.replace("#SUMKNNZ#",  formatLineRef(categoryCode, letter))
                            .replace("#SUMITEM_DESC#", categoryName).replace("#SUMPRICE#", formatPrice(categoryTotal)));

                }



                categoryIndex++;

            }

            // An empty block still gets one row with a fixed text and blank amount, so its table
            // is never empty.
            if(letterItems.toString().isEmpty()){
                letterItems.append(summaryItemTemplate.replace("#SUMKNNZ#",  "Keine Einträge")
                        .replace("#SUMITEM_DESC#", "").replace("#SUMPRICE#", ""));
            }

            // Each letter fills its own placeholder; "L" fills one only before 2020, so from 2020
            // on its rows are computed and then dropped.
            switch (letter) {
                case "M": reportDeHtml = replacePlaceholder(reportDeHtml, "#SUMITEMS#", letterItems.toString());
                         break;
                case "A": reportDeHtml = replacePlaceholder(reportDeHtml, "#SUMITEMS_A#", letterItems.toString());
                         break;

                case "H": reportDeHtml = replacePlaceholder(reportDeHtml, "#SUMITEMS_H#", letterItems.toString());
                        break;
                case "S": reportDeHtml = replacePlaceholder(reportDeHtml, "#SUMITEMS_S#", letterItems.toString());
                        break;
                case "V": reportDeHtml = replacePlaceholder(reportDeHtml, "#V_ITEMS#", letterItems.toString());

                        break;
                case "K": reportDeHtml = replacePlaceholder(reportDeHtml, "#E_ITEMS#", letterItems.toString());
                        break;
                case "N":
                    reportDeHtml = replacePlaceholder(reportDeHtml, "#N_ITEMS#", letterItems.toString());

                        break;
                case "L":
                    if(this.year < 2020) {
                            reportDeHtml = replacePlaceholder(reportDeHtml, "#VER_ITEMS#", letterItems.toString());
                        }

                        break;



            }

        }
        // Crypto rows are split: the first two go to #SO_ITEMS#, the other five to #KAP_ITEMS#.
        CryptoDeclaration cryptoDeclaration = database.getCrypto(this.year);
        reportDeHtml = replacePlaceholder(reportDeHtml, "#SO_ITEMS#", buildSummaryHead(cryptoDeclaration).toString());

        reportDeHtml = replacePlaceholder(reportDeHtml, "#KAP_ITEMS#", buildSummaryTail(cryptoDeclaration).toString());


    }

    /**
     * Same first two rows as buildCapitalSummary, empty when the declaration has no crypto flag;
     * parsing errors propagate the same way.
     */
    private StringBuilder buildSummaryHead(CryptoDeclaration cryptoDeclaration) {
        StringBuilder builder = new StringBuilder();
        if (cryptoDeclaration.getHasKrypto()) {
            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.spekulationsgeschäft)).replace("#SUMITEM_DESC#", getString(R.string.private_veräußerungsgewinne)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getSpekulation()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_aus_der_mining)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_aus_der_mining_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getMining()))));

        }
        return builder;
    }
    /**
     * The remaining five rows of buildCapitalSummary, in the same order.
     */
    private StringBuilder buildSummaryTail(CryptoDeclaration cryptoDeclaration) {
        StringBuilder builder = new StringBuilder();
        if (cryptoDeclaration.getHasKrypto()) {
            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_aus_realisierten_wertsteigerungen_beschreibung)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_aus_realisierten_wertsteigerungen_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT862_DEkap14()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.withheld_tax_desc)).replace("#SUMITEM_DESC#", getString(R.string.capital_tax_withheld)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT981_DEkap15()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_aus_realisierten_wertverlusten_beschreibung)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_aus_realisierten_wertverlusten_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT891_DEkap16()))));



            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_mit_sz_besteuerbar)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_mit_sz_besteuerbar_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT982_DEkap17()))));

            builder.append(summaryItemTemplate.replace("#SUMKNNZ#", getString(R.string.einkünfte_mit_sz_nicht_besteuerbar)).replace("#SUMITEM_DESC#", getString(R.string.einkünfte_mit_sz_nicht_besteuerbar_desc)).replace("#SUMPRICE#", formatPrice(Double.parseDouble(cryptoDeclaration.getAT895_DEkap18()))));
        }
        return builder;
    }


    /**
     * Converts the locale's template into the PDF at reportPath and waits until the exporter is
     * idle. It then opens a chooser for the PDF or, when zipExport is set, for a ZIP of the CSV
     * files, the PDF and the form builder output.
     */
    private void openReport(boolean zipExport) {

        PdfExporter exporter = PdfExporter.getInstance();
        File file = new File(reportPath);

        if (this.locale.equals("DE")) {
            exporter.convert( this.appContext,reportDeHtml, file);

        } else {
            exporter.convert(this.appContext, reportHtml, file);
        }

        // The CSV export runs while the exporter may still be converting; the paths it returns
        // start the ZIP list.
        ArrayList zipPaths = new ArrayList();
        if(zipExport){
            zipPaths = database.exportCsv(reportPath,year);
        }
        // Polls every 50 ms until the exporter reports idle; the ZIP must not be built earlier
        // because it contains the PDF. An interrupt is logged and polling goes on.
        while (exporter.isBusy()){
            Log.i("PdfExport", "sleep");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Intent target = new Intent(Intent.ACTION_VIEW);

        if(zipExport){


            // createZip has to finish before the URI below points at the archive.
            createZip(zipPaths);
            File zip = new File(reportPath.replace(".pdf",".zip"));


            // A FileProvider content URI lets the receiving app read the file; the authority must
            // match the provider declared in the app's manifest.
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    "at.app.aas.taxAtHome" + getString(R.string.recommendedApp),
                    zip);





            // Without this grant the chosen viewer could not open the content URI.
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(fileUri, "application/zip");

            List<ResolveInfo> resInfos = appContext.getPackageManager().queryIntentActivities(target, 0);
            Log.i ("Number of App ", String.valueOf(resInfos.size()));
            if(resInfos.size() == 0){
                fileUri = FileProvider.getUriForFile(
                        context,
                        "at.app.aas.taxAtHome" + getString(R.string.recommendedApp),
                        zip);
                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                target.setDataAndType(fileUri, "*/*");
            }




            try {

                // This runs off the main thread, so a missing handler is reported with a toast
                // posted to the main looper, which Toast needs.
                context.startActivity(Intent.createChooser(target, getString(R.string.openzip)));

            } catch (ActivityNotFoundException e) {

                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext,
                        "Du hast keine App zum Zip File ansehen. Das Zip file findest du im Documents/TaxAtHome folder!", Toast.LENGTH_SHORT).show());
            }

        } else{

            // reportFile was set in startReport to the same path as reportPath.
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    "at.app.aas.taxAtHome" + getString(R.string.recommendedApp),
                    reportFile);

            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setDataAndType(fileUri, "application/pdf");
            try {



                context.startActivity(
                        Intent.createChooser(target, getString(R.string.openpdf)));
            } catch (ActivityNotFoundException e) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext,
                        getString(R.string.nopdfviewer), Toast.LENGTH_SHORT).show());
            }
        }




    }

    /**
     * Adds the CSV file named after the report, the PDF and the form builder output when there is
     * one, then writes the archive under the report's base name.
     */
    private void createZip(ArrayList zipPaths) {

        // E.g. "X.pdf" adds "X.csv" after whatever exportCsv returned.
        zipPaths.add(reportPath.replace(".pdf", ".csv"));
        zipPaths.add(reportPath);

        if(fonXmlBuilder != null && fonXmlBuilder.getOutputPath() != null){
            zipPaths.add(fonXmlBuilder.getOutputPath());
        }

        File zip = new File(reportPath.replace(".pdf",".zip"));
        ZipArchiver archiver = new ZipArchiver();
        try {
            // From Android Q the ZIP goes through MediaStore into the Documents subfolder, as
            // scoped storage requires for shared folders; older versions write to the path
            // directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = this.appContext.getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, zip.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/zip");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "TaxAtHome" + File.separator);

                // A FileNotFoundException from opening the stream is caught below and only logged,
                // leaving no ZIP.
                OutputStream out = contentResolver.openOutputStream(contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues));
                archiver.zipToStream(zipPaths, out);
            } else  {
                archiver.zipToFile(zipPaths,reportPath.replace(".pdf",".zip"));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * E.g. "Android SDK: 33 (13)".
     */
    public String getAndroidSdkInfo() {
        String version = Build.VERSION.RELEASE;
        int api = Build.VERSION.SDK_INT;

        return "Android SDK: " + api + " (" + version + ")";
    }

    /**
     * Writes a JPEG copy of a photo, decoded at imageSampleSize, into a Pictures subfolder and
     * returns the copy's absolute path for the img tag.
     */
    public String savePhotoCopy(File photoFile) throws IOException {

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // The folder name includes the sample size, e.g. "tmpDir2" for 2, so changing the setting
        // makes new copies instead of reusing ones of another size.
        File folderName = new File(storageDir + File.separator + "TaxAtHome" + File.separator +"tmpDir"+imageSampleSize +File.separator);
        folderName.mkdirs();

        File image = new File(folderName, photoFile.getName());
        Log.i(TAG+"File Saved Image",String.valueOf (image));

        // An existing copy with the same file name is reused without decoding again; copies are
        // keyed by file name alone.
        if(!image.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Full decode at the sample size: 2 halves each side, so a 4000×3000 photo becomes
            // 2000×1500 before JPEG compression at quality 80.
            options.inSampleSize = imageSampleSize;

            Bitmap bm = BitmapFactory.decodeFile(photoFile.getPath(),options);

            FileOutputStream stream = new FileOutputStream(image);
            bm.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
            stream.close();
        }
        return  image.getAbsolutePath();
    }

    /*
    Converts each page of the pdf to a jpg so it can be embedded in the exported pdf
    */
    public int exportPdfPages(String name) throws IOException {
        // Page images go to the Documents subfolder; the return value is the page count, or 0 when
        // a newly rendered page is entirely white.
        File file = new File(name);
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);
        int pages = pdfRenderer.getPageCount();
        for (int j = 0; j < pages; j++) {
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

            File folderName = new File(storageDir + File.separator + "TaxAtHome" + File.separator);
            folderName.mkdirs();

            // Page images are named after the PDF, e.g. "bill.pdf" page 2 becomes "bill_2.jpg"; an
            // existing image is kept and its page is neither rendered nor checked again.
            File image = new File(folderName, file.getName().replace(".pdf", "_") + j + ".jpg");

            //Lesen pdf file
            if (!image.exists()) {

                PdfRenderer.Page page = pdfRenderer.openPage(j);
                // The bitmap uses the page size in points, one pixel per point, so an A4 page
                // gives 595×842.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);


                Canvas canvas = new Canvas(bitmap);
                // Filling white before rendering keeps areas the page leaves untouched from
                // turning black in the JPEG, which has no alpha, and gives isBlankBitmap a pure
                // white to compare against.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                // A blank page sets the count to 0 and stops, so the caller embeds none of this
                // PDF's pages, including ones already written.
                if (isBlankBitmap(bitmap)) {
                    pages = 0;
                    break;
                }


                // Writing bitmap to image.

                try {
                    // A failed write is only logged; the page still counts.
                    FileOutputStream stream = new FileOutputStream(image);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        pdfRenderer.close();
        return pages;
    }
    /*
       Returns true when the bitmap is missing or entirely white
    */
    private static boolean isBlankBitmap(Bitmap bitmap) {

        if (bitmap == null)
            return true;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Checks pixel by pixel and stops at the first non-white one; a fully white A4 page at
        // 595×842 costs about 500,000 getPixel calls.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (bitmap.getPixel(x, y) != Color.WHITE){

                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves the rest as is:
     * "acme phone" gives "Acme Phone", and "x-ray unit" gives "X-ray Unit" because a hyphen is not
     * whitespace. Null or empty input comes back unchanged.
     */
    private static String capitalizeWords(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        char[] chars = string.toCharArray();
        StringBuilder output = new StringBuilder();
        boolean capitalize = true;

        for (char ch : chars) {
            // A non-letter such as a digit does not use up the capital, so "3d view" gives "3D
            // View".
            if (capitalize && Character.isLetter(ch)) {
                output.append(Character.toUpperCase(ch));
                capitalize = false;
            } else {

                if (Character.isWhitespace(ch))
                    capitalize = true;
                output.append(ch);
            }
        }
        return output.toString();
    }

}
