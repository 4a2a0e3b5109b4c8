/*
 * Robolectric tests for the list of all receipts, the list of one year's receipts and that year's
 * details form. The @Before method creates a photo and a PDF for each of three receipts and stores
 * the receipts. Two are dated in YEAR and one in the year before, so the year list shows two rows
 * and the full list three. The tests drive list rows, long-click dialogs, bottom navigation and
 * activity results. They check the rows on screen, the rows in TaxDatabase and whether the
 * attached files still exist. One test renders the window with native graphics to see whether rows
 * cover the empty-list picture.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import db.TaxDatabase;

/** Jobs 10-12: all receipts, one year's receipts, the year's details form. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptListsTest {
    // the year before this one: inside the reporting range whatever the clock says
    private static final int YEAR = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;
    /**
     * Both are set afresh before each test by receipts().
     */
    private Context context;
    private TaxDatabase db;
    /** The files attached to receipts 0-2: a photo and a PDF each. */
    private final List<List<File>> files = new ArrayList<>();

    @Before
    public void receipts() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = new TaxDatabase(context);
        String[] kinds = new String[3];
        for (int i = 0; i < 3; i++) {
            // Files go under the public Pictures folder in a TaxAtHome subfolder; createNewFile
            // must return true, so a file left over from an earlier run fails the setup.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            files.add(List.of(new File(dir, "TaxAtHome/beleg" + i + ".jpg"), new File(dir, "TaxAtHome/beleg" + i + ".pdf")));
            for (File file : files.get(i)) {
                file.getParentFile().mkdirs();
                assertTrue(file.createNewFile());
            }
            // as the receipt screen joins them
            kinds[i] = files.get(i).get(0) + ",#!#," + files.get(i).get(1);
        }
        // Receipt 0 (March, 450.5, ticked) and receipt 1 (May, 30, unticked) fall in YEAR; receipt
        // 2 (November, ticked) falls in the year before and shows only in the full list.
        db.insertReceipt(new ExpenseEntry(0, kinds[0], "laptop", "12.03." + YEAR, "Werbungskosten - Arbeitsmittel", 450.5, 0, 0, true, "12.03." + YEAR));
        db.insertReceipt(new ExpenseEntry(1, kinds[1], "fachbuch", "02.05." + YEAR, "Werbungskosten - Fachliteratur", 30, 0, 0, false, "02.05." + YEAR));
        db.insertReceipt(new ExpenseEntry(2, kinds[2], "spende", "20.11." + (YEAR - 1), "Sonderausgaben - Spenden", 25, 0, 0, true, "20.11." + (YEAR - 1)));
    }

    private static List<?> rows(ListView list) {
        // Reads the adapter's own items, which hold the edited or filtered objects rather than
        // what the database holds.
        return ((app.adapter.TransactionAdapter) list.getAdapter()).getItems();
    }

    private static void click(int button) {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View row(ListView list, int position) {
        // No convertView is passed, so each call inflates a fresh row bound to the current data.
        return list.getAdapter().getView(position, null, list);
    }

    private boolean exist(int receipt) {
        // True while either attached file remains, so false means both were deleted.
        return files.get(receipt).get(0).exists() || files.get(receipt).get(1).exists();
    }

    @Test
    public void allReceiptsListSearchEditDeleteAndBookAgain() {
        AlleBelegeListActivity activity = Robolectric.buildActivity(AlleBelegeListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.all_items_list);
        assertEquals(3, list.getCount());
        // sorted by date, newest first; the amount is shown with the currency
        TextView price = row(list, 0).findViewById(R.id.price);
        // The May receipt is the newest and comes first; its 30 is shown with a decimal comma and
        // two places, after the currency sign.
        assertEquals(activity.getString(R.string.currency) + " 30,00", price.getText().toString());
        assertEquals("Fachbuch", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        // search as you type
        RoboMenuItem search = new RoboMenuItem(R.id.action_search);
        SearchView searchView = new SearchView(activity);
        search.setActionView(searchView);
        // A real SearchView sits in a fake menu item, so the activity can attach its query
        // listener to it when the item is selected.
        activity.onOptionsItemSelected(search);
        // "lap" matches only the laptop label; an empty query brings all three rows back.
        searchView.setQuery("lap", false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getCount());
        searchView.setQuery("", false);
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getCount());

        // edit one: the receipt screen returns it (result 13), the list and the database take it
        list.performItemClick(null, 1, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsItemActivity.class.getName(), sent.getComponent().getClassName());
        ExpenseEntry edited = sent.getParcelableExtra("item_info");
        edited.setLabel("notebook");
        shadowOf(activity).receiveResult(sent, 13, new Intent().putExtra("item_info", edited));
        assertEquals("Notebook", ((ExpenseEntry) rows(list).get(1)).getCapitalizedLabel());
        assertEquals(3, list.getCount());
        assertTrue(db.getReceipts().toString().contains("Notebook"));

        // book one again without receipt: a copy with a new code; the listed receipt stays as it was
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        click(AlertDialog.BUTTON_NEUTRAL);
        sent = shadowOf(activity).getNextStartedActivity();
        ExpenseEntry copy = sent.getParcelableExtra("item_info");
        assertEquals("/KeinBeleg", copy.getPath());
        // The copy has no receipt file ("/KeinBeleg") and takes code 3, the next after codes 0 to
        // 2, while the listed original keeps code 2.
        assertEquals(3, copy.getCode());
        assertEquals("Spende", copy.getCapitalizedLabel());
        assertEquals(2, ((ExpenseEntry) rows(list).get(2)).getCode());
        // Result 14 adds the copy, so both the list and the database hold four receipts.
        shadowOf(activity).receiveResult(sent, 14, new Intent().putExtra("item_info", copy));
        assertEquals(4, list.getCount());
        assertEquals(4, db.getItemCount());

        // delete one
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, list.getCount());
        assertEquals(3, db.getItemCount());
        assertFalse(db.getReceipts().toString().contains("Fachbuch"));
        assertFalse(exist(1));
        assertTrue(exist(0) && exist(2));

        // delete all
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_delete_all);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        assertEquals(0, db.getItemCount());
        assertFalse(exist(0) || exist(2));
    }

    /** Where the empty-list picture lies, the window shows it only when no row is drawn over it. */
    private boolean pictureShows(android.app.Activity activity, int picture) throws Exception {
        View image = activity.findViewById(picture);
        File shot = StartApp.screenshot(activity.getWindow().getDecorView(), "ReceiptListsTest");
        int[] at = new int[2];
        image.getLocationInWindow(at);
        // Samples the pixel at the picture's centre in window coordinates; the p1light colour
        // there counts as the picture being visible.
        int pixel = BitmapFactory.decodeFile(shot.getPath()).getPixel(at[0] + image.getWidth() / 2, at[1] + image.getHeight() / 2);
        return pixel == context.getColor(R.color.p1light);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsAreDrawnOverTheEmptyListPicture() throws Exception {
        // Adds receipts 3 to 5, dated 3 to 5 June of YEAR ("0" + i gives "03" to "05") with
        // amounts 30, 40 and 50, so the rows reach far enough down the list.
        for (int i = 3; i < 6; i++) {
            db.insertReceipt(new ExpenseEntry(i, "/KeinBeleg", "kurs " + i, "0" + i + ".06." + YEAR, "Werbungskosten - Fortbildung", 10 * i, 0, 0, true, "0" + i + ".06." + YEAR));
        }
        AlleBelegeListActivity all = Robolectric.buildActivity(AlleBelegeListActivity.class).setup().get();
        assertFalse(pictureShows(all, R.id.iv_empty_all_item));
        assertFalse(pictureShows(yearList(new TaxRecord(context, YEAR, 0)).get(), R.id.empty_view));

        // Deletes every stored receipt; a newly built list then starts empty and must show the
        // picture and the hint text.
        for (Object receipt : db.getReceipts()) {
            db.deleteReceipt((ExpenseEntry) receipt);
        }
        all = Robolectric.buildActivity(AlleBelegeListActivity.class).setup().get();
        assertTrue(pictureShows(all, R.id.iv_empty_all_item));
        assertTrue(all.findViewById(R.id.need_items_info).isShown());
    }

    @Test
    public void incomeColourDoesNotStayOnRecycledRow() {
        // The income receipt, dated 1 December, is the newest and so row 0.
        db.insertReceipt(new ExpenseEntry(3, "/KeinBeleg", "lohn", "01.12." + YEAR, "Einnahmen", 100, 0, 0, true, "01.12." + YEAR));
        AlleBelegeListActivity activity = Robolectric.buildActivity(AlleBelegeListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.all_items_list);
        View income = row(list, 0);
        int green = ((TextView) income.findViewById(R.id.price)).getCurrentTextColor();
        // Row 0's view is reused for row 1, which is not income, so the price must lose the income
        // colour the recycled view still carried.
        View recycled = list.getAdapter().getView(1, income, list);
        assertTrue(green != ((TextView) recycled.findViewById(R.id.price)).getCurrentTextColor());
    }

    private ActivityController<BelegeListActivity> yearList(TaxRecord record) {
        Intent intent = new Intent(context, BelegeListActivity.class).putExtra("record", record);
        return Robolectric.buildActivity(BelegeListActivity.class, intent).setup();
    }

    @Test
    public void yearListTickCheckAllDoneReturnsRecordAndStoresChoice() {
        BelegeListActivity activity = yearList(new TaxRecord(context, YEAR, 0)).get();
        ListView list = activity.findViewById(R.id.beleg_list_view);
        // Only receipts 0 and 1 fall in YEAR.
        assertEquals(2, list.getCount());
        // the date header carries the group's sum
        TextView header = row(list, 0).findViewById(R.id.date_header_view);
        // Row 0 is the May receipt alone in its date group, so its header ends with that group's
        // sum of 30,00.
        assertTrue(header.getText().toString(), header.getText().toString().endsWith(activity.getString(R.string.currency) + " 30,00"));

        ((CheckBox) row(list, 0).findViewById(R.id.cbox_is_active)).setChecked(true);
        ((CheckBox) row(list, 1).findViewById(R.id.cbox_is_active)).setChecked(false);
        BottomNavigationView nav = activity.findViewById(R.id.bottomNavigationView);
        // "Done" returns result 81 with the record's state set to 1.
        nav.setSelectedItemId(R.id.checked_done);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(81, shadow.getResultCode());
        assertEquals(1, ((TaxRecord) shadow.getResultIntent().getParcelableExtra("record")).getState());
        assertEquals("[false, true, true]", activeFlags());

        activity = yearList(new TaxRecord(context, YEAR, 1)).get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.check_all);
        activity.onBackPressed();
        assertEquals(81, shadowOf(activity).getResultCode());
        assertEquals("[true, true, true]", activeFlags());
    }

    private String activeFlags() {
        StringBuilder flags = new StringBuilder();
        // Formats the flags in getReceipts order, the way List.toString prints them.
        for (Object e : db.getReceipts()) flags.append(flags.length() == 0 ? "[" : ", ").append(((ExpenseEntry) e).isActive());
        return flags.append("]").toString();
    }

    @Test
    public void yearListDeleteTakesEachFileOfTheReceipt() {
        BelegeListActivity activity = yearList(new TaxRecord(context, YEAR, 0)).get();
        ListView list = activity.findViewById(R.id.beleg_list_view);
        // Row 1 is the March receipt 0; deleting it must remove both of its files and leave
        // receipt 1's.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertFalse(exist(0));
        assertTrue(exist(1));
    }

    @Test
    public void detailsFormFromYearListReturns77AndTheYearListKeepsIt() {
        // The record is saved first, so fillTaxDeclaration can later read back the details the
        // form writes.
        db.saveTaxDeclaration(new TaxRecord(context, YEAR, 1));
        BelegeListActivity list = yearList(new TaxRecord(context, YEAR, 1)).get();
        ((BottomNavigationView) list.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.year_details);
        // The details item starts the form for a result with request code 77 and the record in the
        // intent.
        ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(77, sent.requestCode);
        assertEquals(Z_DetailsANVFormActivity.class.getName(), sent.intent.getComponent().getClassName());

        Z_DetailsANVFormActivity form = Robolectric.buildActivity(Z_DetailsANVFormActivity.class, sent.intent).setup().get();
        ((Switch) form.findViewById(R.id.own_car_switch)).setChecked(true);
        ((Switch) form.findViewById(R.id.businesstrip_switch)).setChecked(true);
        ((TextView) form.findViewById(R.id.trip_distance_frame)).setText("42");
        // With a business trip but no amount, finishDetails must keep the form open.
        form.finishDetails(null);
        assertFalse(form.isFinishing());   // amount missing: the form stays
        ((TextView) form.findViewById(R.id.trip_amount_frame)).setText("120");
        ((Spinner) form.findViewById(R.id.businesstrip_spinner)).setSelection(3);   // 5 Dienstreisen
        form.finishDetails(null);
        // Once complete, the form returns 77 with a record marked filled, and it also writes the
        // details to the database.
        assertEquals(77, shadowOf(form).getResultCode());
        TaxRecord filled = shadowOf(form).getResultIntent().getParcelableExtra("record");
        assertTrue(filled.usesOwnCar() && filled.hasBusinessTrip() && filled.isDetailsFilled());
        assertEquals("42", filled.getTripDistance());
        assertTrue(db.fillTaxDeclaration(new TaxRecord(context, YEAR, 1)).isDetailsFilled());

        // The form's result is fed back to the year list; on back, the list returns 81 with the
        // record holding the form's values.
        shadowOf(list).receiveResult(sent.intent, 77, shadowOf(form).getResultIntent());
        list.onBackPressed();
        TaxRecord returned = shadowOf(list).getResultIntent().getParcelableExtra("record");
        assertTrue(returned.usesOwnCar());
        assertEquals("120", returned.getTripAmount());
        assertEquals(81, shadowOf(list).getResultCode());

        // opened again with the returned record, the form shows the trip count chosen before
        Z_DetailsANVFormActivity again = Robolectric.buildActivity(Z_DetailsANVFormActivity.class,
                new Intent(context, Z_DetailsANVFormActivity.class).putExtra("record", returned)).setup().get();
        // The trip count chosen before is restored in the spinner from the returned record.
        assertEquals("5 Dienstreisen", ((Spinner) again.findViewById(R.id.businesstrip_spinner)).getSelectedItem().toString());
    }

    /** The year list and the details form finish when started without their record. */
    @Test
    public void yearScreensWithoutRecordFinish() {
        // create() alone is enough, because with no "record" extra each screen finishes during
        // onCreate.
        assertTrue(Robolectric.buildActivity(BelegeListActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Z_DetailsANVFormActivity.class).create().get().isFinishing());
    }
}
