/*
 * Checks that a fully filled TaxRecord survives an Intent round trip. The record goes in as an
 * extra, the Intent is written to a Parcel, the Parcel is rewound and the Intent is rebuilt from
 * it, and the copy is read back out. Spot checks cover number, flag, string and array fields. A
 * final byte-for-byte comparison of both records' parcel output, made by marshall, also covers
 * every field that no assertion names.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tax.TaxRecord;

@RunWith(RobolectricTestRunner.class)
public class TaxRecordParcelTest {

    /**
     * Serializes a record into a pooled Parcel and returns its raw bytes. The bytes are taken
     * before recycle because a recycled parcel goes back to the pool and may be reused.
     */
    private static byte[] marshall(TaxRecord record) {
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /** MainActivity/SummaryActivity put the record into an intent; the receiving screen reads it back. */
    @Test
    public void recordSurvivesIntentParcel() {
        TaxRecord record = new TaxRecord(RuntimeEnvironment.getApplication(), 2021, 1);
        record.setProfile("12-345/6789", 2, "Lehrerin", 42000);
        record.setSingleParent(true);
        record.setChildCount(3);
        record.setCommute("12", "696.0", "58.5");
        record.setCommuter(true);
        record.setMultipleIncomeDetails(true, "2", "1000", "800");
        record.setBusinessTrip(true, "3", "120", "50");
        record.setSavedInputs(true);
        record.setNumbers(new String[]{"719", "455"});
        record.setAmounts(new double[]{500.0, 400.0});
        record.setTaxValues(new double[]{500.0, 400.0, 0.0});
        record.setOutputPath("/Documents/TaxAtHome/a_FON_XML_UPLOAD.txt");

        Intent sent = new Intent().putExtra("record", record);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing left the position at the end; without rewinding, the Intent would be read from
        // past its data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Gives the extras bundle the class loader it needs to find TaxRecord when
        // getParcelableExtra unparcels the record.
        received.setExtrasClassLoader(TaxRecord.class.getClassLoader());
        TaxRecord copy = received.getParcelableExtra("record");

        assertEquals(2021, copy.getYear());
        assertEquals(1, copy.getState());
        assertEquals("12-345/6789", copy.getTaxNumber());
        assertEquals(2, copy.getPayerCount());
        assertEquals(3, copy.getChildCount());
        assertTrue(copy.isSingleParent() && copy.isCommuter() && copy.hasSavedInputs() && copy.hasBusinessTrip());
        assertEquals(696.0, copy.getCommuterAllowance(), 0);
        assertEquals("800", copy.getNetIncome());
        assertArrayEquals(new String[]{"719", "455"}, copy.getNumbers());
        assertArrayEquals(new double[]{500.0, 400.0, 0.0}, copy.getTaxValues(), 0);
        assertEquals(record.getOutputPath(), copy.getOutputPath());
        // every field is read back in the order it was written
        assertArrayEquals(marshall(record), marshall(copy));
    }
}
