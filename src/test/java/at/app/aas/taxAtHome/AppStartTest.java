/*
 * Drives the app's entry activity with a launcher intent, a shared plain-text intent and browsable
 * VIEW links, then checks what the screen shows, what the database holds, which activities were
 * started and which alarms were set. Each test builds its intent with the small helpers, passes it
 * to start, and inspects the returned activity through Robolectric shadows. Database contents are
 * read through TaxDatabase, and toasts through ShadowToast. startedAfter empties the queue of
 * started activities, so any later getNextStartedActivity call only sees activities started after
 * it ran.
 */
package at.app.aas.taxAtHome;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import db.TaxDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the app's start through the splash, a shared text, an opened link. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The application Robolectric creates for each test; resources, the package manager and the
     * database all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity start(Intent intent) throws Exception {
        // Hands the intent and the entry activity's fully qualified class name to StartApp.launch;
        // every test inspects the activity it returns.
        return StartApp.launch(intent, "at.app.aas.taxAtHome.MainActivity", false);
    }

    private static Intent share(String text) {
        // Same shape as a share from another app: ACTION_SEND, type text/plain, the text in
        // EXTRA_TEXT.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static Intent link(String url) {
        // CATEGORY_BROWSABLE makes the intent look like a link opened from a browser.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** The app's own screens and the links Main starts, in order. */
    private static List<String> startedAfter(Activity main) {
        // Pops queued intents until the shadow returns null, so a second call only sees starts
        // made after the first.
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            // An explicit intent is recorded by its short class name plus " " and its Site extra
            // when present; an intent without a component is recorded by its data string. For
            // example, the article activity with a Site extra becomes
            // ".webViewActivities.InformationActivity" followed by that URL.
            started.add(intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    + (intent.hasExtra("Site") ? " " + intent.getStringExtra("Site") : "") : intent.getDataString());
        }
        return started;
    }

    @Test
    public void launcherShowsMainWithYearCardsAndSchedulesReminders() throws Exception {
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // reporting_range sets how many past years must exist. With the current year 2025 and a
        // range of 4, records 2021 to 2024 must be stored and 3 cards shown, because 2024 goes to
        // the current-year title instead.
        int range = app.getResources().getInteger(R.integer.reporting_range);
        Set<Integer> stored = new HashSet<>();
        for (Object record : new TaxDatabase(app).getTaxDeclarations()) {
            stored.add(((TaxRecord) record).getYear());
        }
        LinearLayout cards = main.findViewById(R.id.list_unfinished_records);
        assertEquals(range - 1, cards.getChildCount());
        for (int y = year - range; y < year; y++) {
            assertTrue("record " + y, stored.contains(y));
        }
        // Cards run newest first from year - 2: card i shows year - 2 - i, so the last card, index
        // range - 2, holds year - range.
        assertEquals("Steuererklärung " + (year - range),
                ((TextView) cards.getChildAt(range - 2).findViewById(R.id.tv_txr_year)).getText().toString());
        assertEquals("Steuererklärung " + (year - 1) + " fortsetzen",
                ((TextView) main.findViewById(R.id.title_current_year)).getText().toString());
        // first start: the questionnaire opens over the year overview, the app intro over it
        assertEquals(List.of(".AppIntroActivity", ".WelcheSTKActivity"), startedAfter(main));
        // The first card therefore belongs to year - 2, and clicking it passes that TaxRecord as
        // the "record" extra.
        cards.getChildAt(0).performClick();
        Intent step = shadowOf(main).getNextStartedActivity();
        assertEquals(".ANVStepByStepActivity", step.getComponent().getShortClassName());
        assertEquals(year - 2, ((TaxRecord) step.getParcelableExtra("record")).getYear());

        // Each alarm's PendingIntent is resolved against the manifest's receivers. Five alarms
        // must map to exactly two receiver classes, so several alarms share a receiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Set<String> receivers = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                receivers.add(info.activityInfo.name);
            }
        }
        assertEquals(5, alarms.getScheduledAlarms().size());
        assertEquals(Set.of("at.app.aas.taxAtHome.receiver.ANVNotificationReceiver",
                "at.app.aas.taxAtHome.receiver.TakeImageNotificationReceiver"), receivers);
    }

    @Test
    public void sharedTextAddsOneReceipt() throws Exception {
        // The count is compared with the count before launch, so receipts the app may create at
        // start don't affect the check.
        int before = new TaxDatabase(app).getReceipts().size();
        // Five semicolon-separated fields: date, label, signed amount, a fourth field, category.
        // The negative amount is expected back as 899.90.
        start(share("2024-03-01;Laptop;-899.90;x;Arbeitsmittel"));

        List<?> receipts = new TaxDatabase(app).getReceipts();
        assertEquals(before + 1, receipts.size());
        // The new receipt is expected last in the list.
        ExpenseEntry entry = (ExpenseEntry) receipts.get(receipts.size() - 1);
        assertEquals("Arbeitsmittel", entry.getCategory());
        assertEquals(899.90, entry.getAmount(), 0.001);
        assertEquals("Neuen Beleg hinzugefügt!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedTextThatIsNoReceiptAddsNothing() throws Exception {
        int before = new TaxDatabase(app).getReceipts().size();
        // Only four fields, so the line is not a receipt.
        start(share("2024-03-01;Laptop;-899.90;x"));
        // All five fields are present but the amount is not a number.
        start(share("2024-03-01;Laptop;neunzig;x;Arbeitsmittel"));

        assertEquals(before, new TaxDatabase(app).getReceipts().size());
        // Neither launch may show any toast, not even an error toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenTheArticleTheMapAndTheShareScreen() throws Exception {
        // An article path opens the in-app web view with the URL as its Site extra.
        List<String> started = startedAfter(start(link("https://www.company-site.example/blog/x")));
        assertTrue(started.toString(), started.contains(".webViewActivities.InformationActivity https://www.company-site.example/blog/x"));

        // This path and the next each start one of MapsActivity and ShareScreenActivity, never
        // both.
        started = startedAfter(start(link("https://www.company-site.example/tax-home-business")));
        assertTrue(started.toString(), started.contains(".MapsActivity"));
        assertFalse(started.contains(".ShareScreenActivity"));

        started = startedAfter(start(link("https://www.company-site.example/steuer")));
        assertTrue(started.toString(), started.contains(".ShareScreenActivity"));
        assertFalse(started.contains(".MapsActivity"));
    }

    @Test
    public void drawerAndFabOpenMapBackupAndNewReceipt() throws Exception {
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Drains the intro and questionnaire starts so that only the drawer's starts are seen
        // below.
        startedAfter(main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.start_maps, 0);
        assertEquals(List.of(".MapsActivity"), startedAfter(main));

        nav.getMenu().performIdentifierAction(R.id.start_backup, 0);
        // The backup item starts BackupActivity for a result with request code 104.
        ShadowActivity.IntentForResult backup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(104, backup.requestCode);
        LinearLayout cards = main.findViewById(R.id.list_unfinished_records);
        int open = cards.getChildCount();
        // the restored database holds a finished year: the overview shows it once the result arrives
        TaxRecord restored = new TaxRecord(app, Calendar.getInstance().get(Calendar.YEAR) - 2, 2);
        // Writes the year - 2 record with status 2 before the result arrives, so only a reload of
        // the overview can remove its card.
        new TaxDatabase(app).updateTaxDeclarationStatus(restored);
        // These are the extras BackupActivity's restore returns; with RESULT_OK they make the
        // overview drop one card.
        shadowOf(main).receiveResult(backup.intent, Activity.RESULT_OK,
                new Intent().putExtra("activity", "BackupActivity").putExtra("action", "restore"));
        assertEquals(open - 1, cards.getChildCount());

        // The floating button opens an empty receipt screen for a result with request code 6.
        main.findViewById(R.id.fab_add_receipt).performClick();
        ShadowActivity.IntentForResult receipt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(".DetailsItemActivity", receipt.intent.getComponent().getShortClassName());
        assertEquals(6, receipt.requestCode);
    }
}
