/*
 * Drives ANVStepByStepActivity under Robolectric through its steps for several tax years. start
 * stores a TaxRecord for the year and launches the activity with it as extra "record". The tests
 * then click buttons, answer started activities through receiveResult, and check the visible
 * steps, the texts and what the TaxDatabase holds. idle runs the main looper after each click so
 * posted work is done before the checks.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.export.TaxFormBuilder;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import db.TaxDatabase;

/** A year's return step by step, started as the main screen starts it (request 81, extra "record"). */
@RunWith(RobolectricTestRunner.class)
public class ANVStepByStepActivityTest {
    /**
     * One database on the test application, read and written by both the helpers and the activity.
     */
    private final TaxDatabase db = new TaxDatabase(RuntimeEnvironment.getApplication());

    private ANVStepByStepActivity start(int year) {
        // The record is saved and loaded back, so the extra carries the record as the database
        // returns it.
        db.saveTaxDeclaration(new TaxRecord(RuntimeEnvironment.getApplication(), year, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ANVStepByStepActivity.class)
                .putExtra("record", db.loadTaxDeclaration(year, RuntimeEnvironment.getApplication()));
        ActivityController<ANVStepByStepActivity> controller = Robolectric.buildActivity(ANVStepByStepActivity.class, intent);
        return controller.setup().get();
    }

    /** Three receipts of the year, as the receipt screen stores them. */
    private ExpenseEntry addReceipts(int year) {
        // Receipts go straight into the database, each with the next free id and path
        // "/KeinBeleg"; 600 + 300 + 400 = 1300 is the sum the savings checks use.
        db.insertReceipt(new ExpenseEntry(db.nextReceiptId(), "/KeinBeleg", "Laptop", "10.03." + year,
                "Werbungskosten - Arbeitsmittel", 600, 0, 0, true, "10.03." + year));
        db.insertReceipt(new ExpenseEntry(db.nextReceiptId(), "/KeinBeleg", "Versicherung", "11.03." + year,
                "Sonderausgaben - Versicherungen", 300, 0, 0, true, "11.03." + year));
        ExpenseEntry third = new ExpenseEntry(db.nextReceiptId(), "/KeinBeleg", "Zahnarzt", "12.03." + year,
                "Außergewöhnliche Belastungen - Krankheitskosten", 400, 0, 0, true, "12.03." + year);
        db.insertReceipt(third);
        return third;
    }

    private static void idle() {
        // Advances the main looper by 300 ms so that work posted within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The last shown button with this text (questions stay on screen, the newest is last). */
    private static Button button(View root, String text) {
        Button found = null;
        // found is overwritten by every later match, so the last match in child order wins.
        if (root instanceof Button && root.isShown() && ((Button) root).getText().toString().equals(text)) found = (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) found = b;
            }
        }
        return found;
    }

    private static void click(Activity a, String text) {
        // Buttons found by text are searched only inside the details scroll view.
        button(a.findViewById(R.id.ANV_details_scrollView), text).performClick();
        idle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void returnBefore2020_questionsReceiptsCryptoAndSavings() {
        ANVStepByStepActivity a = start(2018);
        ShadowActivity sa = shadowOf(a);
        assertTrue(shown(a, R.id.step_A));
        assertFalse(shown(a, R.id.step_C));

        // tax type through the questionnaire (request 85), then the questions step
        click(a, R.id.stkButtonJa);
        ShadowActivity.IntentForResult wstk = sa.getNextStartedActivityForResult();
        assertEquals(WelcheSTKActivity.class.getName(), wstk.intent.getComponent().getClassName());
        assertEquals(85, wstk.requestCode);
        // The questionnaire's result, code 75 with extra 0, moves the activity on to the questions
        // step.
        sa.receiveResult(wstk.intent, 75, new Intent().putExtra("extra", 0));
        idle();
        assertTrue(shown(a, R.id.step_C));

        // the first question of a year before 2020; "add invoice" opens the receipt screen
        click(a, R.id.hideStepNextButton);
        assertEquals("Hast du Arbeitsmittel gekauft?", text(a, R.id.questionTitle));
        // The answer button starts the receipt screen with request 6 and passes the year, category
        // and name.
        click(a, "Laptop");
        ShadowActivity.IntentForResult details = sa.getNextStartedActivityForResult();
        assertEquals(DetailsItemActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(6, details.requestCode);
        assertEquals(2018, details.intent.getIntExtra("YEAR", 0));
        assertEquals("Werbungskosten - Arbeitsmittel", details.intent.getStringExtra("CATEGORY"));
        assertEquals("Laptop", details.intent.getStringExtra("NAME"));
        // The receipts are stored before the result arrives, and the third one comes back as
        // "item_info".
        ExpenseEntry saved = addReceipts(2018);
        sa.receiveResult(details.intent, 14, new Intent().putExtra("item_info", saved));
        idle();

        // each "Weiter" shows the next question, after the last one the year step
        for (int i = 0; i < 4; i++) {
            // Four "Weiter" clicks from the first question of 2018 reach the year step.
            click(a, "Weiter");
        }
        assertTrue(shown(a, R.id.step_D));
        click(a, R.id.aktuellesJahrButton);
        assertTrue(shown(a, R.id.step_E));
        click(a, R.id.hauptButtonNein);        // no second income; before 2020 no home office
        assertTrue(shown(a, R.id.step_I));
        assertFalse(shown(a, R.id.step_F));
        click(a, R.id.neueJobButtonNein);
        assertTrue(shown(a, R.id.step_K));
        click(a, R.id.einpendlerButtonNein);
        assertTrue(shown(a, R.id.step_krypto_speculation));
        click(a, R.id.arbeitgeberButtonNein);
        assertTrue(shown(a, R.id.step_krypto_mining));
        click(a, R.id.sozialKasseNein);
        assertTrue(shown(a, R.id.step_kap14));

        // crypto income, saved for this year only
        click(a, R.id.step_krypto_ja_Button);
        assertTrue(shown(a, R.id.step_kap15));
        ((EditText) a.findViewById(R.id.step_krypto_speculation_editText)).setText("250");
        click(a, R.id.step_krypto_fertig_button);
        // The crypto amount is stored only for 2018; 2019 reports no crypto.
        assertEquals("250", db.getCrypto(2018).getSpekulation());
        assertFalse(db.getCrypto(2019).getHasKrypto());

        // estimated savings over the three receipts: (1300 - 192 Pauschalen) * 35 %
        assertTrue(shown(a, R.id.step_kap18));
        assertEquals("600,00 €", text(a, R.id.textView_sealed_details_part2));
        assertEquals("300,00 €", text(a, R.id.textView_sealed_details_part3));
        assertEquals("400,00 €", text(a, R.id.textView_sealed_details_part1));
        // 1300 - 192 = 1108, and 1108 * 0.35 = 387.80, shown with a decimal comma.
        assertEquals("387,80 €", text(a, R.id.textView_sealed_details_part4));
    }

    @Test
    public void returnFrom2020_receiptListPublishAndBack() {
        TaxRecord stored = db.loadTaxDeclaration(2021, RuntimeEnvironment.getApplication());
        // The flag is stored before the start and checked after publishing, to show it survives
        // the flow.
        stored.setMaintenanceDeduction(true);
        db.saveTaxDeclaration(stored);
        db.saveTaxDeclarationFlags(stored);
        addReceipts(2021);
        ANVStepByStepActivity a = start(2021);
        ShadowActivity sa = shadowOf(a);

        click(a, R.id.stkButtonNein);
        assertTrue(shown(a, R.id.step_C));
        click(a, R.id.showStepNextButton);     // straight to the last question of the year from 2020
        assertEquals("Hattest du Krankheitskosten?", text(a, R.id.questionTitle));
        click(a, "Fertig, Belege ansehen");
        ShadowActivity.IntentForResult list = sa.getNextStartedActivityForResult();
        assertEquals(BelegeListActivity.class.getName(), list.intent.getComponent().getClassName());
        // The list answers with code 81 and hands back the record it was given.
        sa.receiveResult(list.intent, 81, new Intent().putExtra("record", (TaxRecord) list.intent.getParcelableExtra("record")));
        idle();
        assertTrue(shown(a, R.id.step_D));

        // The previous-year path goes straight to the crypto step.
        click(a, R.id.vorjahrButton);
        assertTrue(shown(a, R.id.step_kap14));
        click(a, R.id.step_krypto_nein_Button);
        // Same three receipts as the 2018 test, so the same savings.
        assertEquals("387,80 €", text(a, R.id.textView_sealed_details_part4));

        // the calculator joins at the results
        click(a, "Steuervorteil berechnen");
        assertEquals(Z_SteuervorteilActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

        // publish stores the flags and opens the summary; what was stored comes back
        click(a, "Erklärung abschließen");
        ShadowActivity.IntentForResult summary = sa.getNextStartedActivityForResult();
        assertEquals(SummaryActivity.class.getName(), summary.intent.getComponent().getClassName());
        assertEquals(78, summary.requestCode);
        // Publishing has stored the flag set before the start.
        assertTrue(db.loadTaxDeclaration(2021, a).hasMaintenanceDeduction());

        a.onBackPressed();
        // Back returns code 81 with the record of the year, now in state 1, and finishes.
        assertEquals(81, sa.getResultCode());
        TaxRecord back = sa.getResultIntent().getParcelableExtra("record");
        assertEquals(2021, back.getYear());
        assertEquals(1, back.getState());
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeOffice2020_addsTheAllowanceReceipt() {
        ANVStepByStepActivity a = start(2020);
        click(a, R.id.stkButtonNein);
        click(a, R.id.showStepNextButton);
        click(a, "Weiter");
        click(a, R.id.aktuellesJahrButton);
        click(a, R.id.hauptButtonNein);
        assertTrue(shown(a, R.id.step_F));
        // Step F's "Ja" is taken before "Nein" is clicked, since later steps may show another "Ja"
        // that the text search would find instead.
        Button yes = button(a.findViewById(R.id.step_F), "Ja");
        click(a, "Nein");                      // no home office: on to the new-job question
        assertFalse(shown(a, R.id.step_H));
        assertTrue(shown(a, R.id.step_I));
        // Answering yes after no still opens the home office step.
        yes.performClick();
        idle();
        assertTrue(shown(a, R.id.step_H));
        ((EditText) a.findViewById(R.id.daysEditText)).setText("120");
        ((EditText) a.findViewById(R.id.employerAmountEditText)).setText("1");
        click(a, R.id.erstellenButton);
        assertTrue(shown(a, R.id.step_J));
        // at most 100 days, (3 - 1) Euro a day
        ExpenseEntry allowance = (ExpenseEntry) db.getDeductibleReceipts(2020).get(0);
        assertEquals("Homeoffice Pauschale 100 Tage", allowance.getCapitalizedLabel());
        assertEquals(200.0, allowance.getAmount(), 0.001);
        click(a, R.id.erstellenButton);          // pressed again: still one allowance
        assertEquals(1, db.getDeductibleReceipts(2020).size());

        // The chair button opens the receipt screen with a preset category and name.
        click(a, a.getString(R.string.anv_office_chair));
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("Werbungskosten - Arbeitsmittel", details.getStringExtra("CATEGORY"));
        assertEquals("Bürostuhl Ergonomietopf max. 150 Euro", details.getStringExtra("NAME"));
    }

    /** Each question's answer opens the receipt screen with the question's category, and the year's XML has it under that KZ. */
    @Test
    public void eachQuestionsReceiptKeepsItsCategoryAndKz() {
        // Expected KZ values sorted by name. Amounts are 10, 20, 30 and so on in question order,
        // so five questions in 2021 give 10 to 50 and four in 2020 give 10 to 40.
        Map<Integer, String> kz = Map.of(
                2021, "[KZ158=20.00, KZ280=40.00, KZ719=10.00, KZ722=30.00, KZ730=50.00]",
                2020, "[KZ455=30.00, KZ719=10.00, KZ720=20.00, KZ730=40.00]");
        // Each export takes the next MediaStore id, so the counter points at the stream the next
        // export writes to.
        int exports = 0;
        for (int year : new int[]{2021, 2020}) {
            ANVStepByStepActivity a = start(year);
            ShadowActivity sa = shadowOf(a);
            click(a, R.id.stkButtonNein);
            click(a, R.id.hideStepNextButton);
            // from 2021 the activity asks the *2021 questions, up to 2020 the *2020 ones
            String[] keys = a.getResources().getStringArray(year >= 2021 ? R.array.questionKeys2021 : R.array.questionKeys2020);
            List<String> answers = List.of(a.getResources().getStringArray(year >= 2021 ? R.array.questionAnswers2021 : R.array.questionAnswers2020));
            for (int q = 0; q < keys.length; q++) {
                String key = keys[q];
                // Answer entries read "key:answer"; the part after the key and its colon is the
                // button text.
                click(a, answers.stream().filter(x -> x.startsWith(key + ":")).findFirst().get().substring(key.length() + 1));
                ShadowActivity.IntentForResult details = sa.getNextStartedActivityForResult();
                // A real DetailsItemActivity is built from the started intent; the amount is
                // filled in and saved, and its result is passed back to the step screen.
                DetailsItemActivity receipt = Robolectric.buildActivity(DetailsItemActivity.class, details.intent).setup().get();
                ((EditText) receipt.findViewById(R.id.amount)).setText(String.valueOf(10 * (q + 1)));
                shadowOf(receipt).clickMenuItem(R.id.save);
                idle();
                assertEquals(key, ((ExpenseEntry) shadowOf(receipt).getResultIntent().getParcelableExtra("item_info")).getCategory());
                sa.receiveResult(details.intent, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
                idle();
                click(a, "Weiter");
            }

            // the report's XML, as TaxReportBuilder writes it (MediaStore ids count up per export)
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++exports), xml);
            TaxRecord record = db.loadTaxDeclaration(year, a);
            record.setProfile("12-345/6789", 1, "Lehrerin", 0);
            // Building the form writes the year's XML to the stream registered above.
            new TaxFormBuilder(a, db.getDeductibleReceipts(year), record, true, "Steuerbericht_" + year + "_FON_XML_UPLOAD.txt");
            Matcher m = Pattern.compile("<(KZ\\d+) type=\"kz\">([0-9.]+)</").matcher(xml.toString());
            List<String> found = new ArrayList<>();
            while (m.find()) {
                // KZ718 and KZ916 are left out; every other KZ with an amount is compared.
                if (!m.group(1).equals("KZ718") && !m.group(1).equals("KZ916")) found.add(m.group(1) + "=" + m.group(2));
            }
            // Sorting removes the write order, and the list's toString matches the format of the
            // map's strings.
            Collections.sort(found);
            assertEquals(kz.get(year), found.toString());
        }
    }
}
