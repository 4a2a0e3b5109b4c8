/*
 * Robolectric tests of the FinanzOnline XML export and of the yearly deduction totals that
 * TaxFormBuilder computes from receipts stored in TaxDatabase. The export helper stores five
 * receipts dated in the requested year and sets a profile. It points the first MediaStore file URI
 * at a byte buffer, then builds the form from that year's deductible receipts. The tests read the
 * XML text and the record's tax values. A separate test stores one receipt that is written off and
 * builds the totals year by year.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.export.TaxFormBuilder;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import db.TaxDatabase;

@RunWith(RobolectricTestRunner.class)
public class FonXmlExportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TaxRecord export(int year, ByteArrayOutputStream xml) {
        TaxDatabase database = new TaxDatabase(context);
        // The date is in day.month.year form and is used for both date fields of each receipt.
        String date = "10.03." + year;
        // The two ticked work items of 300 and 200 add up to the 500 expected in KZ719.
        database.insertReceipt(new ExpenseEntry(0, "/KeinBeleg", "Maus", date, "Werbungskosten - Arbeitsmittel", 300, 0, 0, true, date));
        database.insertReceipt(new ExpenseEntry(1, "/KeinBeleg", "Tasche", date, "Werbungskosten - Arbeitsmittel", 200, 0, 0, true, date));
        // The 180 chair is capped at 150, so KZ159 holds 150.00.
        database.insertReceipt(new ExpenseEntry(2, "/KeinBeleg", "Stuhl", date, "Werbungskosten - Ergonomische M\u00f6bel", 180, 0, 0, true, date));
        database.insertReceipt(new ExpenseEntry(3, "/KeinBeleg", "Polizze", date, "Sonderausgaben - Versicherungen", 400, 0, 0, true, date));
        // The monitor has false where the others have true, and it is left out: KZ719 stays at 500
        // instead of 750.
        database.insertReceipt(new ExpenseEntry(4, "/KeinBeleg", "Monitor", date, "Werbungskosten - Arbeitsmittel", 250, 0, 0, false, date));

        TaxRecord record = new TaxRecord(context, year, 1);
        // The tax number and the profession appear verbatim in FASTNR and BERUF, and the 1 appears
        // in ANZBEZ.
        record.setProfile("12-345/6789", 1, "Lehrerin", 0);
        // the exporter inserts into MediaStore (API >= 30) through its own localized context: first id 1
        Shadows.shadowOf(context.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1), xml);

        // as TaxReportBuilder does for the report of that year
        List<ExpenseEntry> items = database.getDeductibleReceipts(year);
        // getForm returns the record whose tax values the tests check.
        return new TaxFormBuilder(context, items, record, true, "Steuerbericht_" + year + "_FON_XML_UPLOAD.txt").getForm();
    }

    /** 2021: KZ719 holds the ticked work equipment, KZ159 the furniture up to 150, KZ455 the insurance. */
    @Test
    public void xmlOf2021MatchesReceipts() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TaxRecord record = export(2021, out);
        String xml = out.toString();

        assertTrue(xml.contains("<ZR>2021</ZR>"));
        assertTrue(xml.contains("<FASTNR>12-345/6789</FASTNR>"));
        assertTrue(xml.contains("<ANZBEZ>1</ANZBEZ>"));
        assertTrue(xml.contains("<KZ719 type=\"kz\">500.00</KZ719>"));
        assertTrue(xml.contains("<KZ159 type=\"kz\">150.00</KZ159>"));
        assertTrue(xml.contains("<KZ455 type=\"kz\">400.00</KZ455>"));
        assertTrue(xml.contains("<BERUF>Lehrerin</BERUF>"));
        // The first slot holds 500 + 150 = 650, the second holds the 400 of insurance, and the
        // third holds 0.
        assertArrayEquals(new double[]{650, 400, 0}, record.getTaxValues(), 0.001);
    }

    /** Before 2021 there is no KZ159: the furniture counts as work equipment (KZ719). */
    @Test
    public void furnitureFoldsIntoWorkEquipmentBefore2021() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        export(2019, out);
        String xml = out.toString();

        // In 2019 the capped 150 of furniture joins the 500, so KZ719 shows 650.00.
        assertTrue(xml.contains("<KZ719 type=\"kz\">650.00</KZ719>"));
        assertFalse(xml.contains("KZ159"));
        // Splitting a text with a single "<KZ719 " gives two parts, so subtracting one counts the
        // occurrences.
        assertEquals(1, xml.split("<KZ719 ").length - 1);
    }

    /** A laptop of 1200 written off over three years: bought in March, a third in each of 2018-2020 and none in 2021. */
    @Test
    public void writeOffEndsAfterItsYears() {
        TaxDatabase database = new TaxDatabase(context);
        // A cost of 1200 over 3 years gives 1200 / 3 = 400 per year.
        database.insertReceipt(new ExpenseEntry(0, "/KeinBeleg", "Laptop", "10.03.2018", "Werbungskosten - Arbeitsmittel", 1200, 0, 3, true, "10.03.2018"));
        for (int year = 2018; year <= 2021; year++) {
            TaxRecord record = new TaxRecord(context, year, 1);
            // The constructor alone fills the record's tax values; getForm is not needed here.
            new TaxFormBuilder(context, database.getDeductibleReceipts(year), record, false, "x.txt");
            // The year is the assertion message, so a failure names the year that went wrong.
            assertEquals(String.valueOf(year), year < 2021 ? 400 : 0, record.getTaxValues()[0], 0.001);
        }
    }
}
