/*
 * Builds a context whose resources use German for the given country, taken by wrap from the
 * "locale" preference with "AT" as default; setLocale also changes the JVM default locale, which
 * affects later formatting.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/** Sets the app's locale (German for the given country) on a context. */
public class LocaleHelper {

    public static Context setLocale(Context context, String code) {
        Locale newLocale = new Locale("de", code);
        Locale.setDefault(newLocale);
        // A copy of the configuration, so the passed context's resources keep their own settings.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(newLocale);
        config.setLayoutDirection(newLocale);
        return context.createConfigurationContext(config);
    }

    public static Context wrap(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return setLocale(context, sp.getString("locale", "AT"));
    }
}
