/*
 * Applies LocaleHelper.setLocale with "AT" to the application's base context as it attaches.
 */
package at.app.aas.taxAtHome;

import android.app.Application;
import android.content.Context;

import app.db.LocaleHelper;

public class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base, "AT"));
    }

}
