/*
 * Turns each incoming push message into a system notification and, when the message has both a
 * notification part and data, first stores it as a news item in TaxDatabase. onMessageReceived
 * passes every message to showNotification. That method saves the item, builds a tap action that
 * sends a broadcast to this app, and reads the light color from the default shared preferences. It
 * then posts the notification on the taxpush channel. onNewToken only logs that a token arrived.
 */
package at.app.aas.taxAtHome.modules;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import at.app.aas.taxAtHome.R;

import app.tax.ReportItem;

import db.TaxDatabase;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage remoteMessage) {


        // Speichere Nachricht falls existent
        if (remoteMessage.getNotification() != null && remoteMessage.getData().size() > 0) {
            TaxDatabase taxDatabase = new TaxDatabase(getBaseContext());

            // Missing fields get defaults: the title becomes "Steuernachricht", the category
            // "Allgemein", the company the app name, and the link and link name empty strings; the
            // body fills two fields.
            ReportItem reportItem = new ReportItem(taxDatabase.nextNewsId(), remoteMessage.getNotification().getTitle() == null ? "Steuernachricht" : remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getBody(), (remoteMessage.getData().get("Kategorie") == null ? "Allgemein" : remoteMessage.getData().get("Kategorie")), (remoteMessage.getData().get("Firma") == null ? getResources().getString(R.string.app_name) : remoteMessage.getData().get("Firma")), (remoteMessage.getData().get("Link") == null ? "" : remoteMessage.getData().get("Link")), (remoteMessage.getData().get("Linkname") != null ? remoteMessage.getData().get("Linkname") : ""));

            taxDatabase.insertNews(reportItem);
        }

        // setPackage limits the broadcast to receivers in this app; tapping the notification sends
        // it instead of opening an activity.
        Intent intent = new Intent("at.app.aas.taxAtHome.receiver.ACTION_CM").setPackage(getPackageName());

        // erzeuge intent um Broadcast-receiver zu aktivieren
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Farben erhalten
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String notificationColor = sp.getString("pref_key_notification_color", "0");
        Objects.requireNonNull(notificationColor);
        // The color preference is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException and no notification is posted.
        int color = Integer.parseInt(notificationColor);

        // The channel id must match the channel created below, and the title falls back to the app
        // name when the message has none.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "taxpush")
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorNotification))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLights(color, 500, 500)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentTitle(remoteMessage.getNotification() == null || remoteMessage.getNotification().getTitle() == null ? getResources().getString(R.string.app_name) : remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody()))
                .setPriority(NotificationCompat.PRIORITY_HIGH);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel("taxpush", "Tax@Home", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("Steuernachricht");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(color);

        // Bricht ab, falls kein NotificationManager verfügbar ist
        Objects.requireNonNull(notificationManager);
        notificationManager.createNotificationChannel(notificationChannel);
        // The fixed id 33 makes each new notification replace the previous one while that one is
        // still shown.
        notificationManager.notify(33, builder.build());
    }

    // Wird ausgeführt, wenn eine neue Nachricht kommt
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Only the arrival is logged, not the token value.
        Log.e("NEW_TOKEN", "Neues Token erhalten");
    }
}
