/*
 * Drives SummaryActivity under Robolectric with a fresh TaxDatabase and receipts dated in YEAR,
 * then checks the files it writes to the public Documents/TaxAtHome folder. These are the PDF
 * report, the FinanzOnline XML text and the ZIP export. The tests also check the result record
 * handed back to the step screen. FakeMediaStore and the redirected external storage make
 * MediaStore inserts land as real files, and ShadowPdfRenderer lets PDF receipts be rendered into
 * the report. awaitViewer polls until the background report work starts its viewer, which is why
 * those tests sleep in real time.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import db.TaxDatabase;

/** Summary screen as the step screen opens it: free report, paid paths, ZIP export, upload result. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class SummaryReportTest {

    // Used in the receipt dates, the TaxRecord, the preference keys and the report file names, for
    // example "Steuerbericht_2021_".
    private static final int YEAR = 2021;

    /** Test stand-in for the device's MediaStore: an insert with RELATIVE_PATH becomes that file on external storage. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Counts the inserts into this provider instance; it is pre-incremented, so the first
         * insert returns id 1.
         */
        private int count;

        @Override public boolean onCreate() { return true; }

        /**
         * With RELATIVE_PATH "Documents/TaxAtHome" and DISPLAY_NAME "a.pdf", the item becomes
         * <external storage>/Documents/TaxAtHome/a.pdf. The returned uri is the insert uri with
         * the next id appended.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            Uri item = ContentUris.withAppendedId(uri, ++count);
            // The file is opened only when the code under test calls openOutputStream on the
            // returned uri. FileNotFoundException is wrapped because the supplier cannot throw
            // checked exceptions.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (java.io.FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }

        /**
         * Only insert is implemented; the code under test gets null or 0 from every other call.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private TaxDatabase db;
    private File photo;

    @Before
    public void setUp() throws Exception {
        // one external storage, as on a device: public folders (Documents, Pictures) lie inside it
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        // Code that inserts into MediaStore reaches FakeMediaStore through this authority.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // FileProvider keeps an authority's roots for the process; each test has new folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field reached by reflection, so renaming it in the library
        // breaks every test here in setUp.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // A new database object each test; receipts and the declaration are written to it before
        // the activity starts.
        db = new TaxDatabase(RuntimeEnvironment.getApplication());
        photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beleg_laptop.jpg");
        photo.getParentFile().mkdirs();
        // Any decodable JPEG works as the receipt photo; receipt 1 points to this file and it is
        // expected back as an image in the PDF and as an entry in the ZIP.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x3366cc);
        javax.imageio.ImageIO.write(image, "jpg", photo);
    }

    private void addReceipt(int id, String kind, String label, String category, double amount) {
        // The second argument is the receipt's file path. The receipt date and the last string
        // both use 15 March of YEAR.
        db.insertReceipt(new ExpenseEntry(id, kind, label, "15.03." + YEAR, category, amount, 0, 0, true, "15.03." + YEAR));
    }

    /** Three receipts: a laptop with photo, a book, a doctor's bill; extra ones up to count. */
    private void addReceipts(int count) {
        addReceipt(1, photo.getAbsolutePath(), "Laptop", "Werbungskosten - Arbeitsmittel", 120.50);
        addReceipt(2, "/KeinBeleg", "Fachbuch", "Werbungskosten - Fachliteratur", 45.00);
        addReceipt(3, "/KeinBeleg", "Zahnarzt", "Au\u00dfergew\u00f6hnliche Belastungen - Krankheitskosten", 300.00);
        // A count below 4 still gives the three fixed receipts; a count of 6 adds ids 4 to 6 at
        // 10.00 each.
        for (int i = 4; i <= count; i++) {
            addReceipt(i, "/KeinBeleg", "Kurs " + i, "Werbungskosten - Fortbildung", 10.00);
        }
    }

    /** Starts the summary the way the step screen does (extra "record", request 78). */
    private ActivityController<SummaryActivity> startSummary(int receipts) {
        addReceipts(receipts);
        // The record is saved before the activity starts and is passed as the "record" extra, as
        // the step screen does.
        TaxRecord record = new TaxRecord(RuntimeEnvironment.getApplication(), YEAR, 1);
        db.saveTaxDeclaration(record);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class).putExtra("record", record);
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class, intent).setup();
        ((CheckBox) controller.get().findViewById(R.id.checkBox)).setChecked(true);
        return controller;
    }

    /** Waits for the report thread's last step: the viewer chooser it starts. */
    private Intent awaitViewer(SummaryActivity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // The report runs on another thread, so this sleeps in real time: 600 polls of 100 ms
        // allow up to 60 s. The viewer is the intent wrapped in EXTRA_INTENT, as a chooser carries
        // it.
        for (int i = 0; i < 600; i++) {
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("report not finished");
    }

    private File reportFile(String suffix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "TaxAtHome");
        // Returns the first name with the year prefix and the given suffix, or null if the folder
        // is missing or has no match. The tests rely on a single file per suffix.
        File[] files = dir.listFiles((d, name) -> name.startsWith("Steuerbericht_" + YEAR + "_") && name.endsWith(suffix));
        return files == null || files.length == 0 ? null : files[0];
    }

    private static String pdfText(File pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    @Test
    public void threeDeductionsMakeTheFreeReport() throws Exception {
        // Receipt 4 is a one-page PDF with one filled rectangle. It is added before startSummary,
        // which then adds receipts 1 to 3, so the report has four receipts.
        File receiptPdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "TaxAtHome/beleg_kurs.pdf");
        receiptPdf.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            try (org.apache.pdfbox.pdmodel.PDPageContentStream page = new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, doc.getPage(0))) {
                page.addRect(50, 50, 300, 200);
                page.fill();
            }
            doc.save(receiptPdf);
        }
        addReceipt(4, receiptPdf.getAbsolutePath(), "Kurs", "Werbungskosten - Fortbildung", 10.00);
        // Settings opened once and left: it writes its defaults, the photos stay in the report
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "at.app.aas.taxAtHome.firebaseinitprovider");
        Robolectric.buildActivity(SettingsActivity.class).setup().get().onBackPressed();
        ActivityController<SummaryActivity> controller = startSummary(3);
        SummaryActivity activity = controller.get();
        // Only the unit is checked; the amount depends on the tax calculation.
        assertTrue(((TextView) activity.findViewById(R.id.erstattung_betrag)).getText().toString().endsWith(" Euro"));
        activity.findViewById(R.id.bericht_button).performClick();

        Intent viewer = awaitViewer(activity);
        assertEquals("application/pdf", viewer.getType());
        assertTrue(activity.isFinishing());
        TaxRecord result = shadowOf(activity).getResultIntent().getParcelableExtra("record");
        // After the free report the activity finishes and returns the record with state 2.
        assertEquals(2, result.getState());

        File pdf = reportFile(".pdf");
        assertNotNull(pdf);
        String text = pdfText(pdf);
        assertTrue(text, text.contains("Steuerbericht " + YEAR));
        assertTrue(text, text.contains("Werbungskosten - Arbeitsmittel") && text.contains("120,50 Euro"));
        assertTrue(text, text.contains("Werbungskosten - Fachliteratur") && text.contains("45,00 Euro"));
        assertTrue(text, text.contains("Krankheitskosten") && text.contains("300,00 Euro"));
        // The pattern finds a '#' followed by capitals, digits, '_' or '+'; a match would mean a
        // text key was left in the report untranslated.
        assertFalse(text, Pattern.compile("#[A-Z0-9_+]+").matcher(text).find());
        assertTrue("PDF receipt's page in the report: " + text, text.contains("Seite 1/1"));
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            // Counts the image XObjects on every page. The photo is one; the PDF receipt's page,
            // rendered through ShadowPdfRenderer, is the other, which gives 2.
            int images = 0;
            for (org.apache.pdfbox.pdmodel.PDPage page : doc.getPages()) {
                for (org.apache.pdfbox.cos.COSName name : page.getResources().getXObjectNames()) {
                    images += page.getResources().getXObject(name) instanceof PDImageXObject ? 1 : 0;
                }
            }
            assertEquals("receipt photo and the PDF receipt's page in the PDF", 2, images);
        }
    }

    @Test
    public void finanzOnlineXmlBesideTheReportMatchesTheReceipts() throws Exception {
        SummaryActivity activity = startSummary(3).get();
        activity.findViewById(R.id.bericht_button).performClick();
        awaitViewer(activity);

        File xml = reportFile("_FON_XML_UPLOAD.txt");
        assertNotNull(xml);
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<ZR>" + YEAR + "</ZR>"));
        // Each match becomes "code=value"; for example <KZ719 type="kz">120.50</KZ719> becomes
        // "KZ719=120.50". Sorting makes the check independent of element order.
        Matcher kz = Pattern.compile("<(KZ\\d+) type=\"kz\">([0-9.]+)</KZ\\d+>").matcher(text);
        List<String> found = new ArrayList<>();
        while (kz.find()) {
            found.add(kz.group(1) + "=" + kz.group(2));
        }
        Collections.sort(found);
        // The three amounts appear with a decimal point here, unlike the comma form in the PDF.
        assertEquals("[KZ719=120.50, KZ720=45.00, KZ730=300.00]", found.toString());
    }

    @Test
    public void germanReportWhenLocaleIsDe() throws Exception {
        // commit() writes at once, so the activity reads locale DE when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("locale", "DE").commit();
        SummaryActivity activity = startSummary(3).get();
        activity.findViewById(R.id.bericht_button).performClick();
        awaitViewer(activity);

        String text = pdfText(reportFile(".pdf"));
        assertTrue(text, text.contains("Steuerbericht " + YEAR + " (Deutschland)"));
        assertTrue(text, text.contains("anl Zeile 41") && text.contains("120,50 Euro"));
        assertFalse(text, Pattern.compile("#[A-Z0-9_+]+").matcher(text).find());
        // For DE the report is written without the upload text file.
        assertNull("no FinanzOnline file for DE", reportFile("_FON_XML_UPLOAD.txt"));
    }

    @Test
    public void sixDeductionsGoToThePurchaseFlowWhichAnswersUnpaid() throws Exception {
        // Six receipts. None of the three clicks may start an activity, finish the summary, write
        // a report or set the "bericht." flag for the year.
        SummaryActivity activity = startSummary(6).get();
        activity.findViewById(R.id.bericht_button).performClick();
        activity.findViewById(R.id.einreichen_button).performClick();
        activity.findViewById(R.id.data_button).performClick();
        // The real-time wait gives any background work time to run before the looper is idled and
        // the assertions are made.
        Thread.sleep(2000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(reportFile(".pdf"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("bericht." + YEAR, false));
    }

    @Test
    public void boughtDataExportZipsReportCsvAndReceipts() throws Exception {
        // paid here by the test itself
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("steuerdata." + YEAR, true).commit();
        SummaryActivity activity = startSummary(3).get();
        activity.findViewById(R.id.data_button).performClick();

        Intent viewer = awaitViewer(activity);
        File zip = reportFile(".zip");
        assertNotNull("ZIP opened from where it was written", zip);
        // The viewer opens the ZIP through a uri ending in the name of the file found in
        // Documents/TaxAtHome.
        assertTrue(viewer.getData().toString().endsWith(zip.getName()));
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        // The entries share the PDF's base name, and the photo keeps its own name; exactly four
        // entries are expected.
        String base = reportFile(".pdf").getName().replace(".pdf", "");
        assertTrue(names.toString(), names.contains(base + ".pdf"));
        assertTrue(names.toString(), names.contains(base + ".csv"));
        assertTrue(names.toString(), names.contains(base + "_FON_XML_UPLOAD.txt"));
        assertTrue(names.toString(), names.contains(photo.getName()));
        assertEquals(names.toString(), 4, names.size());
    }

    @Test
    public void uploadScreenResultIsKeptWhenSummaryReturns() {
        SummaryActivity activity = startSummary(3).get();
        activity.findViewById(R.id.einreichen_button).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        // The upload screen is started for a result, with the record in the "SteuerAPI" extra.
        assertEquals("at.app.aas.taxAtHome.webViewActivities.Upload2FonActivity", upload.intent.getComponent().getClassName());

        TaxRecord submitted = upload.intent.getParcelableExtra("SteuerAPI");
        submitted.setState(2);
        // State 2 is set on the record taken from the upload intent and sent back with RESULT_OK.
        // The summary must pass it on as "record" when back is pressed.
        shadowOf(activity).receiveResult(upload.intent, Activity.RESULT_OK, new Intent().putExtra("SteuerAPI", submitted));
        activity.onBackPressed();

        TaxRecord result = shadowOf(activity).getResultIntent().getParcelableExtra("record");
        assertEquals(2, result.getState());
    }
}
