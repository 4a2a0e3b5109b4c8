/*
 * Robolectric tests of the questionnaire in WelcheSTKActivity and of the app intro in
 * AppIntroActivity. questionnaire() builds the questionnaire with a calling activity set, so its
 * result can be read back. click() presses a view and drains the main looper, answer() reaches
 * id-less buttons by their position, and filter() waits for the autocomplete filter to publish.
 * The path tests press buttons in the order the sections appear, then check result code 75, the
 * year extra, the values stored in TaxDatabase and the locale preference. The intro tests page
 * through all seven pages and check that the locale preference is written only when it is absent.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

import at.app.aas.taxAtHome.modules.LockableViewPager;
import db.TaxDatabase;

/** Jobs 4-5: the questionnaire started by the main screen (request 75) and the app intro. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireIntroTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private WelcheSTKActivity questionnaire() {
        WelcheSTKActivity activity = Robolectric.buildActivity(WelcheSTKActivity.class,
                new Intent(context, WelcheSTKActivity.class)).setup().get();
        // Marks the activity as started for a result by MainActivity, as the main screen does with
        // request 75.
        shadowOf(activity).setCallingActivity(new ComponentName(context, "at.app.aas.taxAtHome.MainActivity"));
        return activity;
    }

    private static void click(WelcheSTKActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each press lets posted work such as showing the next section run before the
        // next check.
        ShadowLooper.idleMainLooper();
    }

    /** The answer buttons of a section without an own id, in layout order (0 is the question). */
    private static View answer(WelcheSTKActivity activity, int section, int index) {
        // Relies on the section's first child being a ViewGroup whose child 0 is the question and
        // whose following children are the answers, so a layout change shifts every index.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(section)).getChildAt(0)).getChildAt(index);
    }

    private static boolean shown(WelcheSTKActivity activity, int section) {
        return activity.findViewById(section).getVisibility() == View.VISIBLE;
    }

    private static void filter(MultiAutoCompleteTextView input, String text) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ((Filterable) input.getAdapter()).getFilter().filter(text, count -> done.countDown());
        // Idles and sleeps until the listener has run; if filtering never completes, this loop
        // does not end.
        while (done.getCount() > 0) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @Test
    public void employeePathStoresTaxTypeAndOccupationAndReturnsTheYear() throws Exception {
        WelcheSTKActivity activity = questionnaire();
        click(activity, R.id.at_button);
        click(activity, R.id.angestellt_button);
        assertTrue(shown(activity, R.id.werb_nebenjob_view));
        click(activity, R.id.kein_nebenjob_button);
        click(activity, R.id.keine_leistung_button);
        assertTrue(shown(activity, R.id.steuer_durchsuchen));

        // suggestions narrow to the typed text, the list of known jobs stays whole
        MultiAutoCompleteTextView job = activity.findViewById(R.id.enter_job);
        // Typing "Leh" must narrow the suggestions to a single entry once the filter has
        // published.
        filter(job, "Leh");
        assertEquals(1, job.getAdapter().getCount());
        // A job typed in full is accepted as the occupation and stored as written.
        job.setText("Informatiker/in");
        click(activity, R.id.job_done_button);
        assertTrue(shown(activity, R.id.welcome1));
        click(activity, R.id.ja_stk_button);
        assertTrue(shown(activity, R.id.zahl_jahr_selection));
        // Index 4 counts the question as 0, so this is the fourth year button, labelled 2021,
        // whose value comes back as the int extra.
        View year = answer(activity, R.id.zahl_jahr_selection, 4);
        assertEquals("2021", ((Button) year).getText().toString());
        year.performClick();

        assertEquals(75, shadowOf(activity).getResultCode());
        assertEquals(2021, shadowOf(activity).getResultIntent().getIntExtra("extra", -1));
        TaxDatabase db = new TaxDatabase(context);
        // The employee path stores tax type 0, and choosing Austria stores the locale "AT".
        assertEquals(0, db.getTaxType());
        assertEquals("Informatiker/in", db.getOccupation());
        assertEquals("AT", PreferenceManager.getDefaultSharedPreferences(context).getString("locale", null));
    }

    @Test
    public void selfEmployedPathOverTheTutorialStepReturnsTheYear() {
        WelcheSTKActivity activity = questionnaire();
        click(activity, R.id.at_button);
        click(activity, R.id.selbststaendig_button);
        assertTrue(shown(activity, R.id.WerbTaetigkeitNebenjob));
        answer(activity, R.id.WerbTaetigkeitNebenjob, 1).performClick();   // "Anleitung ansehen"
        assertTrue(shown(activity, R.id.welcome1));
        assertTrue(shown(activity, R.id.go_to_tutorial_btn));
        click(activity, R.id.nein_stk_button);
        // Index 5 is the button after 2021, so the year returned is 2022.
        answer(activity, R.id.zahl_jahr_selection, 5).performClick();

        assertEquals(75, shadowOf(activity).getResultCode());
        assertEquals(2022, shadowOf(activity).getResultIntent().getIntExtra("extra", -1));
        TaxDatabase db = new TaxDatabase(context);
        // The self-employed path stores tax type 2 and, having asked for no job, the occupation
        // "Angestellt*".
        assertEquals(2, db.getTaxType());
        assertEquals("Angestellt*", db.getOccupation());
    }

    @Test
    public void backAndHomeReturnNoYear() {
        WelcheSTKActivity activity = questionnaire();
        // Leaving by back still sets result 75, but with 0 in the extra as "no year chosen".
        activity.onBackPressed();
        assertEquals(75, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("extra", -1));
        assertTrue(activity.isFinishing());

        activity = questionnaire();
        // The home (up) item behaves as back does: year 0 and the activity finishes.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("extra", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void introShowsSevenPagesAndFinishes() {
        AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        LockableViewPager pager = activity.findViewById(R.id.intro_pager);
        Button next = activity.findViewById(R.id.next_button);
        // The pager's page count and the number of dots must both be seven.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.dotholder)).getChildCount());
        String[] headlines = activity.getResources().getStringArray(R.array.intro_headlines);
        for (int page = 0; page < 7; page++) {
            assertEquals(page, pager.getCurrentItem());
            View view = pageView(activity, page);
            assertEquals(headlines[page], ((TextView) view.findViewById(R.id.section_label)).getText().toString());
            assertTrue(((android.widget.ImageView) view.findViewById(R.id.image_section)).getDrawable() != null);
            // The button reads "next" on pages 0 to 5 and "finish" only on page 6; the seventh
            // press finishes the activity with result 27.
            assertEquals(activity.getString(page == 6 ? R.string.finish : R.string.next), next.getText().toString());
            next.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(27, shadowOf(activity).getResultCode());
    }

    private static View pageView(AppIntroActivity activity, int page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "section_number" argument, which counts from 1;
            // requireArguments throws for a fragment without arguments.
            if (f.requireArguments().getInt("section_number") == page + 1) return f.requireView();
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void introSetsTheLocalePreferenceOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The first start writes "AT" because no locale is stored; the second start must keep the
        // "DE" written in between.
        Robolectric.buildActivity(AppIntroActivity.class).setup();
        assertEquals("AT", prefs.getString("locale", null));
        prefs.edit().putString("locale", "DE").apply();
        Robolectric.buildActivity(AppIntroActivity.class).setup();
        assertEquals("DE", prefs.getString("locale", null));
    }
}
