/*
 * Posts the reminder to take a picture when its broadcast arrives, following the same steps as the
 * tax-message receiver. It uses fixed resource texts and its own "taximage" channel. The
 * notification switch and light color come from the default shared preferences. A tap fires the
 * broadcast that ActionBroadcastReceiver maps to the "TakeImage" start of MainActivity.
 */
package at.app.aas.taxAtHome.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import at.app.aas.taxAtHome.R;

import java.util.Objects;

public class TakeImageNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses request code 0 and the immutable flag. Setting the package keeps the tap broadcast
        // within this app.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0,
                        new Intent("at.app.aas.taxAtHome.receiver.ACTION_IMAGE").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);

        boolean showNotification;
        int color;

        // get preferences default shared preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The reminder is shown by default when the switch has never been set.
        showNotification = sharedPref.getBoolean("pref_key_notification_get", true);
        // The color is stored as a decimal string. The default "0" gives 0, and non-numeric text
        // throws NumberFormatException before anything is posted.
        color = Integer.parseInt(Objects.requireNonNull(sharedPref.getString("pref_key_notification_color", "0")));

        if (showNotification) {
            // The channel id must match the "taximage" channel created below. The title comes from
            // alert_anv_title, while the ticker and text use the image strings.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "taximage")
                    .setTicker(context.getString(R.string.alert_image_action_title))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setColor(ContextCompat.getColor(context, R.color.md_theme_primary))
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.alert_anv_title))
                    .setContentText(context.getString(R.string.alert_image_action_message))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.alert_image_action_message)))
                    .setContentIntent(pendingIntent)
                    .setLights(color, 500, 500)
                    .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String id = "taximage";
            String channelName = "Tax@Home";
            // Re-creating an existing channel id keeps the importance and light settings from its
            // first creation; only the name and description change.
            NotificationChannel mChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Steuernachricht");
            mChannel.enableLights(true);
            mChannel.setLightColor(color);
            Objects.requireNonNull(mNotificationManager).createNotificationChannel(mChannel);
            // Id 1 differs from the tax message's id 2, so both notifications can be shown
            // together and each replaces only its own predecessor.
            mNotificationManager.notify(1, builder.build());
        }
    }
}
