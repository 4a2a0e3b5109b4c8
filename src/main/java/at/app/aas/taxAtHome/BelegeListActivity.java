/*
 * Shows the receipts of one tax year as a checkable list and lets the user add, edit, copy without
 * receipt and delete them. onCreate needs a TaxRecord in the "record" extra and finishes at once
 * without one. The record's year filters the receipts loaded from TaxDatabase into the adapter.
 * Edits return through onActivityResult, which keeps the adapter (month order, sums), the database
 * and the tracker in step. Leaving by up, back or the done tab writes the adapter's items to the
 * database and hands the record back to the caller with result code 81.
 */
package at.app.aas.taxAtHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import app.adapter.CheckableTransactionAdapter;
import app.db.LocaleHelper;
import db.TaxDatabase;
import dialog.DeleteItemDialog;
import app.tax.ExpenseEntry;
import app.tax.TaxRecord;
import app.tax2.TaxReportTracker;

/**
 * Each delete dialog it opens is given this activity as its listener.
 */
public class BelegeListActivity extends AppCompatActivity implements DeleteItemDialog.Listener {

    private SharedPreferences preferences;
    private ImageView emptyImage;

    private final String donateKey = "donate.medium";
    private final String notDonatedKey = "notDonated";
    private final String noadMediumKey = "noad.medium";
    private final String noadKey = "noad";

    private TaxDatabase database;
    private CheckableTransactionAdapter adapter;
    private TaxReportTracker tracker;
    /**
     * Working copy of the year's record; result screens may replace it, and saveAndFinish returns
     * it to the caller.
     */
    private TaxRecord yearRecord;
    /**
     * Zero means no year filter in loadItems; onCreate sets it from yearRecord.
     */
    private int year = 0;

    /**
     * Plays the slide-in animation on the empty-state image while the adapter has no rows and
     * stops it otherwise; a null image is ignored.
     */
    private void updateEmptyAnimation(ImageView emptyImage) {
        if (emptyImage != null) {
            if(adapter.getCount() == 0) {
                Animation appear_from_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup_right_to_left);
                emptyImage.startAnimation(appear_from_right);
            } else {
                emptyImage.clearAnimation();
            }
        }
    }


    /**
     * A new entry gets only the year, so the detail screen can preset it; the result comes back
     * under request code 6.
     */
    private void openNewItemDetails() {
        Intent intent = new Intent(this, DetailsItemActivity.class);
        intent.putExtra("YEAR",year);
        startActivityForResult(intent,6);
    }

    /**
     * The edited copy comes back under the same "item_info" key and request code 6, and
     * handleItemResult matches it by its code.
     */
    private void openItemDetails(ExpenseEntry item) {
        Intent intent = new Intent(this, DetailsItemActivity.class);
        intent.putExtra("item_info",item);
        startActivityForResult(intent,6);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Negative positions are ignored. The position goes into the dialog arguments so the dialog
     * can report which row to delete.
     */
    private void showDeleteDialog(int position) {
        if (position >= 0) {
            DeleteItemDialog deleteItemDialog = new DeleteItemDialog();
            deleteItemDialog.setListener(this);
            Bundle args = new Bundle();
            args.putInt("position", position);
            deleteItemDialog.setArguments(args);
            deleteItemDialog.show(getSupportFragmentManager(), "delete");
        }
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        ExpenseEntry item = adapter.getItem(position);
        openItemDetails(item);
    }

    /**
     * Returning true consumes the long press, so no ordinary click and no detail screen follow the
     * delete dialog.
     */
    private boolean onItemLongClicked(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(position);
        return true;
    }

    public void openFabMenu(View view) {
        openNewItemDetails();
    }

    /**
     * Appends rather than replaces, so callers must clear the adapter first or call it only when
     * the adapter is empty. It can show the empty text but never hides it; handleItemResult does
     * that.
     */
    private void loadItems() {
        if(year >0) {
            adapter.appendItems(database.getReceiptsForYear(year));
        }
        else {
            adapter.appendItems(database.getReceipts());
        }

        if (adapter.isEmpty()) findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 13 and 14 both carry an edited entry; handleItemResult also adds the entry
        // first when the code is 14.
        if (requestCode == 6 && (resultCode == 13 || resultCode == 14)) {
            handleItemResult(data,resultCode);
        }
        // Request 611 is the copy made by openItemWithoutReceipt, so the entry is inserted as a
        // new receipt instead of updated.
        if (requestCode == 611 && (resultCode == 13 || resultCode == 14)) {
            Bundle extras = Objects.requireNonNull(data.getExtras());
            ExpenseEntry item = extras.getParcelable("item_info");
            if (item != null) {
                database.insertReceipt(item);
                adapter.addItem(item);
                adapter.sortByMonth();
                adapter.updateSums();
                try {
                    // The tracker receives the total receipt count from the database along with
                    // the entry.
                    tracker.trackItem(item, database.getItemCount());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both branches keep the current record when the result carries none.
        if (requestCode == 77 && resultCode == 77) {
            if (data.hasExtra("record"))
                yearRecord = data.getParcelableExtra("record");
        }
        if (requestCode == 78 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("record"))
                yearRecord = data.getParcelableExtra("record");
        }

        // Full reload: the items are cleared first because loadItems only appends, and without the
        // clear every row would appear twice.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            if(data.hasExtra("activity") && data.hasExtra("action")) {
                adapter.getItems().clear();
                loadItems();
                adapter.sortByMonth();
                adapter.updateSums();
            }
        }

        // Runs after every result, whether or not it was handled, so the empty animation matches
        // the current row count.
        updateEmptyAnimation(emptyImage);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_belege_list);
        tracker = new TaxReportTracker(this);

        // Without a record there is no year to show. The early return stops the rest of onCreate
        // from running on a finishing activity.
        if(getIntent().hasExtra("record")) {
            yearRecord = getIntent().getParcelableExtra("record");
            Objects.requireNonNull(yearRecord);
            year = yearRecord.getYear();
        }
        else {
            this.finish();
            return;
        }

        // A record in state 0 moves to state 1 once it is opened here; the change reaches the
        // caller only through saveAndFinish.
        if(yearRecord.getState() == 0) yearRecord.setState(1);

        Toolbar myToolbar = findViewById(R.id.toolbar3);
        setSupportActionBar(myToolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(String.format("Jahr %s",year));
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ListView listView = findViewById(R.id.beleg_list_view);
        adapter = new CheckableTransactionAdapter(getApplicationContext(),0,year);
        database = new TaxDatabase(this);
        // Items are loaded before the list gets the adapter, then sorted by month and summed, so
        // the first drawing is already ordered.
        loadItems();
        listView.setAdapter(adapter);
        adapter.sortByMonth();
        adapter.updateSums();
        listView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    onItemClicked(parent,view,position,id);
                }
        );
        listView.setOnItemLongClickListener(
                (parent, view, position, id) -> onItemLongClicked(parent,view,position,id)
        );

        emptyImage = findViewById(R.id.empty_view);
        updateEmptyAnimation(emptyImage);
        BottomNavigationView navigationView = findViewById(R.id.bottomNavigationView);
        navigationView.setOnNavigationItemSelectedListener(menuItem -> onNavItemSelected(menuItem));
    }

    /**
     * Persists every entry the adapter holds in one batch, including check-state changes, then
     * returns the possibly updated record with result code 81.
     */
    private void saveAndFinish() {
        database.updateReceipts(adapter.getItems());
        Intent returnIntent = new Intent();
        returnIntent.putExtra("record",yearRecord);
        setResult(81,returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.year_preferences, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            saveAndFinish();
            return true;
        }
        // The query listener is attached each time the search item is selected and filters through
        // the adapter's own filter.
        if( id == R.id.action_search) {
            SearchView searchView = (SearchView)item.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Filters the list while the query text changes
                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.getFilter().filter(newText);
                    return false;
                }

                // Hides the keyboard when the query is submitted
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    return true;
                }
            });
        }

        // Falls through to the superclass for search and any other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the adapter shows nothing, so entries it already holds are not
        // appended a second time.
        if(adapter.getCount() == 0) loadItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    private boolean onNavItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.check_all:
                adapter.setAllChecked(true);
                break;
            case R.id.year_details:
                // The year details screen receives the current record and answers under request
                // code 77.
                startActivityForResult(new Intent(this, Z_DetailsANVFormActivity.class).putExtra("record", yearRecord), 77);
                break;
            case R.id.checked_done:
                saveAndFinish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Copies the entry at the position with a fresh id from nextReceiptId() and the fixed path
     * "/KeinBeleg", keeping all other fields. The copy opens in the detail screen under request
     * 611 and is inserted only if that screen returns 13 or 14.
     */
    public void openItemWithoutReceipt(int position) {
        List<ExpenseEntry> entries = adapter.getItems();
        ExpenseEntry entry = entries.get(position);
        ExpenseEntry item = new ExpenseEntry(database.nextReceiptId(), "/KeinBeleg", entry.getCapitalizedLabel(), entry.getDate(),
                entry.getCategory(), entry.getAmountValue(), entry.getPercent(), entry.getShare(), entry.isActive(), entry.getEntryDate());
        Intent intent = new Intent(this, DetailsItemActivity.class);
        intent.putExtra("item_info",item);
        startActivityForResult(intent, 611);
    }

    /**
     * Deletes the entry's files, then its database row, then its adapter row, and refreshes the
     * empty animation.
     */
    public void deleteItem(int position) {
        List<ExpenseEntry> items = adapter.getItems();
        ExpenseEntry item = items.get(position);
        // The path field may hold several file paths joined by ",#!#,". For example
        // "a.jpg,#!#,b.jpg" deletes both files.
        for (String path : item.getPath().split(",#!#,")) {
            new File(path).delete();
        }
        database.deleteReceipt(item);
        adapter.removeItem(position);
        updateEmptyAnimation(emptyImage);
        Toast.makeText(getApplicationContext(),getString(R.string.item_deleted_text),Toast.LENGTH_SHORT).show();
    }

    /**
     * For code 14 the entry is added first. replaceByCode then puts the returned entry in place of
     * the row with the same code, so code 13 updates an existing row. Both codes write through
     * updateReceipt, not insertReceipt.
     */
    private void handleItemResult(Intent data, int resultCode) {
        Bundle extras = Objects.requireNonNull(data.getExtras());
        ExpenseEntry item = extras.getParcelable("item_info");
        if (item != null) {
            int itemCode = item.getCode();

            if (resultCode == 14) {
                adapter.addItem(item);
            }
            adapter.replaceByCode(itemCode,item);
            adapter.sortByMonth();
            adapter.updateSums();
            database.updateReceipt(item);
            try {
                tracker.trackItem(item, database.getItemCount());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only hides the empty text. The list cannot become empty on this path, since an entry
            // was just added or replaced.
            if(!adapter.isEmpty()) findViewById(R.id.empty_view_text).setVisibility(View.GONE);
        }
    }
}
