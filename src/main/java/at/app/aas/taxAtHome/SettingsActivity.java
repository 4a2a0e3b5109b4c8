/*
 * Shows and applies the app's settings screen. The activity puts a preference fragment into its
 * frame, and the fragment loads the preference layout, keeps each preference in a field and
 * registers itself as their change listener. When the user changes a value, onPreferenceChange
 * stores it, refreshes the summary from the matching label array, and for notification settings
 * subscribes to or unsubscribes from Firebase Cloud Messaging topics. The activity must give the
 * fragment its context before the transaction commits, because change handling reads shared
 * preferences through it. prefs is set in onPreferenceChange before applyLocaleAndNotify reads it.
 */
package at.app.aas.taxAtHome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_worksheet);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // show the preferences fragment
        android.app.FragmentManager fm = getFragmentManager();
        // The fragment gets its context here, before commit, because onPreferenceChange opens the
        // default shared preferences with this context.
        SettingsActivity.SettingsFragment mPrefsFragment = new SettingsActivity.SettingsFragment();
        mPrefsFragment.setContext(this);
        android.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameLayout, mPrefsFragment);
        ft.commit();
    }

    /**
     * Binds the preferences from the preference layout, keeps each one in a field, and handles all
     * of their changes in one listener that switches on the preference key.
     */
    public static class SettingsFragment extends PreferenceFragment 
            implements Preference.OnPreferenceChangeListener {
        private ListPreference countryPref;
        private ListPreference cameraResolutionPref;
        private MultiSelectListPreference notificationInfoPref;
        private SwitchPreference notificationPref;
        private SwitchPreference externalizeFilesPref;
        private ListPreference notificationColorPref;
        /**
         * Value and label arrays are parallel: the summary for the value at index i is the label
         * at index i.
         */
        private String[] resolutionValues;
        private Context context;
        private String[] colorValues;
        private String[] colorLabels;
        private String[] resolutionLabels;
        private String[] countryCodes;
        private String[] countryNames;
        /**
         * Assigned on each change in onPreferenceChange and read by applyLocaleAndNotify, so it
         * stays null until the first change.
         */
        private SharedPreferences prefs;
        /**
         * Linear scan with equals; returns false for an empty set.
         */
        private boolean contains(Set<String> set, String thisValue) {
            for(String value : set)
                if(value.equals(thisValue))
                    return(true);

            return(false);
        }

        /**
         * Returns the first index whose trimmed entry equals the trimmed item, so " 720" matches
         * "720". When nothing matches it returns 0, so the summary falls back to the first label
         * instead of going out of range.
         */
        private int indexOf(String item, String[] array) {
            for(int i = 0; i < array.length; i++) {
                if(array[i].trim().equals(item.trim())) {
                    return(i);
                }
            }

            return(0); // Not found
        }
        void setContext(Context context){
            this.context=context;
        }

        @Override
        public void onCreate(Bundle paramBundle) {
            super.onCreate(paramBundle);
            // The label and value arrays are loaded before the preferences so the summaries below
            // can be looked up at once.
            Resources resources = getResources();
            colorValues = resources.getStringArray(R.array.predefinedColorValues);
            colorLabels = resources.getStringArray(R.array.predefinedColorLabels);
            resolutionValues = resources.getStringArray(R.array.predefinedCameraResolutionValues);
            resolutionLabels = resources.getStringArray(R.array.predefinedCameraResolutionLabels);
            countryCodes = resources.getStringArray(R.array.predefinedCountryValues);
            countryNames = resources.getStringArray(R.array.predefinedCountryLabels);
            // The layout must be inflated before any findPreference call, or those calls find
            // nothing.
            addPreferencesFromResource(R.xml.preferences);
            notificationPref = ((SwitchPreference)getPreferenceScreen().findPreference("pref_key_notification_get"));
            notificationPref.setOnPreferenceChangeListener(this);
            externalizeFilesPref = ((SwitchPreference)getPreferenceScreen().findPreference("pref_key_externalize_files"));
            externalizeFilesPref.setOnPreferenceChangeListener(this);
            cameraResolutionPref = ((ListPreference)getPreferenceScreen().findPreference("pref_key_camera_resolution"));
            cameraResolutionPref.setOnPreferenceChangeListener(this);
            // The summary comes from the stored value, for example a stored value equal to
            // resolutionValues[2] shows resolutionLabels[2].
            cameraResolutionPref.setSummary(resolutionLabels[indexOf(cameraResolutionPref.getValue(), resolutionValues)]);
            notificationColorPref =((ListPreference) getPreferenceScreen().findPreference("pref_key_notification_color"));
            notificationColorPref.setOnPreferenceChangeListener(this);
            notificationColorPref.setSummary(colorLabels[indexOf(notificationColorPref.getValue(), colorValues)]);
            notificationInfoPref = ((MultiSelectListPreference)getPreferenceScreen().findPreference("pref_key_notification_get_info_2020"));
            notificationInfoPref.setOnPreferenceChangeListener(this);
            countryPref = ((ListPreference)getPreferenceScreen().findPreference("pref_key_country"));
            countryPref.setOnPreferenceChangeListener(this);
            countryPref.setSummary(countryNames[indexOf(countryPref.getValue(), countryCodes)]);
            PreferenceCategory versionCategory = (PreferenceCategory) findPreference("pref_key_version");
            // The version category title is the version string resource formatted with a fixed
            // number.
            versionCategory.setTitle(String.format(getString(R.string.version), 309));
        }

        /**
         * Builds a Locale from the stored locale code (default AT) and sets it on the application
         * resources' configuration object. It then shows a long toast that names the chosen
         * country and asks for a restart.
         */
        private void applyLocaleAndNotify(Context applicationContext,String country) {
            Locale myLocale = new Locale(prefs.getString("locale", "AT"));
            Log.i("LOCALE_Prefs", String.valueOf(myLocale));
            Resources res = applicationContext.getResources();
            Configuration conf = res.getConfiguration();
            conf.setLocale(myLocale);
            Toast.makeText(applicationContext, String.format("Du hast deinen Steuersitz ver\u00e4ndert. Damit die alle Funktionen f\u00fcr %s hast bitte App neu starten!",
                    country),Toast.LENGTH_LONG).show();
        }

        /**
         * Returning true lets the framework persist the new value. Cases that fall out of the
         * switch return false, so their values are stored only through setValue or setValues
         * inside the case.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Reloaded on every call from the context given by setContext, which must already be
            // set.
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            switch (preference.getKey()) {
                case "pref_key_notification_get" -> {
                    notificationPref.setChecked((boolean) value);
                    // Turning notifications off unsubscribes from every predefined news topic, not
                    // only the selected ones.
                    if (!(boolean) value) {
                        String[] topics = this.getResources().getStringArray(R.array.predefinedNewsTopic);
                        for (String t : topics) {
                            // Only names matching the topic-name pattern, one to 900 characters,
                            // are passed to Firebase; others are skipped.
                            if (t.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
                                Log.i("SettingsAct", "Un subscribed from FB " + t);
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(t);
                            }
                        }
                    } else {
                        // Turning notifications on subscribes only to the topics saved by the
                        // multi-select preference. If that preference was never saved, the set is
                        // null and nothing is subscribed.
                        Set<String> subscribedTopics = prefs.getStringSet("pref_key_notification_get_info_2020", null);
                        if (subscribedTopics != null) {
                            for (String t : subscribedTopics) {
                                if (t.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
                                    Log.i("SettingsAct", "Subscribed to FB " + t);
                                    FirebaseMessaging.getInstance().subscribeToTopic(t);
                                }
                            }
                        }
                    }
                    return true;
                }
                case "pref_key_externalize_files" -> {
                    externalizeFilesPref.setChecked((boolean) value);
                    return true;
                }
                case "pref_key_camera_resolution" -> {
                    cameraResolutionPref.setValue((String) value);
                    cameraResolutionPref.setSummary(resolutionLabels[indexOf((String) value, resolutionValues)]);
                }
                case "pref_key_notification_color" -> {
                    notificationColorPref.setValue((String) value);
                    notificationColorPref.setSummary(colorLabels[indexOf((String) value, colorValues)]);
                }
                case "pref_key_notification_get_info_2020" -> {
                    // Every predefined topic is brought in line with the new selection. For
                    // example, choosing only B out of A and B subscribes B and unsubscribes A.
                    Set<String> news = (Set<String>) value;
                    String[] topics = this.getResources().getStringArray(R.array.predefinedNewsTopic);
                    for (String t : topics) {
                        if (t.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
                            if (contains(news, t)) {
                                Log.i("SettingsAct", "Subscribed to FB " + t);
                                FirebaseMessaging.getInstance().subscribeToTopic(t);
                            } else {
                                Log.i("SettingsAct", "Un subscribed from FB " + t);
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(t);
                            }
                        }
                    }
                    notificationInfoPref.setValues(news);
                }
                case "pref_key_country" -> {
                    countryPref.setValue((String) value);
                    countryPref.setSummary(countryNames[indexOf((String) value, countryCodes)]);
                    // The country code is also saved under locale. apply updates the in-memory
                    // preferences at once, so applyLocaleAndNotify reads the new code.
                    SharedPreferences.Editor editor = prefs.edit();
                    // edit values
                    editor.putString("locale", (String) value);
                    editor.apply();
                    applyLocaleAndNotify(this.context, countryNames[indexOf((String) value, countryCodes)]);
                }
            }
            return false;
        }
    }
}
