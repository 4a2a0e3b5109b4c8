/*
 * Reports whether the active network declares internet capability. Each getInstance call builds a
 * new checker on the application context.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Tells whether the device has a network connection that reaches the internet.
 */
public class ConnectivityChecker {

    private final ConnectivityManager connectivityManager;

    private ConnectivityChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ConnectivityChecker getInstance(Context context) {
        return new ConnectivityChecker(context);
    }

    public boolean isConnected() {
        if (connectivityManager == null) {
            return false;
        }
        // No active network, or no capabilities for it, gives false; only the declared capability
        // is checked.
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
