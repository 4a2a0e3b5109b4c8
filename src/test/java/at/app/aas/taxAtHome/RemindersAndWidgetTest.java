/*
 * Checks under Robolectric that each of the two reminder receivers posts a notification whose tap
 * starts MainActivity with an "Action" extra, that the "Report" action makes MainActivity go on to
 * ANVStepByStepActivity, and that a click on the home-screen widget starts DetailsItemActivity.
 * fireAndTap is the path both reminder tests share: it sends the alarm broadcast, runs the main
 * looper so the receiver executes, reads the posted notification by id, sends its content intent
 * and returns the launch that this causes.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import at.app.aas.taxAtHome.debug.AdItemAppWidget;
import at.app.aas.taxAtHome.receiver.ANVNotificationReceiver;
import at.app.aas.taxAtHome.receiver.TakeImageNotificationReceiver;

/** Issue 10: reminder alarms post notifications whose tap reaches the main screen; the widget adds a receipt. */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Fires an alarm the way MainActivity schedules it, then taps the notification it posts. */
    private Intent fireAndTap(Intent alarm, int notificationId, String title) throws Exception {
        // send() hands the broadcast to the receiver named in the intent; the looper idle that
        // follows lets the receiver run before its notification is looked up.
        PendingIntent.getBroadcast(app, 1, alarm, PendingIntent.FLAG_IMMUTABLE).send();
        ShadowLooper.idleMainLooper();
        // getNotification looks the notification up by id; a wrong id gives null, so the title
        // check fails with a NullPointerException rather than an assertion message.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notificationId);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        // The activity start caused by the content intent is only recorded once the looper has run
        // again.
        ShadowLooper.idleMainLooper();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    @Test
    public void taxReminderRoutesToReport() throws Exception {
        Intent alarm = new Intent(app, ANVNotificationReceiver.class)
                .putExtra("Title", "Steuererkl\u00e4rung 2019 einreichen").putExtra("Content", "Jetzt abschlie\u00dfen");
        Intent launch = fireAndTap(alarm, 2, "Steuererkl\u00e4rung 2019 einreichen");
        assertEquals("Report", launch.getStringExtra("Action"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        boolean returnOpened = false;
        // Drains every activity MainActivity started during setup, so the test passes wherever
        // ANVStepByStepActivity falls in that order.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            returnOpened |= ANVStepByStepActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(returnOpened);
    }

    @Test
    public void photoReminderRoutesToNewReceipt() throws Exception {
        Intent alarm = new Intent(app, TakeImageNotificationReceiver.class);
        // This receiver gets no extras, so the expected title comes from the string resource.
        Intent launch = fireAndTap(alarm, 1, app.getString(R.string.alert_anv_title));
        assertEquals("TakeImage", launch.getStringExtra("Action"));
    }

    @Test
    public void widgetButtonOpensNewReceipt() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AdItemAppWidget.class, R.layout.ad_item_app_widget);
        // The click goes to the root view returned for the widget, so the click target must sit on
        // the layout's root.
        widgets.getViewFor(id).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsItemActivity.class.getName(), started.getComponent().getClassName());
    }
}
