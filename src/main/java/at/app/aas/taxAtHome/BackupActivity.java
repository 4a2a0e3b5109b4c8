/*
 * Backs up and restores the app's SQLite database file through Google Drive. onCreate starts
 * Google sign-in at once, and on success initDriveClient wraps a Drive service with drive.file
 * scope in a DriveBackupHelper. Until that happens driveClient is null, and the save and restore
 * paths do nothing. Saving asks for a name in a dialog and uploads the database file as that name
 * plus ".db". Restoring opens a picker, asks for confirmation in a dialog whose buttons call
 * onClick, and then writes the chosen file over the local database file.
 */
package at.app.aas.taxAtHome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import db.TaxDatabase;
import drive.DriveBackupHelper;
import app.tax2.TaxReportTracker;

import java.io.File;
import java.util.Collections;

/**
 * Implements the dialog click listener so that the import confirmation dialog can use the activity
 * itself for both of its buttons.
 */
public class BackupActivity extends androidx.appcompat.app.AppCompatActivity
        implements DialogInterface.OnClickListener {
    /**
     * Handles high-level drive functions.
     */
    private DriveBackupHelper driveClient;
    private TaxDatabase storage;
    private TaxReportTracker tracker;

    /**
     * The same MIME type labels the uploaded file and is set as the picker's type, so the picker
     * asks for files of this type when restoring.
     */
    final String mimeType = "application/x-sqlite3";

    /**
     * Holds the import confirmation dialog so that onClick can tell it apart from other dialogs
     * using this listener.
     */
    private  AlertDialog dialog = null;
    /**
     * The picker sets this URI, and it is read only when the user confirms the import.
     */
    private Uri pendingUri = null;


    /**
     * Request code for google sign-in.
     */
    protected static final int RC_SIGN_IN = 1;

    /**
     * Request code for opening a Drive file.
     */
    protected static final int REQUEST_CODE_RESTORE_FROM_DRIVE = 2;

    private static final String TAG = "BackupActivityNew123";

    /**
     * Uploads the file found at the database path reported by storage. Success shows a toast and
     * failure goes to onSaveError, and nothing happens while driveClient is null.
     */
    private void exportDatabase(String name) {

        if (driveClient != null) {
            Log.d(TAG, "Creating a file.");
            File file = getDatabasePath(storage.getDatabaseName());

            driveClient.uploadFile(name, mimeType, file)
                    .addOnSuccessListener(id -> Toast.makeText(BackupActivity.this,
                    "Datenbank gespeichert!", Toast.LENGTH_LONG).show())
                    .addOnFailureListener(this::onSaveError);
        }
    }

    /**
     * Reads the account from the sign-in result. A failure is only logged, which leaves
     * driveClient null and disables save and restore.
     */
    private void handleSignInResult(Intent result) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result);
        task
                .addOnSuccessListener(this::initDriveClient)
                .addOnFailureListener(BackupActivity::onSignInError);
    }
    private void onSaveNameEntered(EditText input, DialogInterface dialog, int which) {

        String fileName = input.getText().toString();
        // Only an exactly empty name is rejected, so a name of spaces is accepted. For example,
        // entering "steuer" uploads "steuer.db".
        if (!fileName.equals("")) {
            // get the name and set it.
            exportDatabase(fileName + ".db");
        } else {
            // An empty name shows an error dialog and nothing is uploaded.
            showMessageDialog(getResources().getString(R.string.bad_file_name),
                    getResources().getString(R.string.setup_backup),
                    true);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onSaveError(Exception e) {
        Toast.makeText(BackupActivity.this,
                "Konnte die Datenbank nicht speichern.", Toast.LENGTH_LONG).show();
    }

    /**
     * The credential uses the same drive.file scope requested at sign-in and must have the
     * signed-in account selected before any Drive call can authorize.
     */
    private void initDriveClient(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());
        GoogleAccountCredential googleAccountCredential = GoogleAccountCredential.usingOAuth2(this,
                Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        googleAccountCredential.setSelectedAccount(googleSignInAccount.getAccount());

        // Builds the Drive service on the Android-compatible HTTP transport, with Gson handling
        // JSON.
        Drive googleDriveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                googleAccountCredential)
                .setApplicationName("Drive API Migration")
                .build();
        // From this point, exportDatabase, importDatabase and openFilePicker take effect.
        driveClient = new DriveBackupHelper(googleDriveService);
    }

    private static void onSignInError(Exception e) {
        Log.e(TAG, "Unable to sign in.", e);
    }

    /**
     * Takes the pair delivered by restoreFile. The name is not used here, and the message is shown
     * as a toast only when it is non-null.
     */
    private void showImportResult(Pair<String, String> nameAndMessage) {
        String name = nameAndMessage.first;
        String message = nameAndMessage.second;
        // the database was replaced: the lists of the calling screen reload (request 104)
        setResult(RESULT_OK, new Intent().putExtra("activity", "BackupActivity").putExtra("action", "restore"));
        if (message != null) {
            Toast.makeText(BackupActivity.this,
                    message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles restore failures by logging them and showing a toast.
     */
    private void onImportError(Exception e) {
        Log.e(TAG, "Unable to open file from picker.", e);
        Toast.makeText(BackupActivity.this,
                "Konnte die Datenbank nicht wiederherstellen.", Toast.LENGTH_LONG).show();
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    /**
     * The restore target is the same path the export reads, so the chosen file replaces the local
     * database in place.
     */
    private void importDatabase(Uri data) {
        if (driveClient != null) {
            Log.d(TAG, "Opening " + data.getPath());
            String dbDir = getDatabasePath(storage.getDatabaseName()).toString();
            Log.i(TAG, "dbDir = " + dbDir);
            File file = new File(dbDir);
            driveClient.restoreFile(getContentResolver(), data, file)
                    .addOnSuccessListener(this::showImportResult)
                    .addOnFailureListener(this::onImportError);
        }
    }
    /**
     * Opens a file from the picker.
     */
    private void openFilePicker() {
        Log.d(TAG, "Opening file picker null.");
        // Without a signed-in Drive client the picker is not opened and the user gets no message.
        if (driveClient != null) {
            Log.d(TAG, "Opening file picker.");
            Intent intent = driveClient.createPickerIntent();
            intent.setType(mimeType);
            startActivityForResult(intent, REQUEST_CODE_RESTORE_FROM_DRIVE);
        }
    }

    /**
     * Start Google Sign-in.
     */
    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // Requests the email and the drive.file scope here, because the credential built later can
        // only use scopes granted at this step.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();
        // The client is built from these options and used only to obtain the sign-in intent.
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }
    /**
     * show dialog to get the user's file name.
     */
    public void showSaveDialog() {
        // setting up a dialog window
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //set title and Icon
        builder.setTitle(getResources().getString(R.string.backup));
        builder.setIcon(R.drawable.ic_help_black_24dp);

        //Here we inflate a view with the file name input
        View dialogView = getLayoutInflater().inflate(R.layout.alert_input_filename, null);

        builder.setView(dialogView);
        // The input field is read only when OK is pressed, through onSaveNameEntered.
        final EditText input = dialogView.findViewById(R.id.file_name);


        //add OK and Cancel buttons
        builder.setPositiveButton("OK",
                (dialog,which)-> {
                    onSaveNameEntered(input, dialog, which);
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                (dialog, which)-> {
                    cancelDialog(dialog, which);
                });

        //create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * show dialog with a title and a message.
     * @param title the dialog title
     * @param message the dialog message
     * @param isError whether the error icon is shown
     */
    public  void showMessageDialog(String title, String message, boolean isError)  {

        // setting up a dialog window
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //set title and Icon
        builder.setTitle(title);
        //Here we can use error or warning info icon
        if (isError) {
            builder.setIcon(R.drawable.ic_error_black_24dp);
        }
        //add the error message
        builder.setMessage(message);

        // The OK handler does nothing extra, so the button only closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.ok),
                (dialog,which)-> {
                    ignoreDialogClick(dialog, which);
                });


        //create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "Sign in request results");
        Log.i(TAG, String.valueOf(resultCode == RESULT_OK));
        // Results that are not RESULT_OK or carry no intent are ignored for both requests.
        switch (requestCode) {
            case RC_SIGN_IN:
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
            case REQUEST_CODE_RESTORE_FROM_DRIVE:
                if (resultCode == RESULT_OK && data != null) {

                    // ask before importing the database.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.import_db));
                    builder.setIcon(R.drawable.ic_error_black_24dp);
                    // The dialog cannot be cancelled, so the user has to press OK or cancel, and
                    // both presses go to onClick.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.import_db_info);
                    builder.setPositiveButton(getString(R.string.ok), this);
                    builder.setNegativeButton(getString(R.string.cancel), this);
                    dialog = builder.create();
                    dialog.show();
                    // Stored right after the dialog is shown. Button clicks are delivered later on
                    // the main thread, so the URI is already set when onClick reads it.
                    pendingUri = data.getData();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A positive click on the confirmation dialog starts the import with the pending URI. A
        // negative click on any other dialog using this listener cancels that dialog.
        if (this.dialog != null) {
            if (this.dialog.equals(dialog)) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (pendingUri != null) {
                        importDatabase(pendingUri);
                    }
                }
            } else {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.cancel();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup);
        //display the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar3);
        this.setSupportActionBar(toolbar);
        // Get toolbar action bar
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();

        if (null != actionBar) {
            // Set title
            actionBar.setTitle(getString(R.string.backup));
            // Set up the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tracker = new TaxReportTracker(this);
        storage = new TaxDatabase(this);
        // Sign-in is requested each time the activity is created, so the Drive client exists only
        // after the sign-in result arrives.
        requestSignIn();


    }


    /**
     * Click handler for the restore button: it logs a tracker event and then opens the Drive
     * picker.
     */
    public void restoreDatabase(View view) {
        tracker.logEvent("start_restore_DB", "BackupScreen");
        openFilePicker();
    }

    /**
     * Click handler for the save button: it logs a tracker event and then asks for the backup file
     * name.
     */
    public void saveDatabase(View view) {
        tracker.logEvent("start_save_DB", "BackupScreen");
        showSaveDialog();
    }

}
