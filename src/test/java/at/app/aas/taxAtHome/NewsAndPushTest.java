/*
 * Tests how push messages become stored news and a notification, and how NewsActivity lists,
 * marks, opens and filters the news. The push tests pass RemoteMessage objects straight to
 * MyFirebaseMessagingService.onMessageReceived. They then read back the TaxDatabase news rows and
 * the notification posted under id 33. The list test seeds two news rows and drives the
 * ExpandableListView adapter, a link in a child row and the toolbar SearchView.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import adapters.NewsListAdapter;
import app.tax.ReportItem;
import at.app.aas.taxAtHome.modules.MyFirebaseMessagingService;
import at.app.aas.taxAtHome.webViewActivities.InformationActivity;
import db.TaxDatabase;

/** Issue 10: push messages become news, the news screen lists, searches and marks them read. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification pushed() {
        // Returns the notification posted under id 33, or null if none was, so the service has to
        // post under exactly that id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(33);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pushMessageIsStoredAsNewsNotifiedAndTapOpensTheNews() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // a notification message as the messaging host hands it over
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Frist")
                .addData("gcm.n.body", "Bis Ende Juni einreichen")
                .addData("Kategorie", "Fristen")
                .addData("Link", "https://www.company-site.example/post/frist")
                .build());

        // The asserts trace the field mapping: name holds the notification title, title the body,
        // code the category upper-cased, and note the link.
        List<ReportItem> news = new TaxDatabase(app).getNews();
        assertEquals(1, news.size());
        assertEquals("Frist", news.get(0).getName());
        assertEquals("Bis Ende Juni einreichen", news.get(0).getTitle());
        assertEquals("FRISTEN", news.get(0).getCode());
        assertEquals("https://www.company-site.example/post/frist", news.get(0).getNote());

        Notification notification = pushed();
        assertEquals("Frist", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("taxpush", notification.getChannelId());

        // Firing the content intent and idling lets the launch be recorded, so the next started
        // activity is MainActivity with Action "CMessage".
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("CMessage", launch.getStringExtra("Action"));
    }

    @Test
    public void dataOnlyMessageDoesNotCrashAndStoresNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Without the notification flag the message has no notification part; nothing may be
        // stored, yet a notification still goes out titled with the app name.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("Kategorie", "Fristen").build());
        assertTrue(new TaxDatabase(app).getNews().isEmpty());
        assertEquals(app.getString(R.string.app_name), pushed().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newsListShowsNewestFirstMarksReadSearchesAndOpensLinks() throws Exception {
        TaxDatabase db = new TaxDatabase(app);
        // The second row, with id 1 and a link, is inserted last and is expected on top, so the
        // list shows the newest first.
        db.insertNews(new ReportItem(0, "Willkommen", "Danke f\u00fcrs Installieren", "Danke f\u00fcrs Installieren",
                "Allgemein", "TaxAtHome", "", ""));
        db.insertNews(new ReportItem(1, "Pendler", "Pendlerpauschale nicht vergessen", "Pendlerpauschale nicht vergessen",
                "Steuertipps", "TaxAtHome", "https://www.company-site.example/post/pendler", "Mehr lesen"));

        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.view_order), activity.getSupportActionBar().getTitle());
        ExpandableListView list = activity.findViewById(R.id.expLV);
        NewsListAdapter adapter = (NewsListAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Pendler", adapter.getGroup(0).getName());

        // the first message is opened on start and so read; the other stays bold
        assertTrue(list.isGroupExpanded(0));
        assertTrue(adapter.isRead(adapter.getGroup(0)));
        // The group view is built without a convertView, so its typeface shows the unread bold
        // style fresh from the adapter.
        TextView other = adapter.getGroupView(1, false, null, list).findViewById(R.id.news_title);
        assertEquals(Typeface.BOLD, other.getTypeface().getStyle());
        // Expanding a group is what marks it read, as it did for the first group on start.
        list.expandGroup(1);
        assertTrue(adapter.isRead(adapter.getGroup(1)));

        // Group 0 is the news with the link; clicking the link in its child row must open
        // InformationActivity with the URL in "Site".
        adapter.getChildView(0, 0, true, null, list).findViewById(R.id.news_link).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.company-site.example/post/pendler", page.getStringExtra("Site"));

        Toolbar toolbar = activity.findViewById(R.id.news_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("willkommen", false);
        // The filter may publish later, so this polls up to 100 × 10 ms; the lower-case query
        // still has to match "Willkommen".
        for (int i = 0; i < 100 && adapter.getGroupCount() != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Willkommen", adapter.getGroup(0).getName());
        assertFalse(activity.isFinishing());
        // The link intent was already taken by getNextStartedActivity above, so null here means
        // searching started no further activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
