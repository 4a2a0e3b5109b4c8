/*
 * Drives the backup screen through sign-in, upload and restore under Robolectric. start builds the
 * activity, takes its sign-in request from the for-result queue and answers it, either through the
 * Play services sign-in hub or with a cancel. Save and restore then run off the main thread, so
 * await polls a condition while idling the main looper. An upload is checked as a byte-identical
 * copy of the database file under drive/<local account>/ in the app's files directory. A restore
 * is checked by reading back the occupation marker written before a snapshot was taken.
 */
package at.app.aas.taxAtHome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import db.TaxDatabase;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The occupation value is the marker that shows which database file is live.
     */
    private final TaxDatabase database = new TaxDatabase(app);

    /** Starts the backup screen as MainActivity's drawer does and answers its sign-in request. */
    private BackupActivity start(boolean signIn) {
        // setup() carries the activity to resumed; it has already asked for sign-in by then, which
        // the next line picks up.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class)).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (signIn) {
            // The hub activity is built with the request intent so it produces its own result code
            // and intent, which are handed back unchanged.
            SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
            shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        } else {
            // A cancelled sign-in with no data leaves the screen signed out.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        }
        // Runs the main-looper tasks posted while the result was handled.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 20 ms, about four seconds in all, idling the main looper each
        // round so callbacks from background work can run. It fails if the condition is still
        // false afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private Uri backupOfNow() throws Exception {
        File backup = new File(app.getCacheDir(), "picked.db");
        // Snapshots the live database file. Files.copy throws if picked.db already exists, so it
        // is called once per test.
        Files.copy(app.getDatabasePath("TaAtHomActivityData").toPath(), backup.toPath());
        return Uri.fromFile(backup);
    }

    @Test
    public void backupUploadsTheDatabaseFile() throws Exception {
        // Writing a value makes sure the database file exists and has content before it is
        // uploaded.
        database.setOccupation("Lehrerin");
        BackupActivity activity = start(true);
        activity.findViewById(R.id.save_database).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.file_name)).setText("sicherung");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File uploaded = new File(app.getFilesDir(), "drive/" + SignInHubActivity.LOCAL_ACCOUNT + "/sicherung.db");
        File db = app.getDatabasePath("TaAtHomActivityData");
        // Waits for the lengths to match before comparing every byte, so a half-written file is
        // not compared.
        await(() -> uploaded.length() == db.length());
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(uploaded.toPath()));
    }

    @Test
    public void restoreReplacesTheDatabaseAndAsksTheCallerToReload() throws Exception {
        database.setOccupation("Lehrerin");
        Uri backup = backupOfNow();
        // The snapshot holds Lehrerin and the live file Koch, so reading Lehrerin afterwards
        // proves the file was replaced.
        database.setOccupation("Koch");

        BackupActivity activity = start(true);
        activity.findViewById(R.id.restore_database).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The picker must be ACTION_OPEN_DOCUMENT, limited to SQLite files.
        assertEquals("application/x-sqlite3", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(backup));
        // Confirms the overwrite dialog that follows the pick.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // Read through the same TaxDatabase object created before the restore.
        assertEquals("Lehrerin", database.getOccupation());
        Intent result = shadowOf(activity).getResultIntent();
        // The caller reacts to these extras; AppStartTest feeds the same ones to MainActivity.
        assertTrue(result.hasExtra("activity") && result.hasExtra("action"));
    }

    @Test
    public void restoreSignedOutOrCancelledPickChangesNothing() throws Exception {
        database.setOccupation("Koch");
        BackupActivity signedOut = start(false);
        signedOut.findViewById(R.id.restore_database).performClick();
        // When signed out, restore does not even open the picker.
        assertNull(shadowOf(signedOut).getNextStartedActivityForResult());

        BackupActivity activity = start(true);
        activity.findViewById(R.id.restore_database).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // A cancelled pick leaves the result at RESULT_CANCELED and the data unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Koch", database.getOccupation());

        // a picked file that cannot be read: the user is told, nothing changes
        activity.findViewById(R.id.restore_database).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // missing.db is never created, so reading it fails after the confirmation below.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.db"))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Konnte die Datenbank nicht wiederherstellen.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Koch", database.getOccupation());
    }
}
