/*
 * Robolectric tests of the settings screen, the Info hub's questionnaire flow and the invite
 * screen. Each test checks the default shared preferences, the started intents or the database.
 * The settings test calls each preference's change listener directly instead of clicking, then
 * checks the stored value and the summary. The questionnaire test passes results back into
 * InfoActivity with receiveResult, in the order the screens return them: first the questionnaire,
 * then the step screen.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.tax.TaxRecord;
import db.TaxDatabase;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10: settings, the Info hub's questionnaire, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class InfoSettingsShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void settingsChangeIsStored() {
        // the process start creates the manifest's FirebaseInitProvider, which the topic subscriptions need
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "at.app.aas.taxAtHome.firebaseinitprovider");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is added through a transaction on the main looper, so it can only be found
        // after the looper has run.
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals("Version 309", fragment.findPreference("pref_key_version").getTitle().toString());

        ListPreference country = (ListPreference) fragment.findPreference("pref_key_country");
        // The listener is called directly. The choice is stored under both pref_key_country and
        // locale, and the summary becomes the entry label.
        country.getOnPreferenceChangeListener().onPreferenceChange(country, "DE");
        assertEquals("DE", prefs.getString("pref_key_country", null));
        assertEquals("DE", prefs.getString("locale", null));
        assertEquals("Deutschland", country.getSummary().toString());

        ListPreference color = (ListPreference) fragment.findPreference("pref_key_notification_color");
        // The value is passed and stored as a string, and the test parses it back to an int; the
        // summary shows the matching label "Rot".
        color.getOnPreferenceChangeListener().onPreferenceChange(color, "-65536");
        assertEquals(-65536, Integer.parseInt(prefs.getString("pref_key_notification_color", "0")));
        assertEquals("Rot", color.getSummary().toString());

        Preference notifications = fragment.findPreference("pref_key_notification_get");
        notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, false);
        assertFalse(prefs.getBoolean("pref_key_notification_get", true));
        Preference topics = fragment.findPreference("pref_key_notification_get_info_2020");
        // A mutable HashSet built from Set.of is handed to the listener, and an equal set is
        // expected in the preferences.
        topics.getOnPreferenceChangeListener().onPreferenceChange(topics, new HashSet<>(Set.of("fristen")));
        assertEquals(Set.of("fristen"), prefs.getStringSet("pref_key_notification_get_info_2020", null));
    }

    @Test
    public void questionnaireYearStartsThatYearsReturn() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.info_questionnaire_button).performClick();
        ShadowActivity.IntentForResult questionnaire = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(WelcheSTKActivity.class.getName(), questionnaire.intent.getComponent().getClassName());
        // The questionnaire is started for a result with request code 75.
        assertEquals(75, questionnaire.requestCode);

        // back from the questionnaire sends 0: nothing opens
        shadowOf(info).receiveResult(questionnaire.intent, 75, new Intent().putExtra("extra", 0));
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        // A year in "extra" starts ANVStepByStepActivity with a record for that year.
        shadowOf(info).receiveResult(questionnaire.intent, 75, new Intent().putExtra("extra", 2021));
        ShadowActivity.IntentForResult steps = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ANVStepByStepActivity.class.getName(), steps.intent.getComponent().getClassName());
        TaxRecord record = steps.intent.getParcelableExtra("record");
        assertEquals(2021, record.getYear());

        // the step screen hands the record back (result 81): its answers are stored
        record.setState(1);
        // The second argument of receiveResult is the result code; the request is matched through
        // the intent.
        shadowOf(info).receiveResult(steps.intent, 81, new Intent().putExtra("record", record));
        // The returned record's state 1 is saved, so it can be loaded back for 2021.
        assertEquals(1, new TaxDatabase(app).loadTaxDeclaration(2021, app).getState());
    }

    @Test
    public void inviteFriendsSharesTheAppLink() {
        ShareScreenActivity share = Robolectric.buildActivity(ShareScreenActivity.class).setup().get();
        share.findViewById(R.id.share_button).performClick();
        // Sharing opens a chooser that wraps an ACTION_SEND intent carrying the invite text.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.freunde_einladen), send.getStringExtra(Intent.EXTRA_TEXT));
        // One share counts one invited friend.
        assertEquals(1, prefs.getInt("invited_friends_count", 0));
    }
}
