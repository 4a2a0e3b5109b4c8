/*
 * Drives the tax advantage calculator through Robolectric. calculate types a gross salary, presses
 * the calculate button and, for a nonzero year, the receipts button labelled with that year, then
 * returns the gross result text. All results are read through text, which strips digit grouping so
 * the expected strings do not depend on locale data. One test seeds 2018 receipts into
 * TaxDatabase; the other adds none.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tax.ExpenseEntry;
import db.TaxDatabase;

/** The tax advantage calculator, started as the step screen's results start it. */
@RunWith(RobolectricTestRunner.class)
public class Z_SteuervorteilActivityTest {

    /**
     * setup() runs the activity through its start-up lifecycle, so its views exist and are visible
     * before a test types or clicks.
     */
    private Z_SteuervorteilActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Z_SteuervorteilActivity.class);
        return Robolectric.buildActivity(Z_SteuervorteilActivity.class, intent).setup().get();
    }

    /**
     * Idling the main looper runs the work the clicks posted, so the result fields are filled
     * before they are read.
     */
    private static String calculate(Z_SteuervorteilActivity a, String gross, int button) {
        ((EditText) a.findViewById(R.id.salary_input)).setText(gross);
        click(a.findViewById(R.id.scroll_view), a.getString(R.string.zs_calculate));
        if (button != 0) click(a.findViewById(R.id.scroll_view), "Belege " + button);
        shadowOf(Looper.getMainLooper()).idle();
        return text(a, R.id.gross_result);
    }

    /**
     * Searches the view tree depth first and clicks every Button whose text equals the label
     * exactly. Duplicate labels are all clicked, and a missing label clicks nothing without
     * failing.
     */
    private static void click(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /**
     * The regex removes a space, no-break space, narrow no-break space or dot that follows a digit
     * and precedes three digits, so 5.393,14 and 5 393,14 both become 5393,14. The decimal comma
     * is never in the character class, so it stays.
     */
    private static String text(Z_SteuervorteilActivity a, int id) {
        // without the grouping separator, which the JDK's locale data chooses
        return ((TextView) a.findViewById(id)).getText().toString().replaceAll("(?<=\\d)[\\s\\u00a0\\u202f.](?=\\d{3})", "");
    }

    @Test
    public void grossToTaxAndInsurance_andThePerYearAdvantage() {
        // Three receipts dated 2018, of 600, 300 and 400, one per deduction category; the
        // breakdown line reports them back by category.
        TaxDatabase db = new TaxDatabase(RuntimeEnvironment.getApplication());
        db.insertReceipt(new ExpenseEntry(db.nextReceiptId(), "/KeinBeleg", "Laptop", "10.03.2018",
                "Werbungskosten - Arbeitsmittel", 600, 0, 0, true, "10.03.2018"));
        db.insertReceipt(new ExpenseEntry(db.nextReceiptId(), "/KeinBeleg", "Versicherung", "11.03.2018",
                "Sonderausgaben - Versicherungen", 300, 0, 0, true, "11.03.2018"));
        db.insertReceipt(new ExpenseEntry(db.nextReceiptId(), "/KeinBeleg", "Zahnarzt", "12.03.2018",
                "Außergewöhnliche Belastungen - Krankheitskosten", 400, 0, 0, true, "12.03.2018"));
        Z_SteuervorteilActivity a = start();

        assertEquals("Sozialversicherung 5393,14 €, Lohnsteuer 2582,92 € im Jahr", calculate(a, "30000", 2018));
        assertEquals("454,30 €", text(a, R.id.tax_saving));
        assertEquals(View.VISIBLE, a.findViewById(R.id.advantage).getVisibility());
        assertEquals("387,80 €", text(a, R.id.advantage));
        assertEquals("Sonderausgaben 300,00 €, Werbungskosten 600,00 €, außergewöhnliche Belastungen 400,00 €",
                text(a, R.id.breakdown));

        calculate(a, "30000", 2019);            // no receipts in 2019: no advantage
        assertEquals("0,00 €", text(a, R.id.advantage));
    }

    @Test
    public void monthlyGrossBetween1648And1648_7_andTheThirdDeductionCount() {
        // 1648.50 × 14 = 23079. The saving is (760 + 350 + 380 − 132 − 60) × 0.25 = 1298 × 0.25 =
        // 324.50.
        Z_SteuervorteilActivity a = start();
        // 1648.50 a month (14 times): the band up to 4980, not the maximum contribution
        assertEquals("Sozialversicherung 4148,94 €, Lohnsteuer 1033,13 € im Jahr", calculate(a, "23079", 0));
        // 760 + 350 + 380 against the Pauschalen 132 + 60, at 25 %
        assertEquals("324,50 €", text(a, R.id.tax_saving));
    }
}
