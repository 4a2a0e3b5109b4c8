/*
 * Exercises the receipt editing screen, opened the way its callers open it, under the Austrian
 * German locale with native graphics so drawn bitmaps are real. ShadowPdfRenderer is installed as
 * well. Before each test, mediaStore registers a content provider named "gallery" and
 * output-stream suppliers for MediaStore rows, so files the activity saves land in public external
 * storage. image draws a PNG and serves it under a content URI; attachFromGallery drives the add
 * dialog and answers the picker. Tests then check result codes (14 for a new receipt, 13 for an
 * edited one), stored rows, and attachment files read from the list adapter by ReceiptPaths.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import app.tax.ExpenseEntry;
import app.tax.Trip;
import db.TaxDatabase;

/** The receipt screen, started as its callers start it (FAB: no extras; a list: item_info). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsItemActivityTest {

    private static ActivityController<DetailsItemActivity> open(Intent extras) {
        // putExtras copies the extras of the given intent; an empty intent is the floating-button
        // start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsItemActivity.class).putExtras(extras);
        return Robolectric.buildActivity(DetailsItemActivity.class, intent).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void save(Activity a) {
        // Clicks the save menu item, then idles so that work posted by the save runs before the
        // assertions.
        shadowOf(a).clickMenuItem(R.id.save);
        ShadowLooper.idleMainLooper();
    }

    private static List<ExpenseEntry> stored() {
        // Reads the receipts again on every call, so each result reflects the latest save.
        return new TaxDatabase(RuntimeEnvironment.getApplication()).getReceipts();
    }

    /** Clicks opener, fills the shown dialog's EditTexts (ids[i] gets values[i]) and presses OK. */
    private static void fillDialog(View opener, int[] ids, String... values) {
        opener.performClick();
        ShadowLooper.idleMainLooper();
        // Takes the newest dialog, so the dialog must be opened by opener's click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The device's gallery: it tells the type of the content URIs it hands out. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any path ending in "pdf" is application/pdf and everything else image/png; the activity
         * handles a picked file according to this type.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith("pdf") ? "application/pdf" : "image/png"; }
        /**
         * The remaining operations do nothing; only getType and the registered streams are used.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's MediaStore: the stream of a newly inserted row writes the file RELATIVE_PATH/DISPLAY_NAME. */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The URIs table/1 to table/3 of both the images table and the files table each get a
        // supplier.
        for (Uri table : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.getContentUri("external")})
        for (int row = 1; row <= 3; row++) {
            resolver.registerOutputStreamSupplier(Uri.parse(table + "/" + row), () -> {
                // The supplier uses the most recent insert's values, whichever row the URI names.
                // An insert with RELATIVE_PATH "Documents/App" and DISPLAY_NAME "r.pdf" writes
                // r.pdf under that folder of public external storage.
                List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
                ContentValues row1 = inserts.get(inserts.size() - 1).getContentValues();
                File file = new File(Environment.getExternalStoragePublicDirectory(row1.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                        row1.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
                // Creates missing folders; without them the FileOutputStream constructor fails.
                file.getParentFile().mkdirs();
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    // The supplier cannot throw checked exceptions, so IOException is wrapped.
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /** A PNG with the given lines, handed out by the gallery as a content URI. */
    private static Uri image(String name, String... lines) throws IOException {
        // Height is 60 plus 70 per line, and baselines fall at 70, 140, 210 and so on. Three lines
        // give a 700x270 image with 44-pixel black text on white, large enough for text
        // recognition.
        Bitmap bitmap = Bitmap.createBitmap(700, 60 + 70 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(44);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 30, 70 + 70 * i, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery/" + name);
        // Each read opens a fresh stream on the cache file, so the activity can read the URI more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    /** "+ Beleg" -> gallery button; the picker intent goes out and is answered as the gallery does. */
    private static void attachFromGallery(DetailsItemActivity a, Uri uri) {
        a.findViewById(R.id.add_receipt).performClick();
        ShadowLooper.idleMainLooper();
        // The gallery button inside the add dialog sends ACTION_PICK with request code 22, which
        // is answered with the URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageDetailsItem).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(22, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView receipts(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // A RecyclerView lays out no rows until it is measured and laid out; the fixed 320x200
        // size makes getChildAt work for the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 200);
        return list;
    }

    @Test
    public void newReceiptIsSavedWithResult14AndItsInvoiceDate() {
        // Online, so the ads load; the interstitial fails to load and save takes its direct path.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marks the active network as having internet capability.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        DetailsItemActivity a = open(new Intent()).get();
        a.findViewById(R.id.radio_expenses).performClick();
        ShadowLooper.idleMainLooper();
        type(a, R.id.label, "Laptop");
        // "2*449,50" is expected to be stored as 899.0, so the amount field evaluates the product
        // and reads the comma as the decimal mark.
        type(a, R.id.amount, "2*449,50");
        a.findViewById(R.id.invoiceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero: (2024, 1, 3) is 3 February, stored as "03.02.2024".
        picker.updateDate(2024, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        save(a);

        assertEquals(14, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        ExpenseEntry saved = stored().get(0);
        assertEquals("Laptop", saved.getCapitalizedLabel());
        assertEquals("Werbungskosten - Arbeitsmittel", saved.getCategory());
        assertEquals(899.0, saved.getAmountValue(), 1e-9);
        assertEquals("03.02.2024", saved.getEntryDate());
    }

    @Test
    public void editedReceiptReturns13WithoutInsert() {
        // An existing receipt with code 7 and no attachment. Its 120.0 is shown as "120,00" in
        // this locale, and its category selects radio_nine_hundred_two.
        ExpenseEntry entry = new ExpenseEntry(7, "/KeinBeleg", "Brille", "01.03.2024",
                "Außergewöhnliche Belastungen - Krankheitskosten", 120.0, 0, 0, true, "01.03.2024");
        DetailsItemActivity a = open(new Intent().putExtra("item_info", entry)).get();
        assertEquals("120,00", text(a, R.id.amount));
        assertEquals(R.id.radio_nine_hundred_two, ((RadioGroup) a.findViewById(R.id.radioGroupCategory)).getCheckedRadioButtonId());
        type(a, R.id.amount, "150");
        save(a);

        // An edit returns 13 and the entry in "item_info" with the same code; the screen itself
        // inserts nothing, so the database stays empty.
        assertEquals(13, shadowOf(a).getResultCode());
        ExpenseEntry returned = shadowOf(a).getResultIntent().getParcelableExtra("item_info");
        assertEquals(7, returned.getCode());
        assertEquals(150.0, returned.getAmountValue(), 1e-9);
        assertEquals("Außergewöhnliche Belastungen - Krankheitskosten", returned.getCategory());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void emptyLabelOrAmountIsRefusedThenTheShownCategoryIsStored() {
        DetailsItemActivity a = open(new Intent()).get();
        // Label is checked first, then amount; each missing field sets an error on its own view
        // and keeps the screen open.
        type(a, R.id.amount, "12");
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.enter_name), ((TextView) a.findViewById(R.id.label)).getError());

        type(a, R.id.label, "Taxi");
        type(a, R.id.amount, "");
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.enter_number), ((TextView) a.findViewById(R.id.amount)).getError());
        assertTrue(stored().isEmpty());

        // no tap on a category: the list shown from the start, Sonderausgaben
        type(a, R.id.amount, "12");
        save(a);
        assertEquals("Sonderausgaben - Versicherungen", stored().get(0).getCategory());
    }

    @Test
    public void backAsksFirstThenDiscardsEveryAttachment() throws IOException {
        DetailsItemActivity a = open(new Intent()).get();
        attachFromGallery(a, image("a.png", "A"));
        attachFromGallery(a, image("b.png", "B"));
        // The paths are read before the back presses, because the files should be gone afterwards.
        ReceiptPaths paths = new ReceiptPaths(a);
        assertEquals(2, paths.files.size());
        for (File f : paths.files) {
            assertTrue(f.getPath(), f.exists());
        }

        // The first back press only warns with a toast. The second finishes with RESULT_CANCELED
        // and deletes every attached file.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("Willst du deine Änderungen verwerfen?", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        for (File f : paths.files) {
            assertFalse(f.getPath(), f.exists());
        }
    }

    /** The attachment paths the receipt list shows. */
    private static class ReceiptPaths {
        /**
         * Filled once in the constructor from the adapter, so it stays a snapshot even after the
         * list changes.
         */
        final List<File> files = new ArrayList<>();

        ReceiptPaths(DetailsItemActivity a) {
            app.adapter.ReceiptListAdapter adapter = (app.adapter.ReceiptListAdapter) receipts(a).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                files.add(new File(adapter.getPath(i)));
            }
        }
    }

    @Test
    public void galleryImageIsReadAndFillsAmountAndDates() throws Exception {
        DetailsItemActivity a = open(new Intent()).get();
        attachFromGallery(a, image("bon.png", "Laptop", "Datum 03.02.2024", "Summe EUR 12,50"));
        // The success toast appears as soon as the pick is handled, before recognition finishes.
        assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // Recognition runs in the background: polls up to 600 times at 50 ms, about 30 seconds,
        // until the amount field is filled.
        for (int i = 0; i < 600 && text(a, R.id.amount).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // "12,50" on the image arrives as "12.5", and the date found fills both date fields.
        assertEquals("12.5", text(a, R.id.amount));
        assertEquals("03.02.2024", text(a, R.id.date));
        assertEquals("03.02.2024", text(a, R.id.invoiceDate));
        ArrayList<View> snackbar = new ArrayList<>();
        // The first drawn line is offered as a label suggestion in a snackbar.
        a.getWindow().getDecorView().findViewsWithText(snackbar, "Vorschlag: Laptop", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, snackbar.size());
    }

    @Test
    public void sharedImageArrivesAttached() throws IOException {
        // A content URI in item_share is attached when the screen opens.
        DetailsItemActivity a = open(new Intent().putExtra("item_share", image("s.png", "S"))).get();
        ReceiptPaths paths = new ReceiptPaths(a);
        assertEquals(1, paths.files.size());
        assertTrue(paths.files.get(0).exists());
    }

    @Test
    public void attachmentIsDeletedAfterConfirmAndKeptOverRecreation() throws IOException {
        ActivityController<DetailsItemActivity> controller = open(new Intent());
        attachFromGallery(controller.get(), image("c.png", "C"));
        // recreate() destroys and rebuilds the activity; the attachment must survive in the new
        // instance's list.
        DetailsItemActivity a = controller.recreate().get();
        RecyclerView list = receipts(a);
        assertEquals(1, list.getAdapter().getItemCount());

        // Deleting the row's attachment asks for confirmation first; only the positive button
        // removes it.
        list.getChildAt(0).findViewById(R.id.receiptDelete).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.del_receipt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tripLogComputesAmountFromKmAndStoresRoute() {
        DetailsItemActivity a = open(new Intent()).get();
        // This menu item switches the screen to trip logging.
        shadowOf(a).clickMenuItem(R.id.toggle_trip);
        type(a, R.id.label, "Kundentermin");
        fillDialog(a.findViewById(R.id.auto), new int[]{R.id.vehicleName, R.id.vehicleType}, "VW Golf", "W-12345");
        fillDialog(a.findViewById(R.id.abfahrt), new int[]{R.id.address, R.id.startTime, R.id.km}, "Wien", "08:00", "1000");
        fillDialog(a.findViewById(R.id.ankunft), new int[]{R.id.address, R.id.startTime, R.id.km}, "Graz", "11:00", "1200");
        // 200 km between 1000 and 1200 gives 84.0, i.e. 0.42 per km.
        assertEquals(84.0, Double.parseDouble(text(a, R.id.amount)), 1e-6);
        save(a);

        assertEquals(14, shadowOf(a).getResultCode());
        ExpenseEntry saved = stored().get(0);
        // The label joins the purpose, vehicle, departure and arrival in this fixed format.
        assertEquals("Kundentermin; Fahrtmittel: VW Golf, W-12345; Von: Wien, 08:00, 1000km; Nach: Graz, 11:00, 1200km", saved.getCapitalizedLabel());
        assertEquals("Werbungskosten - Reisekosten", saved.getCategory());
        TaxDatabase db = new TaxDatabase(a);
        Trip vehicle = null;
        // The vehicle is found by name among all stored trips.
        for (Object t : db.getTrips()) {
            if (((Trip) t).getName().equals("VW Golf")) {
                vehicle = (Trip) t;
            }
        }
        assertNotNull(vehicle);
        // The vehicle's stored ortvon and kmvon are the last arrival, Graz at 1200 km.
        assertEquals("Graz", db.getTrip(vehicle.getId()).getOrtvon());
        assertEquals(1200, db.getTrip(vehicle.getId()).getKmvon());
    }

    @Test
    public void reopenedRouteKeepsItsStartKmWhenOnlyTheArrivalChanges() {
        // The saved route label is parsed back into the vehicle, departure and arrival fields.
        ExpenseEntry route = new ExpenseEntry(3, "/KeinBeleg",
                "Kundentermin; Fahrtmittel: VW Golf, W-12345; Von: Wien, 08:00, 1000km; Nach: Graz, 11:00, 1200km",
                "01.03.2024", "Werbungskosten - Reisekosten", 84.0, 0, 0, true, "01.03.2024");
        DetailsItemActivity a = open(new Intent().putExtra("item_info", route)).get();
        // Only the arrival km changes. The departure keeps 1000 km, so 300 km at 0.42 gives 126.0.
        fillDialog(a.findViewById(R.id.ankunft), new int[]{R.id.km}, "1300");
        assertEquals("Nach: Graz, 11:00, 1300km", text(a, R.id.ankunft));
        assertEquals(126.0, Double.parseDouble(text(a, R.id.amount)), 1e-6);
    }

    @Test
    public void cancelledCameraShowsNoSuccess() {
        DetailsItemActivity a = open(new Intent()).get();
        a.findViewById(R.id.add_receipt).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoDetailsItem).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        // The camera request uses code 22's neighbour 21 and carries an EXTRA_OUTPUT URI for the
        // photo.
        assertEquals(21, capture.requestCode);
        assertNotNull(capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertFalse(a.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraPhotoAndPdfAreAttachedAndViewed() throws Exception {
        // one external storage holding the public folders, as on a device; FileProvider's roots cached per process are dropped
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        DetailsItemActivity a = open(new Intent()).get();
        a.findViewById(R.id.add_receipt).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoDetailsItem).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        // Called only to write cam.png into the cache dir; the returned URI is not used.
        image("cam.png", "Kamera");
        // Writes the PNG to the EXTRA_OUTPUT URI, as a camera app would, before answering
        // RESULT_OK with no data.
        try (OutputStream out = a.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            java.nio.file.Files.copy(new File(a.getCacheDir(), "cam.png").toPath(), out);
        }
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        Uri pdfUri = image("r.pdf"); // the gallery serves the file r.pdf, then made a one-page PDF
        File pdf = new File(a.getCacheDir(), "r.pdf");
        // Overwrites r.pdf with a one-page PDF written by PDFBox; the gallery URI serves this same
        // file.
        try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
            doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            doc.save(pdf);
        }
        a.findViewById(R.id.add_receipt).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.pdfDetailsItem).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("application/pdf", pick.intent.getType());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pdfUri));
        ShadowLooper.idleMainLooper();

        ReceiptPaths paths = new ReceiptPaths(a);
        assertEquals(2, paths.files.size());
        // Attachments keep the order in which they were added: the camera photo first, then the
        // PDF; each is matched to its source by length.
        assertEquals(new File(a.getCacheDir(), "cam.png").length(), paths.files.get(0).length());
        assertEquals(pdf.length(), paths.files.get(1).length());
        // Tapping the PDF row's image opens it with ACTION_VIEW and type application/pdf, on a URI
        // ending in the attachment's file name.
        receipts(a).getChildAt(1).findViewById(R.id.receiptImage).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith(paths.files.get(1).getName()));
    }
}
