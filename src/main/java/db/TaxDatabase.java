/*
 * Stores an Android tax app's data in one SQLite database. Receipts live in belege, one
 * steuererklaerungen2 row per tax year (keyed by the year), trips in fahrt, entries in news_v1,
 * values in krypto, and one person row with id 0. Most public methods first call ensureTable to
 * create a missing table on demand, and some add late columns through onUpgrade. They then open
 * the writable database, run a query, map cursor columns by position onto domain objects, and
 * close the connection. Because reads use positions, the column order of the CREATE statements and
 * the appended upgrade columns is a contract with every reader. exportCsv reuses
 * getDeductibleReceipts to write one year's receipts as CSV.
 */
package db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.tax.CryptoDeclaration;
import app.tax.ExpenseEntry;
import app.tax.ReportItem;
import app.tax.TaxRecord;
import app.tax.Trip;
import app.tax.Trip2;
import at.app.aas.taxAtHome.R;

public class TaxDatabase extends SQLiteOpenHelper {
    /**
     * Joins several file paths stored in one path value. exportCsv splits on this text, so a
     * single path that contained it would be split as well.
     */
    private final String pathSeparator = ",#!#,";
    /**
     * Schema for the single-row person table. onCreate runs it, and the person methods repeat the
     * same statement inline for ensureTable. Only column 1 (steuertype) and column 3 (beruf) are
     * read back.
     */
    private final String personTableSql = "CREATE TABLE person (" +
            "id INTEGER PRIMARY KEY, steuertype varchar(64), fastnr varchar(64), beruf varchar(512), " +
            "ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
    /**
     * Readers rely on these positions: marke 1, kennzeichen 2, ort 3, zeit 4, kmstand 5. onUpgrade
     * also runs this statement when newVersion is 1 or 2.
     */
    private final String fahrtTableSql = "CREATE TABLE fahrt (" +
            "id INTEGER PRIMARY KEY, marke varchar(256), kennzeichen varchar(128), ort varchar(256), zeit varchar(256), " +
            "kmstand varchar(64), ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
    /**
     * getNews reads columns 0 to 6 of this table by position.
     */
    private final String newsTableSql = "CREATE TABLE news_v1 (" +
            "id INTEGER PRIMARY KEY, title varchar(256), content varchar(16024), category varchar(256), company varchar(128), " +
            "link varchar(1024), whatlink varchar(512), ad1 varchar(512), ad2 varchar(512), ad3 varchar(512))";
    /**
     * The id is the tax year. Readers index columns 1 to 18 by position and read unterhalt at
     * index 26, the column that onUpgrade appends after ad7. A column inserted anywhere in this
     * list would shift that index.
     */
    private final String steuerTableSql = "CREATE TABLE steuererklaerungen2 (" +
            "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
            "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
            "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
            "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
            ")";
    /**
     * getCrypto maps columns 1 to 7, in this order, onto the matching setters.
     */
    private final String kryptoTableSql = "CREATE TABLE krypto (" +
            "id INTEGER PRIMARY KEY, spekulation varchar(64), mining varchar(64), AT862_DEkap14  varchar(64), AT981_DEkap15 varchar(64), AT891_DEkap16 varchar(64), AT982_DEkap17 varchar(64), AT895_DEkap18 varchar(64)" +
            ")";
    /**
     * Provides the integer resources used by the readers and the content resolver used by
     * exportCsv. It is also handed to each TaxRecord built in getTaxDeclarations.
     */
    private final Context context;

    public TaxDatabase(Context context) {
        // Schema version 4. An existing database at a lower version makes SQLiteOpenHelper call
        // onUpgrade with newVersion 4, which only adds invoice_dates and unterhalt.
        super(context, "TaAtHomActivityData", null, 4);
        this.context = context;
    }

    /**
     * Maps the current belege cursor row to an ExpenseEntry by position: 0 id, 1 subject, 2 path,
     * 3 category, 4 dates, 5 value, 6 ad1 as percent, 7 ad2 as share. The constructor receives
     * path before subject. Null percent or share become 0. Id and value have no null fallback, so
     * they must hold numbers.
     */
    private ExpenseEntry readReceipt(Cursor data) {
        // insertReceipt stores ad1 and ad2 as text, so a non-numeric value there throws
        // NumberFormatException here.
        int percent = (data.getString(6) != null) ? Integer.parseInt(data.getString(6)) : 0;
        int share = (data.getString(7) != null) ? Integer.parseInt(data.getString(7)) : 0;
        if(Double.parseDouble(data.getString(5))>context.getResources().getInteger(R.integer.krypto_min_amount_year1)&&data.getString(3).contains("Arbeitsmittel")&& share ==0){
            share = 0;
        }

        // "selected" and "invoice_dates" (the entry date) are looked up by name: onUpgrade appends columns
        int selectedColumn = data.getColumnIndex("selected");
        int entryDateColumn = data.getColumnIndex("invoice_dates");
        boolean active = (selectedColumn >= 0 && data.getString(selectedColumn) != null) ? Integer.parseInt(data.getString(selectedColumn)) == 1 : true;
        // Rows without an invoice_dates value fall back to the dates column, so the entry date is
        // set whenever dates is.
        String storedDate = entryDateColumn >= 0 && data.getString(entryDateColumn) != null ? data.getString(entryDateColumn) : data.getString(4);
        return   new ExpenseEntry(Integer.parseInt(data.getString(0)),data.getString(2),data.getString(1),data.getString(4),data.getString(3),Double.parseDouble(data.getString(5)),percent,share,active,storedDate);
    }

    /**
     * Probes the table with a row count. An SQLiteException from the probe is taken to mean the
     * table is missing, and createSql is executed. With a null createSql nothing is created, false
     * is returned and the seed is skipped. With insertSeed, a row holding only id 0 is inserted. A
     * constraint error means that row is already there, so calling this before every access adds
     * at most one seed row. The method closes the database it opened.
     */
    private boolean ensureTable(String table, String createSql, boolean insertSeed) {
        SQLiteDatabase db = getWritableDatabase();
        boolean ok = true;
        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.e("SQL:", "Creating table "+table+"because it doesn't exist!");
            if (createSql != null) {
                db.execSQL(createSql);
            } else {
                ok = false;
            }
        }
        if (ok && insertSeed) {
            ContentValues row = new ContentValues();
            // The seed row carries nothing but id 0. Every other column stays null, and the
            // readers turn those nulls into defaults.
            row.put("id", "0");
            try {
                db.insertOrThrow(table, null, row);
            } catch (SQLiteConstraintException ignored) {
                // Seed row exists.
            }
        }
        db.close();
        return ok;
    }

    /**
     * Reports whether any row matches. The value is placed into the SQL unquoted, so callers pass
     * a number such as the year.
     */
    private boolean rowExists(String table, String column, String value) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from " + table + " where " + column + " = " + value, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return result;
    }

    /**
     * A LIMIT 0 query returns no rows but still carries the column names, so getColumnIndex can
     * report the column. Any exception, including one for a missing table, is logged and yields
     * false.
     */
    private boolean columnExists( String table, String columnName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Querying with a limit of 0 to get the table's columns
            String selectQuery = "SELECT * FROM " + table + " LIMIT 0";
            cursor = db.rawQuery(selectQuery, null);
            // Check if the column exists in the table
            return cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Log.d("existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return false;
    }

    /**
     * Copies the stored row for the record's year into the given record; when no row exists, the
     * record is returned unchanged. Unlike getTaxDeclarations, it reads neither visible (1) nor
     * standANV (18).
     */
    public TaxRecord fillTaxDeclaration(TaxRecord record) {
        String createSql = "CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")";
        ensureTable("steuererklaerungen2", createSql, false);
        // Column 26 is read below, so unterhalt is added first if missing. onUpgrade with
        // newVersion 4 adds invoice_dates to belege and unterhalt to steuererklaerungen2 together.
        if(!columnExists( "steuererklaerungen2","unterhalt")){
            onUpgrade(this.getWritableDatabase(), 3, 4);
        }
        // The year is compared as quoted text. SQLite applies the INTEGER affinity of id to the
        // literal, so a year such as '5' matches the stored integer 5.
        String selectQuery = "SELECT * FROM steuererklaerungen2 WHERE id='" + record.getYear() + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            record.setProfile(
                    cursor.getString(2) == null ? "" : cursor.getString(2),
                    Integer.parseInt(cursor.getString(3) == null ? "0" : cursor.getString(3)),
                    cursor.getString(4) != null ? cursor.getString(4) : "",
                    Integer.parseInt(cursor.getString(5) == null ? "0" : cursor.getString(5))
            );
            record.setLoaded(true);
            record.setSoleEarner(Integer.parseInt(cursor.getString(7) == null ? "0" : cursor.getString(7)) != 0);
            record.setSingleParent(Integer.parseInt(cursor.getString(8) == null ? "0" : cursor.getString(8)) != 0);
            record.setChildCount(Integer.parseInt(cursor.getString(9) == null ? "0" : cursor.getString(9)));
            // multiChild is derived from the child count, not read from column 10. Three children
            // give true, two give false.
            record.setMultiChild(record.getChildCount() > 2);
            record.setLowEarner(Integer.parseInt(cursor.getString(11) == null ? "0" : cursor.getString(11)) != 0);
            record.setPensionShare(Integer.parseInt(cursor.getString(12) == null ? "0" : cursor.getString(12)) != 0);
            record.setModified(false);
            record.setCommute(
                    cursor.getString(14) == null ? "0" : cursor.getString(14),
                    cursor.getString(15) == null ? "0" : cursor.getString(15),
                    cursor.getString(16) == null ? "0" : cursor.getString(16)
            );
            record.setDetailsFilled(Integer.parseInt(cursor.getString(17) == null ? "0" : cursor.getString(17)) != 0);
            // unterhalt sits at index 26. A null value, as in rows that were never given one,
            // reads as false.
            record.setMaintenanceDeduction(Integer.parseInt(cursor.getString(26)!=null? cursor.getString(26) : "0") != 0);
            record.setExemptionNotice(Integer.parseInt(cursor.getString(6) == null ? "0" : cursor.getString(6)) != 0);
            record.setVictimCard(Integer.parseInt(cursor.getString(13) == null ? "0" : cursor.getString(13)) != 0);
        }
        cursor.close();
        db.close();
        return record;
    }

    /**
     * Builds one TaxRecord per stored year with the same column mapping, and also reads standANV
     * (18) as the saved-inputs flag. visible is parsed with no null fallback, so every row needs a
     * number there. Rows inserted by saveTaxDeclaration get one from getState.
     */
    public ArrayList<TaxRecord> getTaxDeclarations() {
        String createSql = "CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")";
        ensureTable("steuererklaerungen2", createSql, false);
        if(!columnExists( "steuererklaerungen2","unterhalt")){
            onUpgrade(this.getWritableDatabase(), 3, 4);
        }
        ArrayList<TaxRecord> records = new ArrayList<TaxRecord>();
        String selectQuery = "SELECT  * FROM steuererklaerungen2";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Log.i("booleanIT", String.valueOf(Integer.parseInt(cursor.getString(1)) !=0));
                TaxRecord taxRecord = new TaxRecord(context, Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)));
                taxRecord.setProfile(
                        cursor.getString(2) == null ? "" : cursor.getString(2),
                        Integer.parseInt(cursor.getString(3) == null ? "0" : cursor.getString(3)),
                        cursor.getString(4) == null ? "" : cursor.getString(4),
                        Integer.parseInt(cursor.getString(5) == null ? "0" : cursor.getString(5))
                );
                taxRecord.setLoaded(true);
                taxRecord.setSoleEarner(Integer.parseInt(cursor.getString(7) == null ? "0" : cursor.getString(7)) != 0);
                taxRecord.setSingleParent(Integer.parseInt(cursor.getString(8) == null ? "0" : cursor.getString(8)) != 0);
                taxRecord.setChildCount(Integer.parseInt(cursor.getString(9) == null ? "0" : cursor.getString(9)));
                taxRecord.setMultiChild(taxRecord.getChildCount() > 2);
                taxRecord.setLowEarner(Integer.parseInt(cursor.getString(11) == null ? "0" : cursor.getString(11)) != 0);
                taxRecord.setPensionShare(Integer.parseInt(cursor.getString(12) == null ? "0" : cursor.getString(12)) != 0);
                taxRecord.setModified(false);
                taxRecord.setCommute(
                        cursor.getString(14) == null ? "0" : cursor.getString(14),
                        cursor.getString(15) == null ? "0" : cursor.getString(15),
                        cursor.getString(16) == null ? "0" : cursor.getString(16)
                );
                taxRecord.setDetailsFilled(Integer.parseInt(cursor.getString(17) == null ? "0" : cursor.getString(17)) != 0);
                taxRecord.setSavedInputs(Integer.parseInt(cursor.getString(18) == null ? "0" : cursor.getString(18)) != 0);
                taxRecord.setMaintenanceDeduction(Integer.parseInt(cursor.getString(26)!=null? cursor.getString(26) : "0") != 0);
                taxRecord.setExemptionNotice(Integer.parseInt(cursor.getString(6) == null ? "0" : cursor.getString(6)) != 0);
                taxRecord.setVictimCard(Integer.parseInt(cursor.getString(13) == null ? "0" : cursor.getString(13)) != 0);

                records.add(taxRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return records;
    }

    /**
     * Returns every receipt in cursor order as a raw List of ExpenseEntry, with no year filter.
     * There is no ensureTable call here; belege is created only by onCreate.
     */
    public List getReceipts() {
        List receipts = new ArrayList<ExpenseEntry>();

        String selectQuery = "SELECT * FROM belege";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                receipts.add( readReceipt(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return receipts;
    }

    /**
     * Reads all receipts and filters them in memory. An entry is kept when its start-to-end year
     * span covers the requested year. Entries starting after the current year also show under the
     * current year. Entries that ended before the oldest reported year (current year minus
     * reporting_range) show under that oldest year. Example: with current year C and range 3, an
     * entry spanning C-6 to C-5 appears only when year is C-3.
     */
    public List getReceiptsForYear(int year) {
        List entries = new ArrayList<ExpenseEntry>();

        String selectQuery = "SELECT * FROM belege";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int yearWindow = context.getResources().getInteger(R.integer.reporting_range);
        if (cursor.moveToFirst()) {
            do {
                ExpenseEntry entry = readReceipt(cursor);
                if ((entry.getStartYear(context) <= year && entry.getEndYear(context) >= year) ||
                    (entry.getStartYear(context) > currentYear && year == currentYear) ||
                    (entry.getEndYear(context) < currentYear - yearWindow && year == currentYear - yearWindow)) {
                    entries.add(entry);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return entries;
    }

    /**
     * Maps each news row by position. The content column (2) is passed as both the third and
     * fourth constructor arguments, followed by category, company, link and whatlink.
     */
    public ArrayList getNews() {
        String createSql = "CREATE TABLE news_v1 (" +
                "id INTEGER PRIMARY KEY, title varchar(256), content varchar(16024), category varchar(256), company varchar(128), " +
                "link varchar(1024), whatlink varchar(512), ad1 varchar(512), ad2 varchar(512), ad3 varchar(512))";
        ensureTable("news_v1", createSql, false);
        ArrayList news = new ArrayList<ReportItem>();
        String selectQuery = "SELECT  * FROM news_v1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                news.add(new ReportItem(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                        cursor.getString(2), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return news;
    }

    /**
     * Returns one Trip per fahrt row, built from marke, kennzeichen, id and kmstand, in cursor
     * order.
     */
    public List getTrips() {
        String createSql = "CREATE TABLE fahrt (" +
                "id INTEGER PRIMARY KEY, marke varchar(256), kennzeichen varchar(128), ort varchar(256), zeit varchar(256), " +
                "kmstand varchar(64), ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("fahrt", createSql, true);
        List rows = new ArrayList<Trip>();
        String selectQuery = "SELECT * FROM fahrt";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // A row lacking id, marke, kennzeichen or kmstand becomes a placeholder Trip with
                // empty texts and zeros. This includes the seed row 0 that ensureTable inserts, so
                // the list always holds that placeholder.
                if (cursor.getString(0) != null && cursor.getString(1) != null && cursor.getString(2) != null && cursor.getString(5) != null) {
                    rows.add(new Trip(cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(0)), Long.parseLong(cursor.getString(5))));
                } else {
                    rows.add(new Trip("", "", 0, 0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return rows;
    }

    /**
     * Looks up one fahrt row by id and builds a Trip2 from ort and kmstand. zeit must be non-null
     * for the full mapping but is not passed on. An unknown id returns an empty Trip2.
     */
    public Trip2 getTrip(int id) {
        String createSql = "CREATE TABLE fahrt (" +
                "id INTEGER PRIMARY KEY, marke varchar(256), kennzeichen varchar(128), ort varchar(256), zeit varchar(256), " +
                "kmstand varchar(64), ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("fahrt", createSql, true);
        List rows = new ArrayList<Trip2>();
        Trip2 trip = null;
        String selectQuery = "SELECT * FROM fahrt WHERE id = '" + id + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(3) != null && cursor.getString(4) != null && cursor.getString(5) != null) {
                    trip = new Trip2(cursor.getString(3), "", "", "", Integer.parseInt(cursor.getString(5)), 0);
                } else {
                    trip = new Trip2();
                }
                rows.add(trip);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        if (trip == null) {
            return new Trip2();
        }
        // id is the primary key, so the query finds at most one row, and rows.get(0) is that row.
        return (Trip2) rows.get(0);
   }


    /**
     * Collects the receipts that count for a year. The first pass takes receipts whose dates text
     * contains the year and whose selected text contains 1, keeping only active ones. The second
     * pass takes Arbeitsmittel receipts from each of the eight preceding years. Both passes use
     * substring LIKE tests on text columns.
     */
    public List getDeductibleReceipts(int year) {
        List entries = new ArrayList<ExpenseEntry>();

        String selectQuery = "SELECT * FROM belege WHERE (dates LIKE '%" + year + "%')  AND ( selected LIKE '%1%')";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ExpenseEntry entry = readReceipt(cursor);
                if (entry.isActive()) {
                    entries.add(entry);
                }
            } while (cursor.moveToNext());
        }

        // Each offset is a separate query for the year that many years back.
        for (int offset = 1; offset <= 8; offset++) {
            selectQuery = "SELECT * FROM belege WHERE (dates LIKE '%" + (year - offset)+ "%') AND (category LIKE '%Arbeitsmittel%') AND ( selected LIKE '%1%')";
            // The previous cursor is closed before the variable is reused, so only one cursor is
            // open at a time.
            cursor.close();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ExpenseEntry entry = readReceipt(cursor);
                    // share comes from ad2. A prior-year receipt counts while its share is above 1
                    // and at least its distance in years. For year Y: share 5 dated Y-3 gives
                    // 5-3=2 and is included; share 2 dated Y-3 gives -1 and is excluded. Share 1
                    // is never carried over.
                    if (entry.getShare() > 1&&(entry.getShare()-offset)>=0) {
                        entries.add(entry);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return entries;
    }

    /**
     * Builds a CryptoDeclaration from the krypto row for id. hasKrypto turns true as soon as any
     * of the seven value columns is non-null. The seeded row 0 holds only its id, so id 0 reads as
     * empty until saveCrypto fills it. An unknown id also yields an empty declaration.
     */
    public CryptoDeclaration getCrypto(int id) {
        String createSql = "CREATE TABLE krypto (" +
                "id INTEGER PRIMARY KEY, spekulation varchar(64), mining varchar(64), AT862_DEkap14  varchar(64), AT981_DEkap15 varchar(64), " +
                "AT891_DEkap16 varchar(64), AT982_DEkap17 varchar(64), AT895_DEkap18 varchar(64)" +
                ")";
        ensureTable("krypto", createSql, true);

        String selectQuery = "SELECT * FROM krypto WHERE id = '" + id + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        CryptoDeclaration declaration = new CryptoDeclaration();
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1) != null) {
                    declaration.setHasKrypto(true);
                    declaration.setSpekulation(cursor.getString(1));
                }
                if (cursor.getString(2) != null) {
                    declaration.setHasKrypto(true);
                    declaration.setMining(cursor.getString(2));
                }
                if (cursor.getString(3) != null) {
                    declaration.setHasKrypto(true);
                    declaration.setAT862_DEkap14(cursor.getString(3));
                }
                if (cursor.getString(4) != null) {
                    declaration.setHasKrypto(true);
                    declaration.setAT981_DEkap15(cursor.getString(4));
                }
                if (cursor.getString(5) != null) {
                    declaration.setHasKrypto(true);
                    declaration.setAT891_DEkap16(cursor.getString(5));
                }
                if (cursor.getString(6) != null) {
                    declaration.setHasKrypto(true);
                    declaration.setAT982_DEkap17(cursor.getString(6));
                }
                if (cursor.getString(7) != null) {
                    declaration.setHasKrypto(true);
                    declaration.setAT895_DEkap18(cursor.getString(7));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return declaration;
    }

    /**
     * Finds the first gap in the id sequence. Each id, in the order the cursor returns them, is
     * compared with a counter that starts at 0 and rises on each match, and the first mismatch
     * returns the counter. Ids 0,1,3 give 2; ids 1,2 give 0; an empty table gives 0; ids 0 to n-1
     * give n.
     */
    public int nextNewsId() {
        String createSql = "CREATE TABLE news_v1 (" +
                "id INTEGER PRIMARY KEY, title varchar(256), content varchar(16024), category varchar(256), company varchar(128), " +
                "link varchar(1024), whatlink varchar(512), ad1 varchar(512), ad2 varchar(512), ad3 varchar(512))";
        ensureTable("news_v1", createSql, false);

        String selectQuery = "SELECT id FROM news_v1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int sameIds = 0;
        if (cursor.moveToFirst()) {
            do {
                if (Integer.valueOf(sameIds).equals(Integer.parseInt(cursor.getString(0)))) {
                    sameIds++;
                } else {
                    cursor.close();
                    return sameIds;
                }
            } while (cursor.moveToNext());
            cursor.close();
            return sameIds;
        }
        cursor.close();
        return 0;
    }

    /**
     * Reads steuertype of person row 0, treating null as 0. ensureTable seeds row 0 first, which
     * is what gives types.get(0) an element.
     */
    public int getTaxType() {
        String createSql = "CREATE TABLE person (" +
                "id INTEGER PRIMARY KEY, steuertype varchar(64), fastnr varchar(64), beruf varchar(512), " +
                "ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("person", createSql, true);

        List types = new ArrayList<Integer>();
        String selectQuery = "SELECT * FROM person WHERE id = '0'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                types.add(Integer.valueOf(cursor.getString(1) == null ? 0 : Integer.parseInt(cursor.getString(1))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return (Integer) types.get(0);
    }

    /**
     * Same gap search over fahrt ids. The seed row 0 fills the first slot, so with only that row
     * present the result is 1. There is no ensureTable call here, so fahrt must already exist.
     */
    public int nextTripId() {
        String selectQuery = "SELECT id FROM fahrt";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int sameIds = 0;
        if (cursor.moveToFirst()) {
            do {
                if (Integer.valueOf(sameIds).equals(Integer.parseInt(cursor.getString(0)))) {
                    sameIds++;
                } else {
                    cursor.close();
                    return sameIds;
                }
            } while (cursor.moveToNext());
            cursor.close();
            return sameIds;
        }
        cursor.close();
        return 0;
    }

    /**
     * Same gap search over belege ids. insertReceipt stores the entry's own code as id, so a free
     * number found here does not collide with a stored row.
     */
    public int nextReceiptId() {
        String selectQuery = "SELECT id FROM belege";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int sameIds = 0;
        if (cursor.moveToFirst()) {
            do {
                if (Integer.valueOf(sameIds).equals(Integer.parseInt(cursor.getString(0)))) {
                    sameIds++;
                } else {
                    cursor.close();
                    return sameIds;
                }
            } while (cursor.moveToNext());
            cursor.close();
            return sameIds;
        }
        cursor.close();
        return 0;
    }

    /**
     * Counts all belege rows with DatabaseUtils.queryNumEntries.
     */
    public int getItemCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(db, "belege");
        db.close();
        return count;
    }

    /**
     * Returns beruf of person row 0. A null beruf gives "Angestellt*", and a missing row 0 gives
     * an empty string.
     */
    public String getOccupation() {
        String createSql = "CREATE TABLE person (" +
                "id INTEGER PRIMARY KEY, steuertype varchar(64), fastnr varchar(64), beruf varchar(512), " +
                "ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("person", createSql, true);

        List occupations = new ArrayList<String>();
        String selectQuery = "SELECT * FROM person WHERE id = '0'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String value = "Angestellt*";
                if (cursor.getString(3) != null) {
                    value = cursor.getString(3);
                }
                occupations.add(value);
            } while (cursor.moveToNext());
        } else {
            occupations.add("");
        }
        cursor.close();
        db.close();
        return (String) occupations.get(0);
    }

    /**
     * Saves only the state of a year. An existing row gets its visible value updated. Otherwise a
     * new row is inserted holding just the year as id and visible, with every other column left
     * null for the readers to default. A duplicate id on insert is ignored.
     */
    public void saveTaxDeclaration(TaxRecord record) {
        String createSql = "CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")";
        ensureTable("steuererklaerungen2", createSql, false);
        // rowExists opens and closes its own connection before this method opens another one for
        // the write.
        if (rowExists("steuererklaerungen2", "id", String.valueOf(record.getYear()))) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                    "UPDATE steuererklaerungen2 SET visible='" + record.getState() +
                            "' WHERE id='" + record.getYear() + "'");
            db.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("id", String.valueOf(record.getYear()));
            values.put("visible", record.getState());
            // try-with-resources closes the database even when insertOrThrow throws.
            try (SQLiteDatabase db = this.getWritableDatabase()) {
                db.insertOrThrow("steuererklaerungen2", null, values);
            } catch (SQLiteConstraintException ignored) {
            }
        }
    }

    /**
     * Both late belege columns must exist because values writes them. selected is added directly;
     * invoice_dates is added through onUpgrade, which also adds unterhalt to steuererklaerungen2.
     * The row keeps the entry's own code as id. If a row with that id is already stored, the
     * insert fails silently and the old row stays.
     */
    public void insertReceipt(ExpenseEntry entry) {
        if(!columnExists( "belege","selected")){
            this.getWritableDatabase().execSQL("ALTER TABLE belege ADD COLUMN selected varchar(45)");
        }
        if(!columnExists( "belege","invoice_dates")){
            onUpgrade(this.getWritableDatabase(), 3, 4);
        }
        ContentValues values = new ContentValues();
        values.put("id", entry.getCode());
        values.put("subject", entry.getCapitalizedLabel());
        values.put("path", entry.getPath());
        values.put("category", entry.getCategory());
        values.put("dates", entry.getDate());
        values.put("value", entry.getAmountText());
        values.put("ad1", entry.getPercentText());
        values.put("ad2", entry.getShareText());
        // Stored as "1" or "0", which readReceipt parses back, with 1 meaning active.
        values.put("selected", entry.isActive() ? "1" : "0");
        values.put("invoice_dates", entry.getEntryDate());
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.insertOrThrow("belege", null, values);
        } catch (SQLiteConstraintException ignored) {
        }
    }

    /**
     * Field mapping: getNumber to id, getName to title, getTitle to content, getCode to category,
     * getDetail to company, getNote to link, getExtra to whatlink. A duplicate id is ignored.
     */
    public void insertNews(ReportItem item) {
        String createSql = "CREATE TABLE news_v1 (" +
                "id INTEGER PRIMARY KEY, title varchar(256), content varchar(16024), category varchar(256), company varchar(128), " +
                "link varchar(1024), whatlink varchar(512), ad1 varchar(512), ad2 varchar(512), ad3 varchar(512))";
        ensureTable("news_v1", createSql, false);
        ContentValues values = new ContentValues();
        values.put("id", item.getNumber());
        values.put("title", item.getName());
        values.put("content", item.getTitle());
        values.put("category", item.getCode());
        values.put("company", item.getDetail());
        values.put("link", item.getNote());
        values.put("whatlink", item.getExtra());
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.insertOrThrow("news_v1", null, values);
        } catch (SQLiteConstraintException ignored) {
        }
    }

    /**
     * Updates marke and kennzeichen of an existing trip; kmstand is written only when the row is
     * new. A new row gets no explicit id, so SQLite assigns the next rowid of the INTEGER PRIMARY
     * KEY rather than trip.getId(). ort and zeit start as empty strings.
     */
    public void saveTrip(Trip trip) {
        String createSql = "CREATE TABLE fahrt (" +
                "id INTEGER PRIMARY KEY, marke varchar(256), kennzeichen varchar(128), ort varchar(256), zeit varchar(256), " +
                "kmstand varchar(64), ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("fahrt", createSql, true);
        SQLiteDatabase db = this.getWritableDatabase();
        if (idExists("fahrt", String.valueOf(trip.getId()))) {
            db.execSQL(
                    "UPDATE fahrt SET marke=?, kennzeichen=? WHERE id='" + trip.getId() + "'",
                    new Object[]{String.valueOf(trip.getName()), String.valueOf(trip.getType())});
        } else {
            ContentValues values = new ContentValues();
            values.put("marke", trip.getName());
            values.put("kennzeichen", trip.getType());
            values.put("ort", "");
            values.put("zeit", "");
            values.put("kmstand", trip.getKm());
            try {
                db.insertOrThrow("fahrt", null, values);
            } catch (SQLiteConstraintException ignored) {
            }
        }
        db.close();
    }

    /**
     * Counterpart to saveTrip for the ort, zeit and kmstand columns of row id. When that id is
     * absent, a new row with empty marke and kennzeichen is added, and SQLite picks its id rather
     * than using the given one.
     */
    public void saveJourney(Trip2 trip, int id) {
        String createSql = "CREATE TABLE fahrt (" +
                "id INTEGER PRIMARY KEY, marke varchar(256), kennzeichen varchar(128), ort varchar(256), zeit varchar(256), " +
                "kmstand varchar(64), ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("fahrt", createSql, true);
        SQLiteDatabase db = this.getWritableDatabase();
        if (idExists("fahrt", String.valueOf(id))) {
            db.execSQL(
                    "UPDATE fahrt SET ort=?, zeit=?" +
                            ", kmstand=?" +
                            " WHERE id='" + id + "'",
                    new Object[]{String.valueOf(trip.getOrtnach()), String.valueOf(trip.getZeitnach()), String.valueOf(trip.getKmnach())});
        } else {
            ContentValues values = new ContentValues();
            values.put("marke", "");
            values.put("kennzeichen", "");
            values.put("ort", trip.getOrtnach());
            values.put("zeit", trip.getZeitnach());
            values.put("kmstand", trip.getKmnach());
            try {
                db.insertOrThrow("fahrt", null, values);
            } catch (SQLiteConstraintException ignored) {
            }
        }
        db.close();
    }

    /**
     * First makes sure a row exists: when getCrypto finds no values, a row with only the id is
     * inserted. For an all-null existing row, such as seed 0, that insert throws a constraint
     * error, which is ignored. The update then overwrites all seven columns with String.valueOf of
     * each getter.
     */
    public void saveCrypto(CryptoDeclaration data, int id) {
        String createSql = "CREATE TABLE krypto (" +
                "id INTEGER PRIMARY KEY, spekulation varchar(64), mining varchar(64), AT862_DEkap14  varchar(64), AT981_DEkap15 varchar(64), " +
                "AT891_DEkap16 varchar(64), AT982_DEkap17 varchar(64), AT895_DEkap18 varchar(64)" +
                ")";
        ensureTable("krypto", createSql, true);
        if (getCrypto(id).getHasKrypto() == false) {
            ContentValues values = new ContentValues();
            values.put("id", String.valueOf(id));
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                db.insertOrThrow("krypto", null, values);
            } catch (SQLiteConstraintException ignored) {
            }
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(
                "UPDATE krypto SET spekulation=?" +
                        ", mining=?" +
                        ", AT862_DEkap14=?" +
                        ", AT981_DEkap15=?" +
                        ", AT891_DEkap16=?" +
                        ", AT982_DEkap17=?" +
                        ", AT895_DEkap18=?" +
                        " WHERE id='" + id + "'",
                new Object[]{String.valueOf(data.getSpekulation()), String.valueOf(data.getMining()),
                        String.valueOf(data.getAT862_DEkap14()), String.valueOf(data.getAT981_DEkap15()),
                        String.valueOf(data.getAT891_DEkap16()), String.valueOf(data.getAT982_DEkap17()),
                        String.valueOf(data.getAT895_DEkap18())});
        db.close();
    }

    /**
     * Deletes by the entry's code, the same value insertReceipt stores as id.
     */
    public void deleteReceipt(ExpenseEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM belege WHERE id=?", new Object[]{String.valueOf(entry.getCode())});
        db.close();
    }

    /**
     * Writes every boolean flag as '1' or '0' and binds the child count and the three commute
     * values as text. Nothing is written when the year has no row, so one must exist first, for
     * example from saveTaxDeclaration. The statement sets unterhalt, which exists only after
     * onUpgrade to version 4. mehrkind is written here, but the readers derive multiChild from the
     * child count instead.
     */
    public void saveTaxDeclarationFlags(TaxRecord record) {
        String createSql = "CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")";
        ensureTable("steuererklaerungen2", createSql, false);
        if (rowExists("steuererklaerungen2", "id", String.valueOf(record.getYear()))) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                    "UPDATE steuererklaerungen2 SET visible=?" +
                            ", freibetrag='" + (record.wantsExemptionNotice() ? 1 : 0) +
                            "',alleinVerdiener='" + (record.isSoleEarner() ? 1 : 0) +
                            "',alleinErzieher='" + (record.isSingleParent() ? 1 : 0) +
                            "',anzahlKind=?" +
                            ",mehrkind='" + (record.isMultiChild() ? 1 : 0) +
                            "',geringVerdiener='" + (record.isLowEarner() ? 1 : 0) +
                            "',pensionAbsatz='" + (record.isPensionShare() ? 1 : 0) +
                            "',opfer='" + (record.hasVictimCard() ? 1 : 0) +
                            "', geringVerdiener='" + (record.isLowEarner() ? 1 : 0) +
                            "',pensionAbsatz='" + (record.isPensionShare() ? 1 : 0) +
                            "',opfer='" + (record.hasVictimCard() ? 1 : 0) +
                            "', unterhalt='" + (record.hasMaintenanceDeduction() ? 1 : 0) +
                            "', pendlerMonate=?" +
                            ", pendlerP=?" +
                            ", pendlerE=?" +
                            ", enteredDetails='" + (record.isDetailsFilled() ? 1 : 0) +
                            "' WHERE id='" + record.getYear() + "'",
                    new Object[]{String.valueOf(record.getState()), String.valueOf(record.getChildCount()),
                            String.valueOf(record.getCommuteMonths()), String.valueOf(record.getCommuterAllowance()),
                            String.valueOf(record.getCommuterEuro())});
            db.close();
        }
    }

    /**
     * Scans every id of the table and compares its text form with id, so "3" matches the stored
     * integer 3. Returns on the first match.
     */
    public  boolean idExists(String table, String id) {
        String selectQuery = "SELECT id FROM " + table;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if ( cursor.moveToFirst()) {
            do {
                if (Objects.equals(cursor.getString(0), id)) {
                    cursor.close();
                    return true;
                }


            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * Updates visible, fastnr, anzahlBezug, beruf and bruttoBezug of an existing year row. Counts
     * and amounts of 0 or less are stored as "0", and null texts as empty strings. Without a row
     * nothing is written.
     */
    public void saveTaxDeclarationBasics(TaxRecord record) {
        String createSql = "CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")";
        ensureTable("steuererklaerungen2", createSql, false);
        if (rowExists("steuererklaerungen2", "id", String.valueOf(record.getYear()))) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                    "UPDATE steuererklaerungen2 SET visible='" + record.getState() +
                            "', fastnr=?" +
                            ", anzahlBezug='" + (record.getPayerCount() > 0 ? record.getPayerCount() : "0") +
                            "', beruf=?" +
                            ", bruttoBezug='" + (record.getBruttoBezug() > 0 ? record.getBruttoBezug() : "0") +
                            "' WHERE id='" + record.getYear() + "'",
                    new Object[]{record.getTaxNumber() != null ? record.getTaxNumber() : "",
                            record.getOccupation() != null ? record.getOccupation() : ""});
            db.close();
        }
    }

    /**
     * Rewrites the editable receipt fields, keyed by the entry's code. subject is inlined through
     * sqlEscapeString, which wraps it in single quotes and doubles any inner single quote; the
     * other values are bound. path is left alone; updateReceiptPath changes it.
     */
    public void updateReceipt(ExpenseEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(
                "UPDATE belege SET subject=" + DatabaseUtils.sqlEscapeString(entry.getCapitalizedLabel()) +
                        ",value=?" +
                        ",ad1=?" +
                        ",ad2=?" +
                        ",dates=?" +
                        ",category=?" +
                        ",invoice_dates=?" +
                        ", selected='" + (entry.isActive() ? "1" : "0") +
                        "' WHERE id=?",
                new Object[]{String.valueOf(entry.getAmountText()), String.valueOf(entry.getPercentText()),
                        String.valueOf(entry.getShareText()), String.valueOf(entry.getDate()),
                        String.valueOf(entry.getCategory()), String.valueOf(entry.getEntryDate()), String.valueOf(entry.getCode())});
        db.close();
    }

    /**
     * Sets visible and standANV to the same state value. getTaxDeclarations later reads a non-zero
     * standANV as saved inputs.
     */
    public void updateTaxDeclarationStatus(TaxRecord record) {
        String createSql = "CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")";
        ensureTable("steuererklaerungen2", createSql, false);
        if (rowExists("steuererklaerungen2", "id", String.valueOf(record.getYear()))) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                    "UPDATE steuererklaerungen2 SET visible='" + record.getState() +
                            "',  standANV='" + record.getState() +
                            "' WHERE id='" + record.getYear() + "'");
            db.close();
        }
    }

    /**
     * Writes beruf into person row 0, which ensureTable has just seeded, so the update always
     * finds its row. A null job is stored as the text null.
     */
    public void setOccupation(String job) {
        String createSql = "CREATE TABLE person (" +
                "id INTEGER PRIMARY KEY, steuertype varchar(64), fastnr varchar(64), beruf varchar(512), " +
                "ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("person", createSql, true);

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(
                "UPDATE person SET beruf=? WHERE id='0'", new Object[]{String.valueOf(job)});
        db.close();
    }

    /**
     * Changes only the path column of the receipt with the entry's code.
     */
    public void updateReceiptPath(ExpenseEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(
                "UPDATE belege SET path=?" +
                        " WHERE id=?",
                new Object[]{String.valueOf(entry.getPath()), String.valueOf(entry.getCode())});
        db.close();
    }

    /**
     * Stores type in steuertype of row 0; getTaxType reads it back, with null as 0.
     */
    public void setTaxType(int type) {
        String createSql = "CREATE TABLE person (" +
                "id INTEGER PRIMARY KEY, steuertype varchar(64), fastnr varchar(64), beruf varchar(512), " +
                "ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))";
        ensureTable("person", createSql, true);

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(
                "UPDATE person SET steuertype='" + type + "'WHERE id='0'");
        db.close();
    }

    /**
     * Updates the entries one at a time. Each call opens and closes its own connection, and no
     * transaction spans the batch. An element that is not an ExpenseEntry throws
     * ClassCastException at the cast.
     */
    public void updateReceipts(ArrayList receipts) {
        Iterator iterator = receipts.iterator();
        while (iterator.hasNext()) {
            updateReceipt((ExpenseEntry) iterator.next());
        }
    }

    /**
     * Creates every table for a fresh install. belege and steuererklaerungen2 are created without
     * invoice_dates and unterhalt. Those columns are added later by the column checks in
     * insertReceipt and the tax declaration readers, which keeps unterhalt at index 26.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE belege (" +
                "id INTEGER PRIMARY KEY, subject varchar(512), path varchar(1024), category varchar(512), dates varchar(45), " +
                "value varchar(45), ad1 varchar(45), ad2 varchar(45), url varchar(64), lieferant varchar(512), " +
                "kunde varchar(512), leistung varchar(2048), apiZuordnung varchar(2048), vat varchar(64), vatidLieferant varchar(128), " +
                "vatidKunde varchar(128), currency varchar(128), selected varchar(45)" +
                ")");
        db.execSQL("CREATE TABLE news_v1 (" +
                "id INTEGER PRIMARY KEY, title varchar(256), content varchar(16024), category varchar(256), company varchar(128), " +
                "link varchar(1024), whatlink varchar(512), ad1 varchar(512), ad2 varchar(512), ad3 varchar(512))");
        db.execSQL("CREATE TABLE erklaerung (" +
                "id INTEGER PRIMARY KEY, title varchar(256), content varchar(16024), category varchar(256), company varchar(128), " +
                "link varchar(1024), whatlink varchar(512), ad1 varchar(512), ad2 varchar(512), ad3 varchar(512))");
        db.execSQL("CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")");
        db.execSQL("CREATE TABLE kinder0 (" +
                "id INTEGER PRIMARY KEY, ad0 varchar(64), ad1 varchar(64), ad2 varchar(64), ad3 varchar(64))");
        db.execSQL(personTableSql);
        db.execSQL(kryptoTableSql);
        db.execSQL(fahrtTableSql);
    }

    /**
     * Chooses its steps by newVersion, not oldVersion. For 4, the version the constructor passes,
     * it adds invoice_dates and unterhalt and returns. For 1 and 2 it also creates fahrt and
     * krypto. Versions 1, 2 and 3 then fall through to the belege column list after the switch,
     * and any other version does nothing. ALTER TABLE ADD COLUMN fails when the column already
     * exists, which is why callers check with columnExists first.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (newVersion) {
            case 1:
                onCreate(this.getWritableDatabase());
                db.execSQL(fahrtTableSql);
                db.execSQL(kryptoTableSql);
                break;
            case 2:
                db.execSQL(fahrtTableSql);
                db.execSQL(kryptoTableSql);
                break;
            case 3:
                break;
            case 4:
                db.execSQL("ALTER TABLE belege ADD COLUMN invoice_dates varchar(64)");
                db.execSQL("ALTER TABLE steuererklaerungen2 ADD COLUMN unterhalt varchar(64)");
                return;
            default:
                return;
        }
        // Reached only for newVersion 1 to 3, through break.
        db.execSQL("ALTER TABLE belege ADD COLUMN url varchar(64)");
        db.execSQL("ALTER TABLE belege ADD COLUMN lieferant varchar(512)");
        db.execSQL("ALTER TABLE belege ADD COLUMN kunde varchar(512)");
        db.execSQL("ALTER TABLE belege ADD COLUMN leistung varchar(2048)");
        db.execSQL("ALTER TABLE belege ADD COLUMN apiZuordnung varchar(2048)");
        db.execSQL("ALTER TABLE belege ADD COLUMN vat varchar(64)");
        db.execSQL("ALTER TABLE belege ADD COLUMN vatidLieferant varchar(128)");
        db.execSQL("ALTER TABLE belege ADD COLUMN vatidKunde varchar(128)");
        db.execSQL("ALTER TABLE belege ADD COLUMN currency varchar(128)");
        db.execSQL("ALTER TABLE belege ADD COLUMN invoice_dates varchar(64)");
        db.execSQL("ALTER TABLE steuererklaerungen2 ADD COLUMN unterhalt varchar(64)");
    }

    /**
     * Writes the year's deductible receipts, taken from getDeductibleReceipts, as a CSV named
     * after pdfPath with .pdf replaced by .csv. It returns every stored file path of those
     * receipts. From Android 11 (API R) the file is created through MediaStore in a Documents
     * subfolder; below that it is written directly at the derived path. Any exception is logged,
     * and the paths gathered so far are returned.
     */
    public ArrayList exportCsv(String pdfPath, int year) {
        ArrayList receiptPaths = new ArrayList<String>();
        File csvFile = new File(pdfPath.replace(".pdf", ".csv"));

        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, csvFile.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/csv");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "TaxAtHome" + File.separator);
                Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                out = resolver.openOutputStream(uri);
            } else {
                csvFile.createNewFile();
                out = new FileOutputStream(csvFile);
            }

            List<ExpenseEntry> deductibleReceipts = getDeductibleReceipts(year);
            // Text is encoded as ISO-8859-1, so the writer replaces characters outside Latin-1
            // with a question mark.
            OutputStreamWriter fileStream = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1);
            PrintWriter pw = new PrintWriter(fileStream);
            pw.write("\"ID\",\"Titel\",\"Pfad\",\"Kategorie\",\"Datum\",\"Wert\",\"Privatanteil\",\"AFA-Jahre\",\"Hineinnehmen\"\n");
            for (ExpenseEntry entry : deductibleReceipts) {
                String[] row = {String.valueOf(entry.getCode()), entry.getCapitalizedLabel(), entry.getPath(), entry.getCategory(), entry.getDate(),
                        entry.getAmountText(), entry.getPercentText(), entry.getShareText(), entry.isActive() ? "ja" : "nein"};
                // One path value may hold several paths joined by pathSeparator, and each becomes
                // its own list entry.
                receiptPaths.addAll(Arrays.asList(entry.getPath().split(pathSeparator)));
                StringBuffer line = new StringBuffer();
                // Nine fields, matching the header. Each field is quoted and an inner double quote
                // is doubled, so a"b becomes "a""b". A null field leaves nothing between its
                // commas.
                for (int i = 0; i < 9; i++) {
                    if (i != 0) {
                        line.append(',');
                    }
                    String current = row[i];
                    if (current == null) {
                        continue;
                    }
                    line.append('"');
                    for (int j = 0; j < current.length(); j++) {
                        char ch = current.charAt(j);
                        if (ch == '"') {
                            line.append('"').append(ch);
                        } else if (ch == '"') {
                            line.append('"').append(ch);
                        } else {
                            line.append(ch);
                        }
                    }
                    line.append('"');
                }
                line.append("\n");
                pw.write(line.toString());
            }
            pw.flush();
            // Closing the PrintWriter also closes the OutputStreamWriter and the underlying
            // stream.
            pw.close();
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage(), e);
        }
        return receiptPaths;
    }

    /**
     * Builds a new TaxRecord for id (the year) and fills it like fillTaxDeclaration, also setting
     * the state from visible. When no row exists, the record comes back as constructed, with 0.
     * The context parameter hides the field and is the one handed to TaxRecord.
     */
    public TaxRecord loadTaxDeclaration(int id, Context context) {
        String createSql = "CREATE TABLE steuererklaerungen2 (" +
                "id INTEGER PRIMARY KEY, visible varchar(2), fastnr varchar(64), anzahlBezug varchar(64), beruf varchar(512), bruttoBezug varchar(64), freibetrag varchar(64), " +
                "alleinVerdiener varchar(64), alleinErzieher varchar(64), anzahlKind varchar(64), mehrkind varchar(64), geringVerdiener varchar(64), pensionAbsatz varchar(64), " +
                "opfer varchar(64), pendlerMonate varchar(64), pendlerP varchar(64), pendlerE varchar(64), enteredDetails varchar(64), standANV varchar(64), " +
                "ad1 varchar(64), ad2 varchar(64), ad3 varchar(64), ad4 varchar(64), ad5 varchar(64), ad6 varchar(64), ad7 varchar(64)" +
                ")";
        ensureTable("steuererklaerungen2", createSql, false);
        if(!columnExists( "steuererklaerungen2","unterhalt")){
            onUpgrade(this.getWritableDatabase(), 3, 4);
        }
        String selectQuery = "SELECT * FROM steuererklaerungen2 WHERE id='" + id + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        TaxRecord record = new TaxRecord(context, id, 0);
        if (cursor.moveToFirst()) {
            // A null visible reads as state 0.
            record.setState(Integer.parseInt(cursor.getString(1) == null ? "0" : cursor.getString(1)));
            record.setProfile(
                    cursor.getString(2) == null ? "" : cursor.getString(2),
                    Integer.parseInt(cursor.getString(3) == null ? "0" : cursor.getString(3)),
                    cursor.getString(4) != null ? cursor.getString(4) : "",
                    Integer.parseInt(cursor.getString(5) == null ? "0" : cursor.getString(5))
            );
            record.setLoaded(true);
            record.setSoleEarner(Integer.parseInt(cursor.getString(7) == null ? "0" : cursor.getString(7)) != 0);
            record.setSingleParent(Integer.parseInt(cursor.getString(8) == null ? "0" : cursor.getString(8)) != 0);
            record.setChildCount(Integer.parseInt(cursor.getString(9) == null ? "0" : cursor.getString(9)));
            record.setMultiChild(record.getChildCount() > 2);
            record.setLowEarner(Integer.parseInt(cursor.getString(11) == null ? "0" : cursor.getString(11)) != 0);
            record.setPensionShare(Integer.parseInt(cursor.getString(12) == null ? "0" : cursor.getString(12)) != 0);
            record.setMaintenanceDeduction(Integer.parseInt(cursor.getString(26)!=null? cursor.getString(26) : "0") != 0);
            record.setExemptionNotice(Integer.parseInt(cursor.getString(6) == null ? "0" : cursor.getString(6)) != 0);
            record.setVictimCard(Integer.parseInt(cursor.getString(13) == null ? "0" : cursor.getString(13)) != 0);
            record.setModified(false);
            record.setCommute(
                    cursor.getString(14) == null ? "0" : cursor.getString(14),
                    cursor.getString(15) == null ? "0" : cursor.getString(15),
                    cursor.getString(16) == null ? "0" : cursor.getString(16)
            );
            record.setDetailsFilled(Integer.parseInt(cursor.getString(17)!=null? cursor.getString(17) : "0") != 0);
        }
        cursor.close();
        db.close();
        return record;
    }
}
