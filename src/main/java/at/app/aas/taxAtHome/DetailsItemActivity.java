/*
 * Drives one screen for creating or editing a single ExpenseEntry. onCreate reads the intent
 * extras (item_info for editing; YEAR, CATEGORY, NAME and item_share for a new entry), fills the
 * form and wires the listeners. saveItem checks the name and amount, writes them into the entry
 * and finishes with a result intent. Receipts from the camera, image picker, PDF picker or a
 * shared URI are copied into public TaxAtHome folders, stored as one joined string in the entry's
 * path, and passed through ML Kit text recognition, which can fill the amount, the dates and a
 * category suggestion. The static selectedDate and the fields expense, receiptPaths and
 * pendingFileName are shared by these paths, so the order in which they are updated matters.
 */
package at.app.aas.taxAtHome;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.adapter.ReceiptListAdapter;
import app.adapter.SuggestionAdapter;

import app.db.LocaleHelper;

import app.dialog.DeletePictureDialog;
import app.dialog.TripPointDialog;
import app.dialog.VehiclePickerDialog;

import app.parser.ReceiptTextParser;

import app.tax.ExpenseEntry;
import app.tax.JobItem;
import app.tax.Trip;
import app.tax.Trip2;

import app.util.ConnectivityChecker;

import db.TaxDatabase;

/**
 * Activity for entering, editing, and managing details of an ExpenseEntry.
 * <p>
 * This class handles a variety of actions, such as entering details of an ExpenseEntry,
 * choosing a date with a date picker, adding receipt images, choosing different expense types,
 * displaying advertisements, and saving the entry. It also uses text recognition to
 * interpret receipt data and adapts the categories to the selected locale.
 */
@SuppressWarnings("ALL")
public class DetailsItemActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, ReceiptListAdapter.OnReceiptClickListener, ReceiptListAdapter.OnReceiptDeleteListener, VehiclePickerDialog.OnVehiclePickedListener, TripPointDialog.OnTripPointListener {

    /**
     * Log tag; recognizeText appends a suffix to it when logging recognized text.
     */
    private static final String logTag = DetailsItemActivity.class.getSimpleName();
    /**
     * Both storage permissions are requested together by requestStoragePermission, with request
     * code 1.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Joins several receipt paths into the single path string in saveReceiptPaths, and onCreate
     * splits on it again. For paths a and b the stored value is a, then this separator, then b. A
     * path that itself contains this sequence would come back as two pieces.
     */
    private final String pathSeparator = ",#!#,";
    /**
     * Absolute paths of the receipts attached to the current entry, in the order they were added.
     * deleteReceipt removes by position, and saveReceiptPaths rewrites the entry's path from this
     * list after every change.
     */
    ArrayList<String> receiptPaths;
    /**
     * Trip objects loaded from the database. onCreate matches the displayed vehicle against them
     * by type and falls back to the last element; onVehiclePicked reloads the list after saving.
     */
    List<Trip> vehicles;
    /**
     * Replaced by selectCategory whenever another category is chosen, then set on categorySpinner.
     */
    private ArrayAdapter categoryAdapter;
    private ReceiptListAdapter receiptAdapter;
    private ActionBar actionBar;
    private TextView categoryDescriptionText;
    private TextView dateText;
    private TextView invoiceDateText;
    private LinearLayout expenseFieldsRow;
    private TextView categoryNameText;
    private Dialog photoDialog;
    private Context appContext;
    private SharedPreferences preferences;
    private EditText amountInput;
    private RadioGroup categoryGroup;
    private RadioButton radioFirst;
    private RadioButton radioSecond;
    private RadioButton radioThird;
    private RadioButton radioFourth;
    private RadioButton radioFifth;
    private RadioButton radioSixth;
    private RadioGroup usageGroup;
    private TextView vehicleText;
    private TextView departureText;
    private TextView arrivalText;
    private SeekBar percentBar;
    private TextView percentText;
    private Spinner categorySpinner;
    private MultiAutoCompleteTextView itemNameInput;
    /**
     * Name of the last receipt file created under photoDirectory or documentDirectory. The camera
     * result carries no path, so onActivityResult rebuilds the file from this name; it is
     * therefore saved and restored with the instance state.
     */
    private String pendingFileName;
    /**
     * Set in onCreate to public folders ending with a separator, and created with mkdirs before
     * any file is written into them.
     */
    private String photoDirectory;
    private String documentDirectory;
    private Resources resources;
    /**
     * JobItem list parsed from activity_array. It feeds both the autocomplete adapter and
     * ReceiptTextParser.findSuggestion.
     */
    private List suggestions;
    /**
     * confirmDiscard only warns while this is 0 and closes the screen once it is 1; nothing resets
     * it.
     */
    private int discardWarnings = 0;
    /**
     * The entry being shown. It comes from the item_info extra or is built in onCreate, and must
     * be non-null before any other method runs, since most of them dereference it.
     */
    private ExpenseEntry expense;
    private int year;
    /**
     * Last label returned by getCategoryLabel. For radio_nine_hundred_three outside the DE locale,
     * the previous value is returned unchanged.
     */
    private String categoryLabel;
    /**
     * Description strings parallel to the spinner's labels. The spinner listener shows
     * categoryValues[pos], so each value array must be at least as long as the label array loaded
     * with it.
     */
    private String[] categoryValues;
    /**
     * True only for entries created on this screen. It selects result type 14, database insertion
     * on save, and deletion of the receipt file on discard.
     */
    private boolean isNewEntry;
    private TextView descriptionLabel;
    /**
     * Locale code from preferences, AT by default. DE shows radio_nine_hundred_three and hides
     * radioFifth and radioSixth; every other code does the opposite.
     */
    private String localeCode;
    private TaxDatabase database;
    /**
     * Locale used to parse and format amounts; German-language locales get special dot handling in
     * parseNumber.
     */
    private Locale numberLocale;
    /**
     * Vehicle used to prefill trip dialogs and to save journeys; onCreate ensures it is set before
     * the screen is used.
     */
    private Trip selectedVehicle;
    /**
     * When true, onPostResume shows the photo options dialog once and clears the flag.
     */
    private boolean pendingPhotoDialog = false;
    /**
     * Route being assembled. onTripPointSaved replaces it with a new Trip2 that keeps the values
     * of the end not being edited.
     */
    private Trip2 tripRoute = new Trip2();
    /**
     * Advertisement
     */
    private InterstitialAd interstitialAd;

    /**
     * Handles the selection of a privateshare based on the checked RadioButton in the usageGroup.
     * <p>
     * This method compares the ID of the selected RadioButton with predefined IDs and sets the corresponding
     * privateshare for the ExpenseEntry object using the values from the privateshares array in the resources.
     *
     * @param group    the RadioGroup containing the RadioButtons.
     * @param checkedId the ID of the selected RadioButton.
     */

    private void applyPrivateShare(RadioGroup group, int checkedId) {
        // Index i of private_share_array pairs with the i-th radio id below. The array must not
        // have more than five entries, and both lists must keep the same order. An id that matches
        // none leaves the share unchanged.
        int[] privateshares = resources.getIntArray(R.array.private_share_array);
        int[] vorgaben = {R.id.radio_seventy, R.id.radio_seventyfive, R.id.radio_fourty, R.id.radio_fifty, R.id.radio_sixty_six};

        for (int i = 0; i < privateshares.length; i++) {
            if (checkedId == vorgaben[i]) {
                expense.setShare(privateshares[i]);
            }
        }
    }

    /**
     * Handles the selection of an item in a SuggestionAdapter.
     * <p>
     * This method is triggered when an item in the SuggestionAdapter is clicked,
     * and is responsible for extracting the corresponding JobItem information
     * and applying the suggestion to the relevant fields in the user interface.
     *
     * @param parent   The parent AdapterView (SuggestionAdapter) that triggered the event.
     * @param view     The clicked view within the adapter.
     * @param position The position of the clicked item within the adapter.
     * @param id       The row ID of the clicked item.
     */
    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        // Only JobItem rows trigger a suggestion; any other adapter item is ignored.
        Object selectedItem = parent.getItemAtPosition(position);
        if (selectedItem instanceof JobItem) {
            applySuggestion((JobItem) selectedItem);
        }
    }

    /**
     * Handles the focus change of the itemNameInput field and displays a Toast message to inform the user
     * about the auto-assignment functionality to suggestions.
     *
     * @param v        The View (EditText) whose focus state has changed.
     * @param hasFocus A boolean indicating whether the View has gained focus or not.
     */

    private void showAutoAssignHint(View v, boolean hasFocus) {
        // Shown on every focus change, both gaining and losing focus, because hasFocus is never
        // checked.
        Toast.makeText(getApplicationContext(), "Verwende Vorschläge zur automatischen Zuordnung.", Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the selection of a category change in the UI.
     *
     * @param group     The RadioGroup containing the category options.
     * @param checkedId The ID of the newly selected RadioButton.
     */
    private void onCategoryChecked(RadioGroup group, int checkedId) {
        // Runs for user clicks and also for check() calls made inside selectCategory. autoChecked
        // is false here, so the group is not checked again and the calls do not repeat.
        selectCategory(checkedId, false, null);
    }

    /**
     * Creates a DatePickerDialog based on the provided identifier.
     *
     * @param id A string identifier specifying the purpose of the date picker, for example, "invoice_date".
     * @return A configured DatePickerDialog with an initial date and attached listeners.
     */
    private DatePickerDialog createDatePicker(String id) {
        // Defaults for new entries, or when expense is null: the screen's year with today's month
        // and day.
        Calendar c = Calendar.getInstance();
        int yearValue = year;
        int monthValue = c.get(Calendar.MONTH);
        int dayValue = c.get(Calendar.DAY_OF_MONTH);

        // Stored months are one-based while DatePickerDialog expects zero-based ones, hence the
        // minus one; a stored month of 3 opens at index 2.
        if (expense != null && !isNewEntry) {
            yearValue = expense.getYear(appContext);
            monthValue = expense.getMonth(appContext) - 1;
            dayValue = expense.getDay(appContext);

            // The invoice picker starts from the entry-date fields instead of the expense date.
            if (id.equals("invoice_date")) {
                yearValue = expense.getEntryYear(appContext);
                monthValue = expense.getEntryMonth(appContext) - 1;
                dayValue = expense.getEntryDay(appContext);
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, yearValue, monthValue, dayValue);
        // Both pickers share onDateSet, so the id travels in the picker's content description to
        // tell which text field to fill.
        datePickerDialog.getDatePicker().setContentDescription(id);
        // The dialog is its own click handler for the negative button, so maybe_later closes it
        // without changing either date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.maybe_later), datePickerDialog);
        return datePickerDialog;
    }

    /**
     * Renders the first page of a PDF file to a Bitmap.
     *
     * @param filename The path of the PDF file to be rendered.
     * @return A Bitmap of the first page of the PDF file.
     * @throws IOException if the file cannot be opened or rendered.
     */
    private Bitmap renderPdfPage(String filename) throws IOException {
        // Only page 0 is rendered, into an ARGB bitmap sized to the page's own width and height.
        ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(parcelFileDescriptor);
        PdfRenderer.Page page = renderer.openPage(0);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // Closed in reverse order of opening: the page must be closed before its renderer, and the
        // renderer before the descriptor it reads from.
        page.close();
        renderer.close();
        parcelFileDescriptor.close();
        return bitmap;
    }

    /**
     * Opens a file chooser to allow the user to select a PDF file from the device's storage.
     */
    private void pickPdfFile() {
        // The result returns to onActivityResult with request code 23, which passes the chosen URI
        // to handleAttachment.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 23);
    }

    /**
     * Recognizes text from a given input image and processes the result.
     *
     * @param image The InputImage object containing the image to be processed.
     */
    private void recognizeText(InputImage image) {
        // A new Latin-script recognizer is created on every call. Processing is asynchronous, so
        // this method returns before any text is known.
        TextRecognizer detector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        detector.process(image)
                .addOnSuccessListener(new OnSuccessListener<Text>() {
                    // Listeners added without an executor run on the main thread, so
                    // onTextRecognized can update views directly.
                    @Override
                    public void onSuccess(Text result) {
                        String resultText = result.getText();
                        onTextRecognized(resultText);
                        Log.i(logTag + "PDFtext", resultText);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failures are only logged; the form stays as the user left it.
                        Log.i(logTag, "Fail");
                    }
                });
    }

    /**
     * Overloads the recognizeText method to accept a Bitmap as input.
     * It converts the provided Bitmap to an InputImage object and calls the
     * recognizeText method with the converted input.
     *
     * @param bitmap The input Bitmap to be processed for text recognition.
     */
    private void recognizeText(Bitmap bitmap) {
        // Rotation 0 treats the bitmap as upright, which fits a freshly rendered PDF page.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        recognizeText(image);
    }

    /**
     * Overloads the recognizeText method to accept a Uri as input.
     * It converts the provided Uri to an InputImage object and calls the
     * recognizeText method with the converted input.
     *
     * @param uri The input Uri pointing to the image file to be processed for text recognition.
     */
    private void recognizeText(Uri uri) {
        // If the URI cannot be opened, the stack trace is printed and no recognition runs.
        try {
            InputImage image =
                    InputImage.fromFilePath(appContext, uri);
            recognizeText(image);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the activityCategories and returns a list of JobItems from the parsed suggestions.
     *
     * @param array An array of strings containing the activityCategories.
     * @return A list of JobItems based on the parsed suggestions.
     */
    private List parseSuggestions(String[] array) {
        // Each entry is expected as exactly two parts around one colon. For X:Y the JobItem gets Y
        // trimmed as first argument, X trimmed as second, and the array index as third. Entries
        // with no colon or several colons are skipped, and a null array yields an empty list.
        List<JobItem> concepts = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                String[] words = array[i].split(":");
                if (words.length == 2) {
                    concepts.add(new JobItem(words[1].trim(), words[0].trim(), i));
                }
            }
        }
        return concepts;
    }

    /**
     * Formats a date string with the given year, month, and day.
     *
     * @param year  the year.
     * @param month the month.
     * @param day   the day.
     */
    private static void formatDate(int year, int month, int day) {
        // month is zero-based, as Calendar and DatePicker deliver it, so one is added. Month index
        // 2 and day 7 become the parts 03 and 07, giving day.month.year with both padded to two
        // digits. The result goes into the static selectedDate instead of being returned, so
        // callers read it right after the call.
        String monthS = month + 1 + "";
        String dayS = day + "";
        if (month + 1 < 10) {
            monthS = "0" + monthS;
        }
        if (day < 10) {
            dayS = "0" + dayS;
        }
        selectedDate = dayS + "." + monthS + "." + year;
    }

    /**
     * The 'selectedDate' variable represents the currently selected date in the UI.
     * It is used for processing date-related actions.
     */
    private static String selectedDate;

    /**
     * Sets the default date in the UI based on the provided year.
     *
     * @param year the year for the default date.
     */
    private void setDefaultDate(int year) {
        // Uses the given year but today's month and day, and writes the same text into both date
        // fields.
        Date date = new Date();
        Date reference = new Date(date.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(reference);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        formatDate(year, month, day);
        dateText.setText(selectedDate);
        invoiceDateText.setText(selectedDate);
    }

    /**
     * Handles the process of saving the receipt paths to the database and updating the UI.
     *
     * @param path the path of the receipt file to be added.
     */
    private void saveReceiptPaths(String path) {
        // The sentinel is never added to the list. deleteReceipt passes it so this method only
        // rewrites the stored string from the current list.
        if (!path.equals("/KeinBeleg")) {
            receiptPaths.add(path);
        }

        // Create a string with the paths
        StringBuilder joinedPaths = new StringBuilder();
        // First path as is, then separator plus path for each further one.
        for (String s : receiptPaths) {
            if (joinedPaths.length() == 0) {
                joinedPaths = new StringBuilder(s);
            } else {
                joinedPaths.append(pathSeparator);
                joinedPaths.append(s);
            }
        }

        Log.i("SETPATHTAX", joinedPaths.toString());

        // Update the expense object with the receipt paths
        if (receiptPaths.size() == 0) {
            expense.setPath("/KeinBeleg");
        } else {
            expense.setPath(joinedPaths.toString());
        }

        // Update the receipt paths in the database
        database = new TaxDatabase(appContext);
        database.updateReceiptPath(expense);

        // Notify the adapter about the changes in the receipt paths
        receiptAdapter.refresh();
    }

    /**
     * Applies a suggestion to the UI and updates the expense object accordingly.
     *
     * @param item the suggestion item to apply.
     */
    private void applySuggestion(JobItem item) {
        // Requires a category path of the form label, space, dash, space, description. The first
        // part picks the radio button and the second the spinner item.
        String catExpense = item.getCategoryPath().split(" - ")[0].trim();
        String description = item.getCategoryPath().split(" - ")[1].trim();

        // Nein as label means there is nothing to apply, so only the no_proposal toast is shown.
        if (!catExpense.equals("Nein")) {
            selectCategory(getCategoryIdForLabel(catExpense), true, description);

            // For Arbeitsmittel the entry chooses its share from the item name. Checking the
            // matching radio then fires applyPrivateShare, which sets that same share again, and
            // percent is fixed at 40.
            if (description.equals("Arbeitsmittel")) {
                expense.selectShare(appContext, item.getName());
                usageGroup.check(getRadioIdForPercent(expense.getShare()));
                expense.setPercent(40);
            }
        } else {
            Toast.makeText(this, R.string.no_proposal, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests access to external storage permission if not already granted.
     *
     * @param activity The activity requesting the permission.
     */
    private static void requestStoragePermission(Activity activity) {

        // Check if we have permission to write to the external storage.
        int writePermissions = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns as soon as either permission is granted; the request for both is made only when
        // both are denied.
        int readPermissions = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermissions == PackageManager.PERMISSION_GRANTED || readPermissions == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // If we don't have permission, request it from the user.
        ActivityCompat.requestPermissions(activity, storagePermissions, 1);
    }

    /**
     * Asks for storage permission, then shows a dialog with camera, image and PDF buttons. The
     * permission request does not block, so the dialog can appear while the system prompt is still
     * open. The dialog is kept in photoDialog so each button handler can cancel it before starting
     * its own activity.
     */
    private void showPhotoOptionsDialog() {
        requestStoragePermission(this);

        // Create a new AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Get the custom view from the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogue_photo, null);
        builder.setView(dialogView);

        // Get the buttons from the custom view
        ImageButton cameraButton = dialogView.findViewById(R.id.photoDetailsItem);
        ImageButton imageButton = dialogView.findViewById(R.id.imageDetailsItem);
        ImageButton pdfButton = dialogView.findViewById(R.id.pdfDetailsItem);

        // Set the onClick listeners for the buttons
        cameraButton.setOnClickListener(this::onTakePhotoClicked);
        imageButton.setOnClickListener(this::onPickImageClicked);
        pdfButton.setOnClickListener(this::onPickPdfClicked);

        // Set the negative button to cancel the dialog
        builder.setNegativeButton(getString(R.string.abort), DetailsItemActivity::cancelDialog);

        // Create and show the dialog
        photoDialog = builder.create();
        photoDialog.show();
    }

    /**
     * Starts an activity to capture a photo for the receipt.
     */
    private void takePhoto() {
        photoDialog.dismiss();
        File folder = new File(photoDirectory);
        folder.mkdirs();
        // A millisecond timestamp keeps the name unique per capture. It is stored in
        // pendingFileName because onActivityResult rebuilds the file from it.
        pendingFileName = "beleg_" + System.currentTimeMillis() + ".jpg";
        File file = new File(folder, pendingFileName);

        // Create a content URI for the photo file
        Uri photoUri;
        // From Android Q on, the camera writes into a new MediaStore image row in
        // Pictures/TaxAtHome under the same display name, matching photoDirectory plus
        // pendingFileName. Earlier versions get a FileProvider URI to that file directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Using scoped storage
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, pendingFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "TaxAtHome");
            photoUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Log.i("Exc", Objects.requireNonNull(photoUri.getPath()));
        } else {
            // Using regular storage access
            photoUri = FileProvider.getUriForFile(this, "at.app.aas.taxAtHome" + getString(R.string.provider), file);
        }

        // Start the camera activity
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 21 routes the result to the camera branches of onActivityResult.
        startActivityForResult(intent, 21);
    }

    /**
     * Two-step discard: the first call only shows a warning and arms discardWarnings; any later
     * call ends the screen with RESULT_CANCELED. For a new entry, every file named in the path
     * string is deleted first unless the path is still the sentinel. Edited entries keep their
     * receipts.
     */
    private void confirmDiscard() {
        if (discardWarnings < 1) {
            Toast.makeText(getApplicationContext(), "Willst du deine Änderungen verwerfen?", Toast.LENGTH_SHORT).show();
            discardWarnings = 1;
        } else {
            Intent intent = new Intent();
            if (isNewEntry && !expense.getPath().equals("/KeinBeleg")) {
                for (String path : expense.getPath().split(pathSeparator)) {
                    File file = new File(path);
                    file.delete();
                }
            }

            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Switches the spinner to the label array for checkedId and loads the parallel description
     * array into categoryValues. With autoChecked the group is checked first, which fires
     * onCategoryChecked and a nested call with autoChecked false. The outer call then repeats the
     * work and selects category by its index in the new list; a label that is not found selects
     * index 0.
     */
    private void selectCategory(int checkedId, boolean autoChecked, String category) {
        if (autoChecked) {
            // Must come first: getCategoryLabel below reads the group's checked id.
            categoryGroup.check(checkedId);
        }

        // Default label list for indexOfLabel when no branch of the switch replaces it.
        String[] categories = resources.getStringArray(R.array.category_business_expense_array);
        // Icons are reset to their normal drawables before the checked button gets its ic_del_
        // variant in the switch. Outside DE the reset is skipped when radio_nine_hundred_three is
        // checked, since that button is hidden there.
        if (localeCode.equals("DE")) {
            radioFourth.setBackgroundResource(R.drawable.ic_ausgaben_black_24dp);
            radioFirst.setBackgroundResource(R.drawable.ic_drive_eta_black_24dp);
            radioSecond.setBackgroundResource(R.drawable.ic_device_hub_black_24dp);
            radioThird.setBackgroundResource(R.drawable.ic_book_black_24dp);
        } else {
            if (checkedId != R.id.radio_nine_hundred_three) {
                radioFirst.setBackgroundResource(R.drawable.ic_drive_eta_black_24dp);
                radioSecond.setBackgroundResource(R.drawable.ic_device_hub_black_24dp);
                radioThird.setBackgroundResource(R.drawable.ic_book_black_24dp);
                radioFifth.setBackgroundResource(R.drawable.ic_flight_black_24dp);
                radioSixth.setBackgroundResource(R.drawable.ic_hotel_black_24dp);
            }
        }

        switch (checkedId) {
            case R.id.radio_nine_hundred_one:
                radioSecond.setBackgroundResource(R.drawable.ic_del_device_black_24dp);
                categoryValues = resources.getStringArray(R.array.business_category_device_value_array);
                categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_device_array, android.R.layout.simple_spinner_item);
                categories = resources.getStringArray(R.array.category_device_array);
                break;
            // Outside DE this id changes nothing: the previous adapter and value array stay in
            // place.
            case R.id.radio_nine_hundred_three:
                if (localeCode.equals("DE")) {
                    radioFourth.setBackgroundResource(R.drawable.ic_del_ausgaben_black_24dp);
                    categoryValues = resources.getStringArray(R.array.business_category_expenses_value_array);
                    categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_expenses_array, android.R.layout.simple_spinner_item);
                    categories = resources.getStringArray(R.array.category_expenses_array);
                }
                break;
            case R.id.radio_nine_hundred_two:
                radioThird.setBackgroundResource(R.drawable.ic_del_book_black_24dp);
                categoryValues = resources.getStringArray(R.array.business_category_value_array);
                categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_array, android.R.layout.simple_spinner_item);
                categories = resources.getStringArray(R.array.category_array);
                break;
            // These two categories exist only outside DE. Under DE their ids leave the adapter and
            // values unchanged.
            case R.id.radio_nine_hundred_four:
                if (!localeCode.equals("DE")) {
                    radioFifth.setBackgroundResource(R.drawable.ic_del_flight_black_24dp);
                    categoryValues = resources.getStringArray(R.array.business_category_travel_value_array);
                    categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_travel_array, android.R.layout.simple_spinner_item);
                    categories = resources.getStringArray(R.array.category_travel_array);
                }
                break;
            case R.id.radio_nine_hundred_five:
                if (!localeCode.equals("DE")) {
                    radioSixth.setBackgroundResource(R.drawable.ic_del_bed_black_24dp);
                    categoryValues = resources.getStringArray(R.array.business_category_other_value_array);
                    categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_others_array, android.R.layout.simple_spinner_item);
                    categories = resources.getStringArray(R.array.category_others_array);
                }
                break;
            // Also covers radio_expenses and any other id.
            default:
                radioFirst.setBackgroundResource(R.drawable.ic_del_vehicle_black_24dp);
                categoryValues = resources.getStringArray(R.array.category_value_array);
                categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_business_expense_array, android.R.layout.simple_spinner_item);
                categories = resources.getStringArray(R.array.category_business_expense_array);
                break;
        }
        // A null label, when no button is checked, leaves the previous name on screen.
        String categoryName = getCategoryLabel();
        if (categoryName != null) {
            categoryNameText.setText(categoryName);
        }

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

        // setSelection comes after setAdapter so the index found in categories refers to the new
        // list.
        if (autoChecked && category != null) {
            categorySpinner.setSelection(indexOfLabel(category, categories));
        }
    }

    /**
     * Copies the contents of an InputStream to a File.
     *
     * @param input the InputStream to read from.
     * @param file  the File to write to.
     */
    private void copyStreamToFile(InputStream input, File file) {
        // Copies in 1024-byte chunks until read returns 0 or -1. Errors are printed, not thrown,
        // so the caller continues either way. Both streams are closed in finally, including the
        // caller's input.
        OutputStream output = null;

        try {
            output = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int bytesRead;

            // Read bytes from the input stream and write them to the output file
            while ((bytesRead = input.read(data)) > 0) {
                output.write(data, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the content of an input stream to an output stream.
     *
     * @param input  the input stream to read from
     * @param output the output stream to write to
     */
    private void copyStream(InputStream input, OutputStream output) {
        // Same loop as copyStreamToFile, but writing to a caller-supplied stream, here a
        // MediaStore output. Both streams are closed afterwards, so neither can be reused.
        try {
            byte[] buffer = new byte[1024];
            int length;

            // Copy data from input stream to output stream
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close output and input streams
            try {
                if (output != null) {
                    output.close();
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * It updates the UI with the date and amount of the invoice & applies a potential suggestion.
     *
     * @param text The recognized text from the image.
     */
    private void onTextRecognized(String text) {
        // When the parser finds amounts and the amount field is still empty, the largest one is
        // written; finding 3.2 and 12.5 gives 12.5. A value the user already typed is kept.
        ArrayList<Double> doubles;

        // Extract amounts from the recognized text
        doubles = ReceiptTextParser.extractAmounts(text);

        // Update the UI with the largest amount found, if applicable
        if (!doubles.isEmpty()) {
            if (amountInput.getText().toString().isEmpty()) {
                Double max = Collections.max(doubles);
                amountInput.setText(max.toString());
            }
        }

        // Extract the date from the recognized text
        String dateExtracted = ReceiptTextParser.extractDate(text);

        // Update the UI with the extracted date, if applicable
        if (!dateExtracted.isEmpty()) {
            // A found date replaces both date fields and the shared selectedDate, even if the user
            // chose dates before. An empty result changes nothing.
            dateText.setText(dateExtracted);
            invoiceDateText.setText(dateExtracted);
            selectedDate = dateExtracted;
        }

        // Find a suggestion based on the recognized text and suggest it via UI, if not already added
        JobItem concept = ReceiptTextParser.findSuggestion(text, suggestions);
        // A suggestion is offered only while at most one receipt is attached, so further receipts
        // for the same entry do not prompt again. Snackbar.LENGTH_INDEFINITE
        // keeps it until the apply action or another snackbar replaces it.
        if (concept != null) {
            if (receiptAdapter.getCount() < 2) {
                Snackbar.make(dateText, "Vorschlag: " + concept.getName(), Snackbar.LENGTH_INDEFINITE)
                        .setTextColor(getResources().getColor(R.color.lime_green))
                        .setAction(getString(R.string.apply), view -> onSuggestionAction(concept, view))
                        .show();
            }
        }
    }

    /**
     * Returns the position of the first entry equal to str, with both sides trimmed. It returns 0
     * when none matches, so an unknown label selects the first spinner item.
     */
    private int indexOfLabel(String str, String[] strArray) {
        for (int i = 0; i < strArray.length; i++) {
            if (strArray[i].trim().equals(str.trim()))
                return i;
        }
        return 0;
    }

    /**
     * Writes the form into expense and finishes with resultType as the result code, returning the
     * entry in the item_info extra. An empty name is replaced by the entry's label and nothing is
     * saved; the user must press save again. An amount that parses to zero or less also stops
     * here, with the amount field already marked by parseAmount or parseNumber.
     */
    private void saveItem(int resultType) {
        // Check if the item name is provided
        if (itemNameInput.getText().toString().length() == 0) {
            itemNameInput.setText(expense.getCapitalizedLabel());
            if (isNewEntry) {
                // If it's a new entry, show an error message for missing item name
                itemNameInput.setError(getString(R.string.enter_name));
            }
        } else if (parseAmount(amountInput.getText().toString()) > 0) {
            Intent returnIntent = new Intent();
            if (expense != null) {
                // Set the date and entry date of the expense entry
                expense.setDate(dateText.getText().toString());
                expense.setEntryDate(invoiceDateText.getText().toString());

                // Set the label of the expense entry based on the visibility of the vehicleText view
                if (vehicleText.getVisibility() == View.VISIBLE) {
                    // Route entries store four parts joined by a semicolon and a space: name,
                    // vehicle, departure and arrival. Semicolons are removed from each part so
                    // that onCreate's split on a semicolon yields exactly four pieces again.
                    expense.setLabel(itemNameInput.getText().toString().replace(";", "") + "; " + vehicleText.getText().toString().replace(";", "") + "; " + departureText.getText().toString().replace(";", "") + "; " + arrivalText.getText().toString().replace(";", ""));
                } else {
                    expense.setLabel(itemNameInput.getText().toString());
                }

                // Set the category of the expense entry
                expense.setCategory(getCategoryLabel() + " - " + categorySpinner.getSelectedItem());

                // Get the privateshare percentage from the SeekBar and set it to the expense entry
                expense.setPercent(percentBar.getProgress());

                // Check if the category includes "Arbeitsmittel" and save the private share percentage to SharedPreferences
                if (expense.getCategory().contains("Arbeitsmittel")) {
                    // The percent chosen for an Arbeitsmittel entry becomes default_private, which
                    // onCreate passes into every new ExpenseEntry.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("default_private", expense.getPercent());
                    editor.apply();
                }

                // Set the private share of the expense entry
                expense.setShare(expense.getShare());
                Log.i("AFA", expense.getShareText());
                // The entry is returned to the caller in both modes. Edits are not written to the
                // database in this method; only new entries are inserted below.
                returnIntent.putExtra("item_info", expense);
                if (isNewEntry) {
                    // If it's a new entry, insert the expense entry into the database and set the resultType to 14
                    database.insertReceipt(expense);
                    resultType = 14;
                }
            }
            // Format and display the message with deductible or non-deductible amount information
            NumberFormat numberFormat = NumberFormat.getInstance(numberLocale);
            if (expense.getDeductionFactor() > 0) {
                Toast.makeText(this, String.format(getString(R.string.deductable_message), numberFormat.format(expense.getRemainingAmount() * expense.getDeductionFactor() * Double.parseDouble(getString(R.string.value_added_tax)))), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, String.format(getString(R.string.non_deductable_message), numberFormat.format(-expense.getRemainingAmount() * expense.getDeductionFactor() * Double.parseDouble(getString(R.string.value_added_tax)))), Toast.LENGTH_LONG).show();
            }

            // The result code is resultType itself, 13 or 14 from the callers, not RESULT_OK.
            setResult(resultType, returnIntent);
            finish();
        }
    }

    /**
     * Starts an activity to pick an image for the receipt.
     */
    private void pickImage() {
        // Request code 22 sends the chosen image URI to handleAttachment.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 22);
    }

    /**
     * Maps the checked category button to its label string and caches it in categoryLabel. Returns
     * null when no button is checked.
     */
    private String getCategoryLabel() {
        switch (categoryGroup.getCheckedRadioButtonId()) {
            case R.id.radio_nine_hundred_one:
                return categoryLabel = getString(R.string.radio_nine_hundred_one);
            case R.id.radio_nine_hundred_two:
                return categoryLabel = getString(R.string.radio_nine_hundred_two);
            case R.id.radio_nine_hundred_three:
                if (localeCode.equals("DE")) {
                    categoryLabel = getString(R.string.radio_nine_hundred_three);
                }
                return categoryLabel;
            case R.id.radio_nine_hundred_four:
                return categoryLabel = getString(R.string.radio_nine_hundred_four);
            case R.id.radio_nine_hundred_five:
                return categoryLabel = getString(R.string.radio_nine_hundred_five);
            case R.id.radio_expenses:
                return categoryLabel = getString(R.string.radio_expenses);
            default:
                return null;
        }
    }

    /**
     * Inverse of applyPrivateShare: returns the radio id whose share equals percent. Percents
     * missing from private_share_array fall back to radio_fifty.
     */
    private int getRadioIdForPercent(int percent) {
        int[] privateshares = resources.getIntArray(R.array.private_share_array);
        int[] vorgaben = {R.id.radio_seventy, R.id.radio_seventyfive, R.id.radio_fourty, R.id.radio_fifty, R.id.radio_sixty_six};

        for (int i = 0; i < privateshares.length; i++) {
            if (privateshares[i] == percent)
                return vorgaben[i];
        }

        return R.id.radio_fifty;
    }

    /**
     * Reverse of getCategoryLabel. Any text matching none of the five strings, including the
     * radio_expenses label itself, maps to radio_expenses.
     */
    private int getCategoryIdForLabel(String category) {
        if (category.equals(getString(R.string.radio_nine_hundred_three))) {
            return R.id.radio_nine_hundred_three;
        } else if (category.equals(getString(R.string.radio_nine_hundred_two))) {
            return R.id.radio_nine_hundred_two;
        } else if (category.equals(getString(R.string.radio_nine_hundred_one))) {
            return R.id.radio_nine_hundred_one;
        } else if (category.equals(getString(R.string.radio_nine_hundred_four))) {
            return R.id.radio_nine_hundred_four;
        } else if (category.equals(getString(R.string.radio_nine_hundred_five))) {
            return R.id.radio_nine_hundred_five;
        } else {
            return R.id.radio_expenses;
        }
    }

    /**
     * Parses the amount field into expense and returns the stored amount. One star multiplies two
     * numbers: 3*4,5 in a German locale gives 13.5. More than one star marks the field, rewrites
     * it with the old amount to two decimals, and returns the old amount unchanged. Text without a
     * star goes through parseNumber.
     */
    private double parseAmount(String s) {
        NumberFormat numberFormat = NumberFormat.getInstance(numberLocale);

        if (s.contains("*")) {
            String[] values = s.split("\\*");
            if (values.length == 2) {
                double value1 = parseNumber(values[0]);
                double value2 = parseNumber(values[1]);
                expense.setAmount(value1 * value2);
            } else {
                amountInput.setError(getString(R.string.enter_amount));
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumFractionDigits(2);
                amountInput.setText(numberFormat.format(expense.getAmountValue()));
            }
        } else {
            double value = parseNumber(s);
            expense.setAmount(value);
        }
        return expense.getAmountValue();
    }

    /**
     * Parses s in numberLocale; parse reads the longest valid prefix, so text after a number is
     * dropped without an error. In German, text with dots and no comma has its dots read as
     * decimal points: 12.50 becomes 12,50 and then 12.5. Empty text marks the field, rewrites it
     * with the current amount, and returns 0.
     */
    private double parseNumber(String s) {
        NumberFormat numberFormat = NumberFormat.getInstance(numberLocale);
        double value = 0;
        if (s.length() > 0) {
            try {
                if (numberLocale.getLanguage().equals("de") && s.contains(".") && !s.contains(",")) {
                    value = numberFormat.parse(s.trim().replace(".", ",")).doubleValue();
                } else {
                    value = numberFormat.parse(s.trim()).doubleValue();
                }
            } catch (ParseException e) {
                // Used when no prefix parses at all. With a comma present, dots are removed as
                // grouping marks; otherwise dots become commas. The result, or 0 if this fails
                // too, is written back with two decimals and an error mark.
                try {
                    if (s.contains(",")) {
                        value = numberFormat.parse(s.trim().replace(".", "")).doubleValue();
                    } else {
                        value = numberFormat.parse(s.trim().replace(".", ",")).doubleValue();

                    }
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                amountInput.setError(getString(R.string.enter_number));
                numberFormat.setMaximumFractionDigits(2);
                numberFormat.setMinimumFractionDigits(2);
                amountInput.setText(numberFormat.format(value));
                e.printStackTrace();
            }
        } else {
            amountInput.setError(getString(R.string.enter_number));
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            amountInput.setText(numberFormat.format(expense.getAmountValue()));
        }
        return value;
    }

    /**
     * Copies a picked or shared receipt into the public folders, records its path and starts
     * recognition; a null URI does nothing. The resolver's MIME type chooses PDF or image
     * handling. A URI with no type fails at requireNonNull and ends in the NullPointerException
     * branch with its toast.
     */
    private void handleAttachment(Uri receiptDataUri) {
        if (receiptDataUri != null) {
            try {
                ContentResolver resolver = appContext.getContentResolver();
                String mimeType = resolver.getType(receiptDataUri);
                if (Objects.requireNonNull(mimeType).endsWith("pdf")) {
                    File folder = new File(documentDirectory);
                    folder.mkdirs();
                    pendingFileName = "beleg_" + System.currentTimeMillis() + ".pdf";
                    File file = new File(folder, pendingFileName);
                    InputStream input = getContentResolver().openInputStream(receiptDataUri);

                    // From Q on, the copy goes into a MediaStore row whose display name and folder
                    // match file, so the path recorded below is built the same way on every
                    // version. Before Q the bytes are written to file directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, pendingFileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "TaxAtHome");
                        Uri document = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                        copyStream(input, resolver.openOutputStream(Objects.requireNonNull(document)));
                    } else {
                        copyStreamToFile(input, file);
                    }
                    // The path is saved before rendering, so the receipt stays attached even if
                    // rendering or recognition fails. Recognition sees only the first page.
                    saveReceiptPaths(file.getAbsolutePath());
                    Bitmap bitmap = renderPdfPage(file.getAbsolutePath());
                    recognizeText(bitmap);
                } else {
                    File folder = new File(photoDirectory);
                    folder.mkdirs();
                    pendingFileName = "beleg_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(folder, pendingFileName);
                    InputStream input = resolver.openInputStream(receiptDataUri);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, pendingFileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "TaxAtHome");
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        copyStream(input, resolver.openOutputStream(Objects.requireNonNull(uri)));
                    } else {
                        copyStreamToFile(input, file);
                    }
                    saveReceiptPaths(file.getAbsolutePath());
                    // Images are recognized from the original URI, not from the copy.
                    recognizeText(receiptDataUri);
                }
            } catch (SecurityException e) {
                // Raised when the URI cannot be read with the app's current permissions; the user
                // is asked for storage permission.
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Grant storage permission", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "Share-Option für diese App nicht unterstützt.", Toast.LENGTH_SHORT).show();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Handled like the missing-type case, with the URI also logged.
                Log.i("problem", "whatsapp" + receiptDataUri);
                Toast.makeText(getBaseContext(), "Share-Option für diese App nicht unterstützt.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The options dialog is cancelled before the camera starts, so it is gone when the camera
     * returns.
     */
    private void onTakePhotoClicked(View v) {
        photoDialog.cancel();
        takePhoto();
    }

    private void onPickImageClicked(View v) {
        photoDialog.cancel();
        pickImage();
    }

    private void onPickPdfClicked(View v) {
        photoDialog.cancel();
        pickPdfFile();
    }

    /**
     * Static so it can serve as a method reference for the dialog's negative button.
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Applies the suggested category, then appends the suggestion's name to the label. Text of one
     * character or less is replaced instead of kept, so an empty field or a single letter becomes
     * just the name.
     */
    private void onSuggestionAction(JobItem concept, View view) {
        applySuggestion(concept);
        String text = itemNameInput.getText().length() > 1 ? itemNameInput.getText() + " " : "";
        itemNameInput.setText(text + concept.getName());
    }

    @Override
    public void onVehiclePickerCancelled(DialogFragment dialog) {
        // Cancels the picker's dialog; nothing on this screen changes.
        dialog.getDialog().cancel();
    }

    /**
     * With check true, removes the path at position from receiptPaths, deletes that file, and
     * rewrites the path through saveReceiptPaths with the sentinel, which adds nothing. position must
     * be a valid index into receiptPaths. With check false nothing happens.
     */
    public void deleteReceipt(boolean check, int position) {
        if (check) {
            String previousPath = receiptPaths.get(position);
            receiptPaths.remove(position);
            File fdelete = new File(previousPath);
            fdelete.delete();
            saveReceiptPaths("/KeinBeleg");
            Toast.makeText(getApplicationContext(), getString(R.string.del_receipt), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a dialog for departure point of a trip.
     *
     * @param view the view that was clicked.
     */
    public void abfahrt(View view) {
        Trip2 tempTrip = new Trip2();
        // The departure text has the form Von: place, time, Nkm, as written by onTripPointSaved.
        // After the prefix and km are removed, it splits into exactly three parts because commas
        // in place and time were already turned into spaces. Any other split leaves tempTrip
        // empty.
        if (departureText.getText().toString().contains("Von: ")) {
            String s = departureText.getText().toString().replace("Von: ", "").replace("km", "");
            String[] splittedString = s.split(",");
            if (splittedString.length == 3) {
                tempTrip.setOrtvon(splittedString[0].trim());
                tempTrip.setZeitvon(splittedString[1].trim());
                tempTrip.setKmvon(Long.parseLong(splittedString[2].trim()));
            }
        } else {
            // With no departure shown yet, the dialog starts from the trip stored for the selected
            // vehicle.
            tempTrip = database.getTrip(selectedVehicle.getId());
        }

        // onTripPointSaved checks the tag Abfahrtsort to update the departure side.
        TripPointDialog routeStart = new TripPointDialog("Abfahrt", tempTrip);
        routeStart.show(getSupportFragmentManager(), "Abfahrtsort");
    }

    /**
     * Opens a dialog for arrival point of a trip.
     *
     * @param view the view that was clicked.
     */
    public void ankunft(View view) {
        Trip2 tempTrip = new Trip2();
        // Both ends are prefilled: the departure from departureText, and the arrival from
        // arrivalText in the form Nach: place, time, Nkm. The route takes both ends from the texts,
        // so a reopened route keeps its start km when only the arrival changes.
        if (departureText.getText().toString().contains("Von: ")) {
            String s = departureText.getText().toString().replace("Von: ", "").replace("km", "");
            String[] splittedString = s.split(",");
            if (splittedString.length == 3) {
                tempTrip.setOrtvon(splittedString[0].trim());
                tempTrip.setZeitvon(splittedString[1].trim());
                tempTrip.setKmvon(Long.parseLong(splittedString[2].trim()));
            }
        }

        if (arrivalText.getText().toString().contains("Nach: ")) {
            String x = arrivalText.getText().toString().replace("Nach: ", "").replace("km", "");
            String[] splittedString = x.split(",");
            if (splittedString.length == 3) {
                tempTrip.setOrtnach(splittedString[0].trim());
                tempTrip.setZeitnach(splittedString[1].trim());
                tempTrip.setKmnach(Long.parseLong(splittedString[2].trim()));
            }
        }

        // The tag Ankunftsort routes the result to the arrival branch, which also saves the
        // journey and sets the amount.
        tripRoute = tempTrip;
        TripPointDialog routeEnd = new TripPointDialog("Ankunft", tempTrip);
        routeEnd.show(getSupportFragmentManager(), "Ankunftsort");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity resolves any resources, so strings and arrays
        // come from the locale LocaleHelper sets.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void detailImageClick(View view) {
        showPhotoOptionsDialog();
    }

    public void fahrtmittel(View view) {
        // The picker receives the current vehicle and the loaded list; the choice comes back
        // through onVehiclePicked.
        VehiclePickerDialog fragment = new VehiclePickerDialog(selectedVehicle, vehicles);
        fragment.show(getSupportFragmentManager(), "AutoDialogFragment");
    }

    @Override
    public void onReceiptClick(View view, int position) {
        // The viewer gets a FileProvider content URI with a read grant so another app can open the
        // file. The type depends only on the path's ending: pdf, or image for anything else.
        String path = receiptAdapter.getPath(position);
        if (path.endsWith("pdf")) {
            File file = new File(path);
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(appContext, "at.app.aas.taxAtHome" + getString(R.string.provider), file), "application/pdf")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } else {
            File file = new File(path);
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(appContext, "at.app.aas.taxAtHome" + getString(R.string.provider), file), "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    @Override
    public void onTripPointCancelled(DialogFragment dialog) {
        dialog.getDialog().cancel();
    }

    public void confirmPictureDelete(View view, int position) {
        DeletePictureDialog dialogFragment = new DeletePictureDialog();
        // The dialog keeps this activity and the position so it can report back for the right
        // receipt.
        dialogFragment.setTarget(this, position);
        dialogFragment.show(getSupportFragmentManager(), "delPic");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote to photoDirectory plus pendingFileName, so that path is recorded and
        // recognized.
        if (resultCode == Activity.RESULT_OK && requestCode == 21) {
            File file = new File(photoDirectory, pendingFileName);
            // Add the photo path and read its text.
            saveReceiptPaths(file.getAbsolutePath());
            Uri uri = Uri.fromFile(file);
            recognizeText(uri);
        }

        // A cancelled capture deletes the file path reserved for it.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 21) {
            File file = new File(photoDirectory, pendingFileName);
            file.delete();
        }

        // For the picker codes 22 and 23, data holds the chosen URI. Both go to handleAttachment,
        // which tells images and PDFs apart by MIME type.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            Uri selectedImage = data.getData();
            handleAttachment(selectedImage);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            Uri selectedPdf = data.getData();
            handleAttachment(selectedPdf);
        }

        // The success toast appears only for a result that was delivered.
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in appContext for database, text recognition and ExpenseEntry calls.
        appContext = getApplicationContext();

        setContentView(R.layout.activity_detail_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_details_item_title));
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The item_info extra marks edit mode; it is read again below to fill the form.
            if (intent.hasExtra("item_info")) {
                actionBar.setTitle(getString(R.string.activity_edit_item_title));
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        categoryDescriptionText = findViewById(R.id.pickCalc);
        dateText = findViewById(R.id.date);
        invoiceDateText = findViewById(R.id.invoiceDate);
        expenseFieldsRow = findViewById(R.id.details_extra_fields);
        descriptionLabel = findViewById(R.id.description_title);
        vehicleText = findViewById(R.id.auto);
        departureText = findViewById(R.id.abfahrt);
        arrivalText = findViewById(R.id.ankunft);

        resources = getResources();
        // Suggestions are parsed once and shared by the autocomplete adapter and the receipt text
        // parser.
        suggestions = parseSuggestions(resources.getStringArray(R.array.activity_array));
        SuggestionAdapter autoCompleteAdapter = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, 0, suggestions);

        itemNameInput = findViewById(R.id.label);
        itemNameInput.setAdapter(autoCompleteAdapter);
        // Tokens are separated by spaces, so each word of the label can be completed on its own;
        // terminateToken adds nothing after an inserted suggestion.
        itemNameInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;

                // Walks back from the cursor to just after the previous space, or to 0. In taxi fa
                // with the cursor at the end, the token starts at 5.
                while (i > 0 && text.charAt(i - 1) != ' ') {
                    i--;
                }
                return i;
            }

            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                int len = text.length();

                // Scans forward until the character before i is a space and returns i; reaching
                // the end of the text returns 0.
                while (i < len) {
                    if (text.charAt(i - 1) == ' ') {
                        return i;
                    } else {
                        i++;
                    }
                }
                return 0;
            }

            public CharSequence terminateToken(CharSequence text) {
                return text;
            }
        });

        usageGroup = findViewById(R.id.radioGroupUsage);
        // Choosing a usage radio sets the entry's share through applyPrivateShare.
        usageGroup.setOnCheckedChangeListener((group, checkedId) -> applyPrivateShare(group, checkedId));

        percentText = findViewById(R.id.percentage);
        percentBar = findViewById(R.id.seekBar);
        // Moves the bar 5 up from its start; the snapping itself happens in onProgressChanged.
        percentBar.incrementProgressBy(5);

        percentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int level, boolean fromUser) {
                int threshold = 5;
                // Progress snaps down to a multiple of 5, except that 32 and 33 become 33, and 66
                // and 67 become 66; 47 shows 45%. Every snapped value snaps to itself, so the
                // setProgress call below settles after one pass.
                int percentValue = (level / threshold) * threshold;
                if (level < 34 && level > 31) {
                    percentValue = 33;
                }
                if (level < 68 && level > 65) {
                    percentValue = 66;
                }
                String percentLabel = percentValue + "%";
                percentBar.setProgress(percentValue);
                percentText.setText(percentLabel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        itemNameInput.setOnItemClickListener((parent, view, position, id) -> onSuggestionClicked(parent, view, position, id));
        itemNameInput.setOnFocusChangeListener((v, hasFocus) -> showAutoAssignHint(v, hasFocus));

        amountInput = findViewById(R.id.amount);

        RelativeLayout shareLayout = findViewById(R.id.privateuse);

        // read the locale setting
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // AT unless the preference is set. The same code goes to LocaleHelper and decides the
        // category buttons' visibility below.
        localeCode = sharedPreferences.getString("locale", "AT");
        //  Overriding the default setting
        LocaleHelper.setLocale(getBaseContext(), localeCode);
        // A YEAR extra fixes the year of the default dates; without it the current year is used.
        if (getIntent().hasExtra("YEAR")) {
            Bundle extras = intent.getExtras();
            year = Objects.requireNonNull(extras).getInt("YEAR");
        } else {
            // set today's date
            Date date = new Date();
            Date reference = new Date(date.getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reference);
            year = calendar.get(Calendar.YEAR);
        }

        // Both date fields start with today's day and month in that year; edit mode overwrites
        // them below.
        setDefaultDate(year);

        requestStoragePermission(this);

        // File paths for storing receipts
        photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "TaxAtHome" + File.separator;
        documentDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+ File.separator + "TaxAtHome" + File.separator;

        // set up category spinner
        categoryValues = resources.getStringArray(R.array.business_category_device_value_array);
        categorySpinner = findViewById(R.id.category);
        categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_device_array, android.R.layout.simple_spinner_item);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

        categoryGroup = findViewById(R.id.radioGroupCategory);

        radioFirst = findViewById(R.id.radio_expenses);
        radioSecond = findViewById(R.id.radio_nine_hundred_one);
        radioThird = findViewById(R.id.radio_nine_hundred_two);
        radioFourth = findViewById(R.id.radio_nine_hundred_three);
        radioFifth = findViewById(R.id.radio_nine_hundred_four);
        radioSixth = findViewById(R.id.radio_nine_hundred_five);

        // Mirrors selectCategory's locale split: DE keeps radio_nine_hundred_three and hides
        // radioFifth and radioSixth, and other locales hide radio_nine_hundred_three.
        if (localeCode.equals("DE")) {
            radioFourth.setBackgroundResource(R.drawable.ic_ausgaben_black_24dp);

            radioFifth.setVisibility(View.GONE);
            radioSixth.setVisibility(View.GONE);
        } else {
            radioFourth.setVisibility(View.GONE);
        }

        categoryNameText = findViewById(R.id.business_category_name);

        categoryGroup.setOnCheckedChangeListener((group, checkedId) -> onCategoryChecked(group, checkedId));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Shows the description at the same index as the selected label, which is why
                // categoryValues must change together with the adapter.
                categoryDescriptionText.setText(categoryValues[pos]);

                // The private share block appears only for these three labels. Any other item
                // hides it and resets the bar to 0, so saveItem stores a percent of 0 for it.
                if (String.valueOf(categorySpinner.getSelectedItem()).contains("Arbeitsmittel") || String.valueOf(categorySpinner.getSelectedItem()).equals("Arbeitszimmer") || String.valueOf(categorySpinner.getSelectedItem()).contains("Ausgaben Anlagevermögen")) {
                    shareLayout.setVisibility(View.VISIBLE);

                    if (expense != null) {
                        String percentLabel = expense.getPercentText() + "%";

                        percentText.setText(percentLabel);
                        percentBar.setProgress(expense.getPercent());

                        // Arbeitszimmer always starts at 0 percent, overriding the entry's stored
                        // percent.
                        if (String.valueOf(categorySpinner.getSelectedItem()).equals("Arbeitszimmer")) {
                            percentBar.setProgress(0);
                        }
                        if (String.valueOf(categorySpinner.getSelectedItem()).contains("Ausgaben Anlagevermögen")) {
                            // Ausgaben Anlagevermögen checks the radio for a share of 1, or
                            // radio_fifty if 1 is not in private_share_array.
                            usageGroup.check(getRadioIdForPercent(1));
                        }
                    }
                } else {
                    shareLayout.setVisibility(View.GONE);
                    percentBar.setProgress(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // text watcher for the label
        itemNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // locale for number formatting
        numberLocale = Locale.getDefault();

        // The adapter is built over receiptPaths and refreshed after every change to that list.
        receiptPaths = new ArrayList<>();
        receiptAdapter = new ReceiptListAdapter(this, receiptPaths);

        database = new TaxDatabase(appContext);
        // vehicles must hold at least one Trip, because the fallback below reads its last element.
        vehicles = database.getTrips();

        if (getIntent().hasExtra("item_info")) {
            Bundle extras = intent.getExtras();
            // A parcelable entry in item_info means edit mode; without it expense stays null and a
            // new one is built below.
            expense = Objects.requireNonNull(extras).getParcelable("item_info");
        }

        if (expense != null) { // Edit mode
            // Edit mode copies the stored dates into the fields and into the shared selectedDate.
            selectedDate = expense.getDate();
            dateText.setText(selectedDate);
            invoiceDateText.setText(expense.getEntryDate());

            // A label containing both Von: and Nach: is a route: the route fields are shown and
            // the four parts written by saveItem are split back. Any other number of parts puts
            // the whole label into the name field.
            if (expense.getCapitalizedLabel().contains("Von: ") && expense.getCapitalizedLabel().contains("Nach: ")) {
                vehicleText.setVisibility(View.VISIBLE);
                departureText.setVisibility(View.VISIBLE);
                arrivalText.setVisibility(View.VISIBLE);
                expenseFieldsRow.setVisibility(View.GONE);
                descriptionLabel.setText(R.string.route_label);

                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.activity_edit_route_title));
                }
                String[] parts = expense.getCapitalizedLabel().split(";");
                if (parts.length == 4) {
                    itemNameInput.setText(parts[0].trim());
                    vehicleText.setText(parts[1].trim());
                    departureText.setText(parts[2].trim());
                    arrivalText.setText(parts[3].trim());
                } else {
                    itemNameInput.setText(expense.getCapitalizedLabel());
                }
            } else {
                itemNameInput.setText(expense.getCapitalizedLabel());
            }

            // Shown with exactly two decimals in numberLocale, so 12.5 appears as 12,50 in German.
            NumberFormat numberFormat = NumberFormat.getInstance(numberLocale);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            amountInput.setText(numberFormat.format(expense.getAmountValue()));

            // The stored category, in the form label - item, picks the radio button and spinner
            // item again.
            final String catExpense = expense.getCategory().split(" - ")[0].trim();
            final String description = expense.getCategory().split(" - ")[1].trim();

            selectCategory(getCategoryIdForLabel(catExpense), true, description);

            // A share of 0 leaves the usage radios untouched.
            if (expense.getShare() != 0) {
                usageGroup.check(getRadioIdForPercent(expense.getShare()));
            }

            // The path string is split on pathSeparator back into receiptPaths, skipping empty
            // pieces and the sentinel.
            if (!expense.getPath().equals("/KeinBeleg")) {
                for (String path : expense.getPath().split(pathSeparator)) {
                    if (!path.isEmpty() && !path.equals("/KeinBeleg")) {
                        receiptPaths.add(path);
                        Log.i("PATHTAX", path);
                    }
                }
            }
        } else { // Add mode
            // Retrieve the next available receipt id from the database.
            expense = new ExpenseEntry(database.nextReceiptId(), "/KeinBeleg", "", selectedDate, getCategoryLabel() + " - " + categorySpinner.getSelectedItem(), 0.0, preferences.getInt("default_private", 0), 0, true, selectedDate);

            // The new entry starts with the next receipt id, the sentinel path, selectedDate for
            // both dates and default_private as percent. A CATEGORY extra in label - item form
            // then overrides the category and selects the matching radio and spinner entry.
            if (getIntent().hasExtra("CATEGORY")) {
                expense.setCategory(getIntent().getStringExtra("CATEGORY"));
                final String catExpense = expense.getCategory().split(" - ")[0].trim();
                final String description = expense.getCategory().split(" - ")[1].trim();

                selectCategory(getCategoryIdForLabel(catExpense), true, description);
            }

            if (getIntent().hasExtra("NAME")) {
                final String name = getIntent().getStringExtra("NAME");

                // NAME sets the label. For Arbeitsmittel the share is chosen from it with percent
                // fixed at 40, as in applySuggestion. A name containing Fahrt switches to the
                // route layout.
                expense.setLabel(name);

                if (expense.getCategory().contains("Arbeitsmittel")) {
                    Log.i(logTag, expense.getCapitalizedLabel());
                    expense.selectShare(appContext, expense.getCapitalizedLabel());
                    Log.i(logTag, expense.getShareText());
                    expense.setPercent(40);
                    usageGroup.check(getRadioIdForPercent(expense.getShare()));
                }

                itemNameInput.setText(expense.getCapitalizedLabel());
                if (expense.getCapitalizedLabel().contains("Fahrt")) {
                    vehicleText.setVisibility(View.VISIBLE);
                    departureText.setVisibility(View.VISIBLE);
                    arrivalText.setVisibility(View.VISIBLE);
                    expenseFieldsRow.setVisibility(View.GONE);
                    descriptionLabel.setText(R.string.route_label);

                    if (actionBar != null) {
                        actionBar.setTitle(getString(R.string.activity_edit_route_title));
                    }
                } else {
                    vehicleText.setVisibility(View.GONE);
                    departureText.setVisibility(View.GONE);
                    arrivalText.setVisibility(View.GONE);
                    expenseFieldsRow.setVisibility(View.VISIBLE);
                    descriptionLabel.setText(R.string.description_expense);
                }
            }

            // From here on the entry counts as new: save inserts it, and discard deletes its
            // receipt file.
            isNewEntry = true;

            if (getIntent().hasExtra("item_share")) {
                Bundle extras = intent.getExtras();
                Uri receiptDataUri = Objects.requireNonNull(extras).getParcelable("item_share");
                // A URI shared from another app is copied and recognized right away.
                handleAttachment(receiptDataUri);
            }
        }
        // The vehicle text has the form Fahrtmittel: name, type, as written by onVehiclePicked.
        // The loaded vehicle with the same type is selected; with several matches the last one
        // wins.
        if (vehicleText.getText().toString().contains("Fahrtmittel: ")) {
            String x = vehicleText.getText().toString().replace("Fahrtmittel: ", "");
            String[] splittedString = x.split(",");
            if (splittedString.length == 2) {
                Trip t = new Trip(splittedString[0].trim(), splittedString[1].trim(), 0, 0L);
                for (int i = 0; i < vehicles.size(); i++) {
                    if (vehicles.get(i).getType().equals(t.getType())) {
                        selectedVehicle = vehicles.get(i);
                    }
                }
            }
        }

        // Without a match, the last loaded vehicle is used and given the next free trip id.
        if (selectedVehicle == null) {
            selectedVehicle = vehicles.get(vehicles.size() - 1);
            selectedVehicle.setId(database.nextTripId());
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Receipts are listed horizontally, and this activity handles both clicks and delete
        // requests.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        receiptAdapter.setOnReceiptClickListener(this);
        receiptAdapter.setOnReceiptDeleteListener(this);
        recyclerView.setAdapter(receiptAdapter);

        receiptAdapter.refresh();

        // Ads load only when connected. Without a loaded interstitial, the save menu calls
        // saveItem directly.
        if (ConnectivityChecker.getInstance(this).isConnected()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdView banner = findViewById(R.id.adViewBanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);

            String adUnitId = getString(R.string.ad_interticial);

            // The interstitial reuses the banner's request. Once loaded, it is kept in
            // interstitialAd for the save menu.
            InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAd = ad;
                    Log.i(logTag, "onAdLoaded");
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d(logTag, "Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            Log.d(logTag, "Ad dismissed fullscreen content.");
                            // Clearing the reference keeps the ad from showing twice. Saving
                            // happens here, after the ad closes, with 14 for new and 13 for edited
                            // entries.
                            interstitialAd = null;
                            if (isNewEntry) {
                                saveItem(14);
                            } else {
                                saveItem(13);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.e(logTag, "Ad failed to show fullscreen content.");
                            // A show failure only clears the reference.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(logTag, "Ad recorded an impression.");

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(logTag, "Ad showed fullscreen content.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(logTag, loadAdError.toString());
                    // With no ad loaded, the save menu takes its direct path.
                    interstitialAd = null;
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_item, menu);
        return true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // formatDate fills selectedDate, and the content description set in createDatePicker
        // decides which field receives it.
        formatDate(year, month, day);

        if (view.getContentDescription().equals("invoice_date")) {
            invoiceDateText.setText(selectedDate);
        } else {
            dateText.setText(selectedDate);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home uses the same two-step discard as back.
                confirmDiscard();
                return true;
            case R.id.save:
                Log.i("thisisnot init", String.valueOf(expense));
                // With a loaded ad, saving waits for the ad's dismiss callback; otherwise it
                // happens right away.
                if (interstitialAd != null) {
                    interstitialAd.show(DetailsItemActivity.this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    if (isNewEntry) {
                        saveItem(14);
                    } else {
                        saveItem(13);
                    }
                }
                return true;
            case R.id.toggle_trip:
                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.activity_route_title));
                }
                vehicleText.setVisibility(View.VISIBLE);
                departureText.setVisibility(View.VISIBLE);
                arrivalText.setVisibility(View.VISIBLE);
                expenseFieldsRow.setVisibility(View.GONE);
                descriptionLabel.setText(R.string.route_label);
                // Switches to the route layout and selects Reisekosten under the Werbungskosten
                // label. DE then selects again with Fahrten, so the second call decides the
                // spinner item there.
                selectCategory(getCategoryIdForLabel("Werbungskosten"), true, "Reisekosten");

                if (localeCode.equals("DE")) {
                    selectCategory(getCategoryIdForLabel("Werbungskosten"), true, "Fahrten");
                }
                return true;
            case R.id.toggle_expense:
                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.activity_details_item_title));
                }
                vehicleText.setVisibility(View.GONE);
                departureText.setVisibility(View.GONE);
                arrivalText.setVisibility(View.GONE);
                expenseFieldsRow.setVisibility(View.VISIBLE);
                descriptionLabel.setText(R.string.description_expense);
                // Returns to the expense layout with Arbeitsmittel selected. Route texts stay
                // filled but hidden, and saveItem ignores them while vehicleText is hidden.
                selectCategory(getCategoryIdForLabel("Werbungskosten"), true, "Arbeitsmittel");
                return true;
        }
        // Any other menu id is still reported as handled.
        return true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Show the dialog.
        if (pendingPhotoDialog) {
            // Cleared before showing, so a later resume does not open the dialog again.
            pendingPhotoDialog = false;
            showPhotoOptionsDialog();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the pending camera file name, so a capture that returns after recreation finds
        // its file, along with the shared date and the joined receipt paths. expense must already
        // be set by onCreate, which runs before this.
        pendingFileName = savedInstanceState.getString("nameFile");
        selectedDate = savedInstanceState.getString("date");

        if (dateText != null) {
            dateText.setText(selectedDate);
        }
        expense.setPath(savedInstanceState.getString("nameItemFile"));
        // The receipt list is rebuilt from the restored path, as onCreate does in edit mode.
        receiptPaths.clear();
        for (String path : expense.getPath().split(pathSeparator)) {
            if (!path.isEmpty() && !path.equals("/KeinBeleg")) {
                receiptPaths.add(path);
            }
        }
        receiptAdapter.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString("nameFile", pendingFileName);
        // Keys must match onRestoreInstanceState: nameFile, nameItemFile and date.
        outState.putString("nameItemFile", expense.getPath());
        outState.putString("date", selectedDate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReceiptDelete(View view, int pos) {
        confirmPictureDelete(view, pos);
    }

    @Override
    public void onVehiclePicked(DialogFragment dialog, Trip selectedCar) {
        selectedVehicle = selectedCar;
        // Written as Fahrtmittel: name, type, the form onCreate parses to find the vehicle again.
        // The pick is saved and the list reloaded.
        vehicleText.setText("Fahrtmittel: " + selectedVehicle.getName() + ", " + selectedVehicle.getType());
        database.saveTrip(selectedVehicle);
        vehicles = database.getTrips();
    }

    /**
     * Opens a date picker dialog for input date
     *
     * @param view the view that was clicked
     */
    public void showDateInvoicePickerDialog(View view) {
        DatePickerDialog datePickerDialog = createDatePicker("invoice_date");
        datePickerDialog.show();
    }

    /**
     * Opens a date picker dialog for entry date
     *
     * @param view the view that was clicked
     */
    public void showDatePickerDialog(View view) {
        DatePickerDialog datePickerDialog = createDatePicker("date");
        datePickerDialog.show();
    }


   @Override
    public void onTripPointSaved(DialogFragment dialog) {
        EditText address = dialog.getDialog().findViewById(R.id.address);
        EditText time = dialog.getDialog().findViewById(R.id.startTime);
        EditText km = dialog.getDialog().findViewById(R.id.km);
        // Commas in km, address and time become spaces, so the Von: and Nach: texts split into
        // exactly three parts in abfahrt and ankunft. Empty km counts as 0.
        String s = km.getText().toString().replace(",", " ").trim();
        long parsedKm = 0;

        if (!s.isEmpty()) {
            parsedKm = Long.parseLong(s);
        }

        // The departure branch updates only the start side of tripRoute and its text. The arrival
        // branch also saves the journey for the selected vehicle.
        if (dialog.getTag().equals("Abfahrtsort")) {
            tripRoute = new Trip2(address.getText().toString().replace(",", " ").trim(), tripRoute.getOrtnach(), time.getText().toString().replace(",", " ").trim(), tripRoute.getZeitnach(), parsedKm, tripRoute.getKmnach());
            departureText.setText("Von: " + tripRoute.getOrtvon() + ", " + tripRoute.getZeitvon() + ", " + tripRoute.getKmvon() + "km");
        } else if (dialog.getTag().equals("Ankunftsort")) {
            tripRoute = new Trip2(tripRoute.getOrtvon(), address.getText().toString().replace(",", " ").trim(), tripRoute.getZeitvon(), time.getText().toString().replace(",", " ").trim(), tripRoute.getKmvon(), parsedKm);
            arrivalText.setText("Nach: " + tripRoute.getOrtnach() + ", " + tripRoute.getZeitnach() + ", " + tripRoute.getKmnach() + "km");
            database.saveJourney(tripRoute, selectedVehicle.getId());
            // Amount = the amount integer resource / 100 × driven km. A resource of 30 with 100
            // and 150 km gives 0.3 × 50 = 15.0. A zero or negative distance sets 0.0.
            double tripAmount = getResources().getInteger(R.integer.amount) / 100.0 * (tripRoute.getKmnach() - tripRoute.getKmvon());

            if (tripAmount > 0) {
                amountInput.setText(String.valueOf(tripAmount));
            } else {
                amountInput.setText("0.0");
            }
        }
    }
}
