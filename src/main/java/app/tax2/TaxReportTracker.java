/*
 * Turns screen actions, receipts, tax records and places into Firebase Analytics events. Each
 * method builds a Bundle of parameters and logs one event on the instance fetched once in the
 * constructor.
 */
package app.tax2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.HashMap;

import app.tax.ExpenseEntry;
import app.tax.TaxRecord;

/** Analytics events of the screens and tracking of receipts, tax years and places, through Firebase Analytics. */
public class TaxReportTracker {
    private final FirebaseAnalytics analytics;

    public TaxReportTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String event, String screen) {
        Bundle bundle = new Bundle();
        // The event name goes in as the item id and the screen as the content type, all under the
        // standard SELECT_CONTENT event.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, screen);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logTutorialBegin() {
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, new Bundle());
    }

    public void logInfoOpened() {
        // Logs the same event as logTutorialBegin, so the two cannot be told apart in the
        // analytics.
        logTutorialBegin();
    }

    public void logNewsTutorial() {
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, new Bundle());
    }

    public void logYear(String event, int year) {
        Bundle bundle = new Bundle();
        // The event name is the caller's; the year is passed as a string item id.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(year));
        analytics.logEvent(event, bundle);
    }

    public void sendDocument(ExpenseEntry entry, String occupation) throws IOException {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, entry.getCategory());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, occupation);
        analytics.logEvent("receipt_saved", bundle);
    }

    public void trackItem(ExpenseEntry entry, int count) throws IOException {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, entry.getCategory());
        // The count is logged as the item index.
        bundle.putLong(FirebaseAnalytics.Param.INDEX, count);
        analytics.logEvent("receipt_checked", bundle);
    }

    public void save(TaxRecord record) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(record.getYear()));
        analytics.logEvent("tax_record_saved", bundle);
    }

    public void trackPlace(HashMap place, int index) {
        Bundle bundle = new Bundle();
        // A missing "place_name" key is logged as the text "null", through String.valueOf.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(place.get("place_name")));
        bundle.putLong(FirebaseAnalytics.Param.INDEX, index);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
