/*
 * Runs the app's main screen. It sets up the drawer and bottom navigation, lists the tax years
 * stored in the database with their progress, and routes shared content and notification actions
 * to the screens that handle them. onCreate reads preferences and the database, runs the one-shot
 * startup flags, schedules reminder alarms, draws the year overview and then handles the launching
 * intent; onNewIntent repeats the intent handling for intents that arrive later. Child screens are
 * started with request codes that onActivityResult matches in order to save receipts or tax
 * records and redraw the overview. Consent is refreshed through the User Messaging Platform, and
 * once ads may be requested, one interstitial is loaded and shown before the maps screen opens
 * from the drawer.
 */
package at.app.aas.taxAtHome;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.db.LocaleHelper;
import db.TaxDatabase;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import app.tax2.TaxReportTracker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import at.app.aas.taxAtHome.receiver.ANVNotificationReceiver;
import at.app.aas.taxAtHome.receiver.TakeImageNotificationReceiver;
import at.app.aas.taxAtHome.webViewActivities.CheckDataBoxActivity;
import at.app.aas.taxAtHome.webViewActivities.InformationActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the listener for the side drawer's items, while the bottom navigation is routed to a
 * private method reference.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Default shared preferences. They hold the one-shot flags that this class reads and clears,
     * such as start_id, gotNews, showInfo and the per-year reminder keys.
     */
    private SharedPreferences sp;
    private TaxDatabase db;
    /**
     * Logs analytics events and sends receipts. It is created in onCreate before anything that
     * logs through it.
     */
    private TaxReportTracker tracker;
    /**
     * Cached occupation from the database. It is filled with a fallback when empty and passed
     * along with every receipt sent in onActivityResult.
     */
    private String employmentType;
    private ConsentInformation consentInformation;
    /**
     * Ensures loadInterstitialAd does its work at most once per activity instance, even though
     * both onCreate and the consent callback call it. It is never reset.
     */
    private final AtomicBoolean adRequested = new AtomicBoolean(false);
    /**
     * Null until an ad loads, and set back to null once the ad is dismissed or fails to show. The
     * drawer's maps item checks it to choose between showing the ad and opening maps directly.
     */
    private InterstitialAd interstitialAd;

    private void openSiteIfRequested() {
        // The flag is cleared before the screen is launched, so the page opens only once for each
        // time the flag is set. The page falls back to a string resource when no "Site" value is
        // stored.
        if (sp.getBoolean("showInfo", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("showInfo", false);
            editor.apply();
            startActivity(new Intent(this, InformationActivity.class).putExtra("Site", sp.getString("Site", getString(R.string.url_neos_website))));
        }
    }

    private void openMapsAndFriendsIfRequested() {
        // The two flags are checked independently. If both are set, both screens start and the
        // friends screen ends up on top.
        if (sp.getBoolean("showMaps", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("showMaps", false);
            editor.apply();
            startActivity(new Intent(this, MapsActivity.class));
        }
        if (sp.getBoolean("showFriends", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("showFriends", false);
            editor.apply();
            startActivity(new Intent(this, ShareScreenActivity.class));
        }
    }

    private void applyDefaultEmploymentType() {
        // The fallback is written to both the field and the database, so later reads of the
        // occupation see the same value.
        if (employmentType.isEmpty()) {
            employmentType = "Angestellt*";
            db.setOccupation("Angestellt*");
        }
    }

    private void handleStartupFlags() {
        // A missing start_id defaults to 0, so a fresh install enters this branch. The value is
        // stored as 2 before any screen opens, which makes the branch run once. The selection
        // screen starts with request code 75, and the intro activity is started after it, so it
        // lies on top.
        if (2 > sp.getInt("start_id", 0)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("start_id", 2);
            editor.apply();

            openWelcheStk();
            startActivity(new Intent(this, AppIntroActivity.class));
        }

        // Runs after the first-launch block. On a first launch with gotNews set, the news screen
        // therefore opens above the intro.
        if (sp.getBoolean("gotNews", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("gotNews", false);
            editor.apply();
            openNews();
        }
    }

    // Each reminder uses its own request code so the alarms don't replace one another.
    private void scheduleTaxYearReminders() {
        // Every key defaults to true, so each reminder is scheduled the first time this runs and
        // then never again. These are one-shot alarms measured on the elapsed-realtime clock and
        // waking the device. This first one is due after 7,200,000 ms, which is 2 hours, and
        // carries no title or content extras.
        if (sp.getBoolean("show2020", true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("show2020", false);
            editor.apply();
            Intent intent = new Intent(this, ANVNotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            long time = 7200000L;
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, pendingIntent);
            }
        }

        if (sp.getBoolean("show2019", true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("show2019", false);
            editor.apply();
            Intent intent = new Intent(this, ANVNotificationReceiver.class);
            intent.putExtra("Title", "Steuererklärung 2019 einreichen");
            intent.putExtra("Content", "Du kannst mit deiner Steuerapp die Steuererklärungen von 2019 abschließen. Ob du es glauben willst oder nicht, aber die Steuererklärung bringt dir richtig viel Geld!");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 3*24*60*60 = 259,200 seconds as an int, and the final 1000L makes the product a
            // long: 259,200,000 ms, or 3 days.
            long time = 3 * 24 * 60 * 60 * 1000L;
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, pendingIntent);
            }
        }
        if (sp.getBoolean("show2018", true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("show2018", false);
            editor.apply();
            Intent intent = new Intent(this, ANVNotificationReceiver.class);
            intent.putExtra("Title", "Steuererklärung 2018 einreichen");
            intent.putExtra("Content", "Du kannst mit deiner Steuerapp die Steuererklärungen von 2018 abschließen. Ob du es glauben willst oder nicht, aber die Steuererklärung bringt dir richtig viel Geld!");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 7 days is 604,800,000 ms. The 2017 reminder below uses 17 days, which is
            // 1,468,800,000 ms.
            long time = (7 * 24 * 60 * 60 * 1000L);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, pendingIntent);
            }
        }
        if (sp.getBoolean("show2017", true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("show2017", false);
            editor.apply();

            Intent intent = new Intent(this, ANVNotificationReceiver.class);
            intent.putExtra("Title", "Steuererklärung 2017 einreichen");
            intent.putExtra("Content", "Du kannst mit deiner Steuerapp die Steuererklärungen von 2017 abschließen. Ob du es glauben willst oder nicht, aber die Steuererklärung bringt dir richtig viel Geld!");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            long time = (17 * 24 * 60 * 60 * 1000L);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, pendingIntent);
            }
        }
    }

    /**
     * Runs on every onCreate without a flag. Each call builds an equal PendingIntent, and
     * AlarmManager replaces an alarm that has an equal PendingIntent. Every launch therefore
     * restarts the cycle: the first alarm fires after 86,400,000 ms (1 day), then it repeats every
     * 950,400,000 ms (11 days).
     */
    private void scheduleImageReminder() {
        Intent intent = new Intent(this, TakeImageNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long firstTime = (24 * 60 * 60 * 1000L);
        long secondTime = (11L * 24 * 60 * 60 * 1000L);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + firstTime, secondTime, pendingIntent);
        }
    }

    private void openInformation() {
        // The tutorial-begin event is logged before the toast and the launch, every time this
        // opens.
        tracker.logTutorialBegin();
        Toast.makeText(this, "Bitte um ein wenig Geduld, bis die Checkliste erscheint. Die Geschwindigkeit der Homepage ist bei vielen zugriffen begrenzt.", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(MainActivity.this, InfoActivity.class));
    }

    /**
     * Inflates a year card without attaching it (attachToRoot is false), so the caller decides
     * which list it joins.
     */
    private View createYearView(LinearLayout linearLayout, TaxRecord taxRecord) {
        View cardView = LayoutInflater.from(this).inflate(R.layout.view_year_card, linearLayout, false);

        TextView tvYear = cardView.findViewById(R.id.tv_txr_year);
        tvYear.setText(String.format(getString(R.string.year_text), taxRecord.getYear()));

        TextView tvState = cardView.findViewById(R.id.tv_txr_state);
        String resultText;
        // State 0 returns the card with only the year set, and the state text keeps whatever the
        // layout defines. States up to 1 show as unfinished in the accent color, and states of 2
        // or more show as finished in the success color.
        if (taxRecord.getState() == 0) {
            return cardView;
        }
        if (taxRecord.getState() <= 1) {
            resultText = getString(R.string.text_unfinished);
        } else {
            resultText = getString(R.string.text_finished);
        }
        tvState.setText(resultText);
        int res;
        if (taxRecord.getState() <= 1) {
            res = R.color.accent;
        } else {
            res = R.color.colorSuccess;
        }
        tvState.setTextColor(getResources().getColor(res));
        return cardView;
    }

    private void openNews() {
        tracker.logNewsTutorial();
        startActivity(new Intent(MainActivity.this, NewsActivity.class));
    }

    /**
     * Makes three independent checks on one intent: a SEND carrying an image or PDF stream, an
     * "Action" extra, and a SEND of plain text. The one-shot preference screens are checked after
     * them. A null intent skips all of this, including the preference checks.
     */
    private void handleIncomingIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    Uri imageURL = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    openSharedImage(intent, imageURL);
                } else if (type.endsWith("pdf")) {
                    Uri docURL = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    openSharedPdf(intent, docURL);
                }
            }

            if (intent.getStringExtra("Action") != null) {
                // Unknown action values fall through without effect. "Report" starts the tax year
                // for the calendar year before the current one.
                switch (Objects.requireNonNull(intent.getStringExtra("Action"))) {
                    case "CMessage":
                        openNews();
                        break;
                    case "TakeImage":
                        openNewItem();
                        break;
                    case "Report":
                        startTaxYear(Calendar.getInstance().get(Calendar.YEAR) - 1);
                        break;
                }
            }

            // Handle text being sent
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("text/plain")) {
                    TaxDatabase database = new TaxDatabase(getBaseContext());
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // Expects at least five semicolon-separated fields. items[0] is a yyyy-MM-dd
                    // date, items[2] an amount, and items[1] and items[4] pass straight into the
                    // entry, while items[3] is not read. Null text gives an empty array, so
                    // nothing is added.
                    String[] items = sharedText == null ? new String[0] : sharedText.split(";");
                    double value = Double.NaN;
                    if (items.length > 4) {
                        try {
                            // The absolute value is taken, so an amount of "-12.5" is stored as
                            // 12.5. parseDouble also accepts "NaN" and "Infinity", which the check
                            // below rejects.
                            value = Math.abs(Double.parseDouble(items[2]));
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "Shared text has no valid amount", e);
                        }
                    }
                    if (items.length > 4 && !Double.isNaN(value) && !Double.isInfinite(value)) {
                        SimpleDateFormat dfApi = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat dfHuman = new SimpleDateFormat("dd.MM.yyyy");
                        Date date = Calendar.getInstance().getTime();
                        try {
                            // An unparsable date is only logged, so the entry falls back to the
                            // current time taken above.
                            date = dfApi.parse(items[0]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The database hands out the next receipt id. The entry gets a fixed path
                        // string in place of an image, and the date is formatted as dd.MM.yyyy for
                        // both date arguments.
                        int newReceiptId = database.nextReceiptId();
                        ExpenseEntry item = new ExpenseEntry(newReceiptId, "/KeinBeleg",
                                items[1], dfHuman.format(Objects.requireNonNull(date)), items[4], value, 0, 0, true, dfHuman.format(Objects.requireNonNull(date)));
                        database.insertReceipt(item);
                        Toast.makeText(this, "Neuen Beleg hinzugefügt!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            openSiteIfRequested();
            openMapsAndFriendsIfRequested();
        }
    }

    private void openSharedImage(Intent intent, Uri imageURL) {
        // A null stream is ignored. Otherwise the URI goes to the details screen under
        // "item_share", and the result returns through request code 6.
        if (imageURL != null) {
            Intent detailsIntent;
            detailsIntent = new Intent(MainActivity.this, DetailsItemActivity.class);
            detailsIntent.putExtra("item_share", imageURL);
            startActivityForResult(detailsIntent, 6);
        }
    }

    private void openSharedPdf(Intent intent, Uri docURL) {
        // Follows the same flow as openSharedImage. The details screen receives the PDF URI under
        // the same "item_share" key.
        if (docURL != null) {
            Intent detailsIntent;
            detailsIntent = new Intent(MainActivity.this, DetailsItemActivity.class);
            detailsIntent.putExtra("item_share", docURL);
            startActivityForResult(detailsIntent, 6);
        }
    }

    /**
     * A linear scan that returns true on the first record whose year matches.
     */
    private boolean hasYearRecord(ArrayList<TaxRecord> records, int year) {
        for (TaxRecord taxRecord: records) {
            if (taxRecord.getYear() == year) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds both year lists from the database. The header starts out offering the previous year
     * with "starten", and its content description carries that year, which steuerStartLastYear
     * reads later.
     */
    public void refreshYearOverview() {
        TextView headerText = findViewById(R.id.title_current_year);
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        headerText.setText(String.format(getString(R.string.year_title), lastYear, "starten"));
        headerText.setContentDescription(String.valueOf(lastYear));

        TextView startFirst = findViewById(R.id.start_previous_year);
        startFirst.setContentDescription(String.valueOf(lastYear));
        RelativeLayout openRecords = findViewById(R.id.layout_unfinished_year);
        LinearLayout container = findViewById(R.id.list_unfinished_records);
        // Both lists are cleared first, so calling this again after onActivityResult doesn't add
        // duplicate cards.
        container.removeAllViews();

        RelativeLayout finishedRecords = findViewById(R.id.layout_finished_year);
        LinearLayout finished = findViewById(R.id.list_finished_records);
        finished.removeAllViews();

        ArrayList<TaxRecord> records = db.getTaxDeclarations();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Makes sure a record exists for each year from year - reporting_range up to year - 1. For
        // example, with a range of 3 and current year Y, it creates state-0 records for any of
        // Y-3, Y-2 and Y-1 that are missing. The list is then reloaded so the new rows are
        // included.
        int startYear = year - getResources().getInteger(R.integer.reporting_range);
        for (int i = startYear; i < year; i++) {
            if (!hasYearRecord(records, i)) {
                db.saveTaxDeclaration(new TaxRecord(this, i, 0));
            }
        }

        records = db.getTaxDeclarations();
        // Walks the records in reverse of the order the database returned. Records for the current
        // year or later match neither branch and are skipped.
        Collections.reverse(records);
        for (TaxRecord taxRecord: records) {
            Log.i("YEAR", String.valueOf(taxRecord.getYear()));
            // The previous year drives the header and the start button instead of a card. State 1
            // marks the button as unfinished. A finished state adds a card to the finished list
            // and moves the header, both content descriptions and the button over to the current
            // year, so the same button then starts the current year.
            if (taxRecord.getYear() == year - 1) {
                headerText.setText(String.format(getString(R.string.year_title), lastYear, "fortsetzen"));
                if (taxRecord.getState() == 1) {
                    startFirst.setText(getString(R.string.start_button_unfinished));
                    startFirst.setTextColor(getResources().getColor(R.color.accent));
                }
                if (taxRecord.getState() > 1) {
                    finishedRecords.setVisibility(View.VISIBLE);
                    startFirst.setText("Fertig");
                    finished.addView(createYearView(finished, taxRecord));
                    if (taxRecord.getYear() == Calendar.getInstance().get(Calendar.YEAR) - 1) {
                        lastYear = Calendar.getInstance().get(Calendar.YEAR);
                        headerText.setText(String.format(getString(R.string.year_title), lastYear, "optimieren"));
                        headerText.setContentDescription(String.valueOf(lastYear));
                        startFirst.setContentDescription(String.valueOf(lastYear));
                        startFirst.setText("Steuern sparen");
                    }
                }
            } else if (taxRecord.getYear() < year - 1) {
                Log.i(TAG, String.valueOf(taxRecord.getYear()));
                if (taxRecord.getYear() >= startYear) {
                    if (taxRecord.getState() == 0) {
                        View cardView = createYearView(container, taxRecord);
                        if (taxRecord.getYear() >= startYear) {
                            container.addView(cardView);
                        }
                    }
                    if (taxRecord.getState() == 1) {
                        View cardView = createYearView(container, taxRecord);
                        if (taxRecord.getYear() >= startYear) {
                            container.addView(cardView);
                        }
                    }
                }
                if (taxRecord.getState() > 1) {
                    finishedRecords.setVisibility(View.VISIBLE);

                    finished.addView(createYearView(finished, taxRecord));
                }
            }
        }
        Log.i(TAG, String.valueOf(container.getChildCount()));
        // When no unfinished card was added, the whole unfinished section is hidden.
        if (container.getChildCount() == 0) {
            container.setVisibility(View.GONE);
            openRecords.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the record for the given year from the database, logs the start, and opens the
     * step-by-step flow. Its result comes back through request code 81.
     */
    public void startTaxYear(int year) {
        TaxRecord record = db.loadTaxDeclaration(year, this);
        tracker.logYear("steuer_start", year);
        startStepByStep(record);
    }

    public void inviteFriends(View view) {
        Intent intent = new Intent(this, ShareScreenActivity.class);
        startActivity(intent);
    }

    private void loadInterstitialAd() {
        // getAndSet returns the previous value, so only the first caller continues, and later
        // calls from the consent callback return here.
        if (adRequested.getAndSet(true)) {
            return;
        }
        // Initialization runs with an empty completion listener, and the load below starts without
        // waiting for it.
        MobileAds.initialize(MainActivity.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    }
                });
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admod_interstitial_ad_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, loadAdError.toString());
                        // With no ad, the drawer's maps item opens maps directly.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");

                        // Both the dismiss path and the show-failure path clear the reference and
                        // open maps. The maps screen therefore appears after the ad whether or not
                        // the ad could be shown.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                Log.d(TAG, "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                interstitialAd = null;
                                startActivity(new Intent(MainActivity.this, MapsActivity.class));
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Drop the reference so the ad isn't shown again.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                interstitialAd = null;
                                startActivity(new Intent(MainActivity.this, MapsActivity.class));
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.");
                            }
                        });
                    }
                });
    }

    public void openAllItems() {
        Intent intent = new Intent(this, AlleBelegeListActivity.class);
        startActivity(intent);
    }

    /**
     * The record travels as a parcelable "record" extra, and request 81 returns the edited record
     * under the same key.
     */
    public void startStepByStep(TaxRecord newTaxRecord) {
        Intent intent = new Intent(this, ANVStepByStepActivity.class);
        intent.putExtra("record", newTaxRecord);
        startActivityForResult(intent, 81);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (drawer == null) {
            return true;
        }
        if (id == R.id.start_check_databox_fon) {
            tracker.logEvent("start_check_databox_fon", "MainScreen");
            startActivity(new Intent(this, CheckDataBoxActivity.class));
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.start_maps) {
            // While an ad is loaded, the ad is shown and the maps screen is opened later by its
            // callback. The start_maps event is logged only on the path without an ad.
            if (interstitialAd != null) {
                interstitialAd.show(this); // the maps screen opens when the ad is closed
                drawer.closeDrawer(GravityCompat.START);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                tracker.logEvent("start_maps", "MainScreen");
                startActivity(new Intent(this, MapsActivity.class));
                drawer.closeDrawer(GravityCompat.START);
            }
        } else if (id == R.id.start_impressum) {
            tracker.logEvent("start_impressum", "MainScreen");
            openImpressum();
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.start_privacy) {
            tracker.logEvent("start_privacy", "MainScreen");
            openPrivacyPolicy();
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.start_backup) {
            tracker.logEvent("start_backup", "MainScreen");
            startActivityForResult(new Intent(MainActivity.this, BackupActivity.class), 104);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.start_tutorial) {
            tracker.logEvent("start_tutorial", "MainScreen");
            openTutorial();
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.start_website) {
            tracker.logEvent("start_website", "MainScreen");
            openWebsite();
        } else if (id == R.id.start_settings) {
            tracker.logEvent("start_settings", "MainScreen");
            startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), 120);
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 120) {
            // Request 120 is the settings screen. Recreating rebuilds the activity, so
            // attachBaseContext and onCreate run again with the new settings.
            recreate();
        }

        if (requestCode == 6) {
            // Only result code 14 carries an edited receipt under "item_info". It is updated in
            // the database and then sent with the cached occupation, and a send failure is only
            // logged.
            if (resultCode == 14) {
                Bundle extras = Objects.requireNonNull(data).getExtras();
                Objects.requireNonNull(extras);
                ExpenseEntry item = extras.getParcelable("item_info");
                if (item != null) {
                    db.updateReceipt(item);
                    try {
                        tracker.sendDocument(item, employmentType);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (requestCode == 75 && resultCode == 75) {
            //Steuer starten
            if (data.hasExtra("extra")) {
                int year = data.getIntExtra("extra", -1);
                // Accepts only years 2016 through 2029. The -1 default for a missing extra is
                // rejected by the same check.
                if (year > 2015 && year < 2030) {
                    startTaxYear(year);
                }
            }
        }

        if (requestCode == 81 && resultCode == 81) {
            if (data.hasExtra("record")) {
                TaxRecord record = data.getParcelableExtra("record");
                // The returned record is saved both in full and as basics, and the overview is
                // redrawn to show its new state.
                db.saveTaxDeclaration(Objects.requireNonNull(record));
                db.saveTaxDeclarationBasics(record);
                refreshYearOverview();
            }
        }

        // A backup-screen result redraws the overview only when it carries both the "activity" and
        // the "action" extras.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("activity") && data.hasExtra("action")) {
                refreshYearOverview();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The first back press closes an open drawer. Otherwise the default handling runs and the
        // activity is finished.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    private final static String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: preferences and the database come before applyDefaultEmploymentType,
        // the tracker comes before handleStartupFlags (openNews logs through it), and
        // setContentView comes before refreshYearOverview looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_template);
        setSupportActionBar(findViewById(R.id.toolbar));
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        db = new TaxDatabase(this);
        employmentType = db.getOccupation();


        applyDefaultEmploymentType();
        tracker = new TaxReportTracker(this);

        handleStartupFlags();
        scheduleImageReminder();
        scheduleTaxYearReminders();
        refreshYearOverview();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, findViewById(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);


        navigationView.setNavigationItemSelectedListener(this);
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this::onBottomNavigationItemSelected);
        // Runs after the overview and navigation are set up, so a launch from a share or a
        // notification opens its screen on top of the finished main screen.
        handleIncomingIntent(getIntent());

        // Set up the user consent information.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // On success, the consent form is shown if it is required. On failure, the error is only
        // logged.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> requestConsentForm(),
                error -> logConsentError(error));
        // Check if you can initialize the Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // Consent from an earlier session may already allow ads, so loading can start before
            // the update finishes. The adRequested guard stops the callback from loading a second
            // time.
            loadInterstitialAd();
        }
    }

    // Opens the consent flow.
    private void requestConsentForm() {
        // The listener runs once the form is dismissed or was not needed.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> onConsentUpdateFinished(formError));
    }

    // Executes after the consent flow has finished.
    private void onConsentUpdateFinished(@Nullable FormError formError) {
        // Write a message to the console.
        if (formError != null) {
            Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        // Load ad if you have consent to use user data to show personalized ads.
        if (consentInformation.canRequestAds()) {
            loadInterstitialAd();
        }
    }

    // Writes a message to the console.
    private static void logConsentError(@NonNull FormError error) {
        Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context passes through LocaleHelper.wrap before the activity uses it, so the
        // strings this activity resolves come from the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to a running instance go through the same handling as the launching
        // intent.
        handleIncomingIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static final String TAG = MainActivity.class.getSimpleName();

    private void openNewItem() {
        // Opens the details screen without an "item_share" extra. Its result comes back through
        // request code 6, like shared images.
        startActivityForResult(new Intent(MainActivity.this, DetailsItemActivity.class), 6);
    }

    private void openImpressum() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_imprint)));
        startActivity(intent);
    }

    public void openFabMenu(View view) {
        tracker.logEvent("add_invoice", "MainScreen");
        openNewItem();
    }


    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_privacy)));
        startActivity(intent);
    }

    /**
     * Expects the view to be a RelativeLayout whose first child is a TextView with text of the
     * form "<word> <year>". The second space-separated token is parsed, so any other text throws
     * NumberFormatException.
     */
    public void steuerStart(View view) {
        RelativeLayout yearLayout = (RelativeLayout) view;
        TextView tvYear = (TextView) yearLayout.getChildAt(0);
        String text = tvYear.getText().toString();
        String yearText = text.split(" ")[1];
        int year = Integer.parseInt(yearText);
        startTaxYear(year);
    }

    public void steuerStartLastYear(View view) {
        TextView tvYear = (TextView) view;
        // Reads the year from the content description that refreshYearOverview stores. It is the
        // previous year, or the current year once the previous one is finished.
        int year = Integer.parseInt((String) tvYear.getContentDescription());
        startTaxYear(year);
    }

    public void steuerStartTV(View view) {
        // Parses the view's whole text as the year.
        TextView tvYear = (TextView) view;
        int year = Integer.parseInt(tvYear.getText().toString());

        startTaxYear(year);
    }

    private void openWelcheStk() {
        // Started with request code 75, and a returned "extra" year is started in
        // onActivityResult.
        Intent intent = new Intent(MainActivity.this, WelcheSTKActivity.class);
        startActivityForResult(intent, 75);
    }

    private void openTutorial() {
        // Opens a fixed web page through ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.company.example/post/appintro"));
        startActivity(intent);
    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://site.company.example/home"));
        startActivity(intent);
    }


    /**
     * Uses the same launch as openWelcheStk, so its result is handled the same way.
     */
    public void welcheSTK(View view) {
        Intent intent = new Intent(MainActivity.this, WelcheSTKActivity.class);
        startActivityForResult(intent, 75);
    }

    /**
     * Every branch returns true, so the tapped item becomes selected. The overview item only logs,
     * while each other item logs and then opens its screen.
     */
    private boolean onBottomNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.start_overview:
                tracker.logEvent("start_overview", "MainScreen");
                return true;
            case R.id.start_all_items:
                tracker.logEvent("start_all_items", "MainScreen");
                openAllItems();
                return true;
            case R.id.start_news:
                tracker.logEvent("start_news", "MainScreen");
                openNews();
                return true;
            case R.id.start_information:
                tracker.logEvent("start_information", "MainScreen");
                openInformation();
                return true;
        }
        return true;
    }
}
