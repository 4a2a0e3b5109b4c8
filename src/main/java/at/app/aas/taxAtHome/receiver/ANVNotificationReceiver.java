/*
 * Shows the tax-message notification when its broadcast arrives. It reads the user's notification
 * switch and light color from the default shared preferences, and takes the title and text from
 * the intent's extras or from string resources. It then posts the notification on its own "taxanv"
 * channel. Tapping the notification fires a broadcast whose action ActionBroadcastReceiver turns
 * into a "Report" start of MainActivity.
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

public class ANVNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses request code 0 and the immutable flag. The explicit package limits delivery of the
        // tap broadcast to this app.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0,
                        new Intent("at.app.aas.taxAtHome.receiver.ACTION_ANV").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);

        boolean showNotification;
        int color;

        // get preferences default shared preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications default to on when the user has never touched the setting.
        showNotification = sharedPref.getBoolean("pref_key_notification_get", true);
        // The color is stored as a decimal string. The default "0" parses to 0, and non-numeric
        // text makes parseInt throw NumberFormatException, which ends onReceive before anything is
        // posted.
        color = Integer.parseInt(Objects.requireNonNull(sharedPref.getString("pref_key_notification_color", "0")));

        String title = context.getString(R.string.alert_anv_action_title);
        String content = context.getString(R.string.alert_anv_action_message);


        // Each extra is optional on its own: an intent with only "Content" keeps the resource
        // title and replaces just the text.
        if(intent.hasExtra("Title")){
            title=intent.getStringExtra("Title");
        }
        if(intent.hasExtra("Content")){
            content=intent.getStringExtra("Content");
        }

        // When the switch is off, nothing is built or posted, although the preferences have still
        // been read.
        if (showNotification) {
            // The builder's channel id must equal the "taxanv" channel created below, or Android 8
            // and later will not show the notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "taxanv")
                    .setTicker(title)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setColor(ContextCompat.getColor(context, R.color.md_theme_primary))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setContentIntent(pendingIntent)
                    .setLights(color, 500, 500)
                    .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String id = "taxanv";
            String channelName = "Tax@Home";
            // Creating a channel whose id already exists keeps the importance and light settings
            // from its first creation; only the name and description are updated.
            NotificationChannel mChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Steuernachricht");
            mChannel.enableLights(true);
            mChannel.setLightColor(color);
            Objects.requireNonNull(mNotificationManager).createNotificationChannel(mChannel);
            // Id 2 keeps this notification apart from the image reminder's id 1, so a new tax
            // message replaces only the previous tax message.
            mNotificationManager.notify(2, builder.build());
        }
    }
}
