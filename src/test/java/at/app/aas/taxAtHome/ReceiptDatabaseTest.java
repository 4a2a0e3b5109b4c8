/*
 * Checks that TaxDatabase stores receipts and reads them back with their ticked state, date and
 * entry date, both on a new database and on a receipt table created the way an older install left
 * it.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.tax.ExpenseEntry;
import db.TaxDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReceiptDatabaseTest {

    /** A receipt is stored and read back with its ticked state, its date and its entry date. */
    @Test
    public void receiptRoundTrip() {
        TaxDatabase database = new TaxDatabase(RuntimeEnvironment.getApplication());
        // The receipt is stored unticked with the lower-case label "laptop"; read back,
        // getCapitalizedLabel upper-cases only its first letter.
        database.insertReceipt(new ExpenseEntry(database.nextReceiptId(), "/KeinBeleg", "laptop", "01.03.2024",
                "Werbungskosten - Arbeitsmittel", 899.9, 0, 0, false, "05.03.2024"));

        List<ExpenseEntry> receipts = database.getReceipts();
        assertEquals(1, receipts.size());
        assertEquals(1, database.getItemCount());
        ExpenseEntry read = receipts.get(0);
        assertFalse(read.isActive());
        assertEquals("01.03.2024", read.getDate());
        assertEquals("05.03.2024", read.getEntryDate());
        assertEquals("Laptop", read.getCapitalizedLabel());

        // Ticking and updating must change only the ticked state; the entry date must survive the
        // update.
        read.setActive(true);
        database.updateReceipt(read);
        ExpenseEntry again = (ExpenseEntry) database.getReceipts().get(0);
        assertTrue(again.isActive());
        assertEquals("05.03.2024", again.getEntryDate());
    }

    /** A receipt table of an older install that has the entry date but no ticked column takes new receipts. */
    @Test
    public void olderReceiptTableWithoutTickedColumnTakesReceipts() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The file must carry the name TaxDatabase opens, so that it finds this older table
        // instead of creating a new one.
        java.io.File file = context.getDatabasePath("TaAtHomActivityData");
        file.getParentFile().mkdirs();
        // try-with-resources closes this handle before TaxDatabase opens the same file.
        try (android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE belege (id INTEGER PRIMARY KEY, subject varchar(512), path varchar(1024), category varchar(512), "
                    + "dates varchar(45), value varchar(45), ad1 varchar(45), ad2 varchar(45), invoice_dates varchar(64))");
            // The file is marked as version 4, so TaxDatabase meets a versioned schema whose
            // receipt table has the entry-date column but no ticked column.
            old.setVersion(4);
        }
        TaxDatabase database = new TaxDatabase(context);
        database.insertReceipt(new ExpenseEntry(0, "/KeinBeleg", "maus", "01.03.2024", "Werbungskosten - Arbeitsmittel", 30, 0, 0, false, "02.03.2024"));

        ExpenseEntry read = (ExpenseEntry) database.getReceipts().get(0);
        assertFalse(read.isActive());
        assertEquals("02.03.2024", read.getEntryDate());
    }
}
