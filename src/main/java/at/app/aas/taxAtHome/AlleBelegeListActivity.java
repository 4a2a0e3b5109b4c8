package at.app.aas.taxAtHome;

import android.annotation.SuppressLint;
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.adapter.TransactionAdapter;
import app.db.LocaleHelper;
import db.TaxDatabase;
import dialog.DeleteItemDialog;
import dialogs.DeleteConfirmDialog;
import app.tax.ExpenseEntry;
import app.tax2.TaxReportTracker;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 *
 * Activity that shows all items.
 * User can see the details of an item.
 */
public class AlleBelegeListActivity extends  androidx.appcompat.app.AppCompatActivity implements DeleteItemDialog.Listener {

    private TransactionAdapter itemAdapter;
    private TaxDatabase storage;
    private SharedPreferences prefs;
    private TaxReportTracker tracker;

    private ImageView iconEmpty;


    private static final int REQUEST_DETAILS_ITEM = 6;
    private static final int REQUEST_NO_RECEIPT_ITEM = 611;
    private static final int RESULT_EDITED_ITEM = 13;
    private static final int RESULT_ADDED_ITEM = 14;


    private void closeScreen() {
        finish();
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long idItem) {
        openItemDetails(itemAdapter.getItem(position));
    }

    private boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        confirmDeleteItem(position);
        return true;
    }

    private boolean onNavItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_home:
                tracker.logEvent("start_overview", "AllItemsScreen");
                closeScreen();
                return true;
            case R.id.navigation_delete_all:
                //prepare to show an AlertDialog to confirm the user's action.
                DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog();
                //set the activity which started the DialogFragment
                deleteConfirmDialog.setActivity(AlleBelegeListActivity.this);
                deleteConfirmDialog.show(getSupportFragmentManager(), "delete");
                break;
        }
        return true;
    }

    private void openAddItem() {
        // Start detail activity to add an Item
        Intent intent = new Intent(this, DetailsItemActivity.class);
        this.startActivityForResult(intent, REQUEST_DETAILS_ITEM);
    }


    private void openItemDetails(ExpenseEntry expenseEntry) {
        // Start detail activity
        Intent intent = new Intent(this, DetailsItemActivity.class);
        intent.putExtra("item_info", expenseEntry);
        this.startActivityForResult(intent, REQUEST_DETAILS_ITEM);

    }

    /**
     * Dialog Fragment for confirming deleting an item
     * @param position the item position
     */
    private void confirmDeleteItem(final int position) {
        if (position >= 0) {
            DeleteItemDialog deleteItemDialog;
            //prepare to show an alert dialog to confirm the user's action.
            deleteItemDialog = new DeleteItemDialog();
            // Set the activity which started the fragment
            deleteItemDialog.setListener(AlleBelegeListActivity.this);
            //initialize the current selected item position
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            //pass the position to the DialogFragment
            deleteItemDialog.setArguments(bundle);
            deleteItemDialog.show(getSupportFragmentManager(),  "delete");
        }
    }

    /**
     *  Try to get items and update list adapter
     */

    private void loadItems() {

        List<ExpenseEntry>  entries = storage.getReceipts();
        itemAdapter.appendItems(entries);
        // Check if list is empty then update need items info text
        if (itemAdapter.isEmpty()) {
            TextView needItemsInfo = this.findViewById(R.id.need_items_info);
            needItemsInfo.setVisibility(View.VISIBLE);
        }
    }

    private void handleDetailsResult(Intent data, int resultCode) {
        Bundle bundle = data.getExtras();
        Objects.requireNonNull(bundle);
        ExpenseEntry changedExpenseEntry = bundle.getParcelable("item_info");
        if (changedExpenseEntry != null) {
            if (resultCode == RESULT_EDITED_ITEM) {
                // Working edit item
                int code = changedExpenseEntry.getCode();
                // Update global list
                itemAdapter.replaceByCode(code, changedExpenseEntry);

            } else {
                itemAdapter.addItem(changedExpenseEntry);

            }
            itemAdapter.sortByDate();
            itemAdapter.notifyDataSetChanged();
            storage.updateReceipt(changedExpenseEntry);
            try {
                tracker.sendDocument(changedExpenseEntry, storage.getOccupation());
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            if (!itemAdapter.isEmpty()) {
                // Hide no items info
                TextView needItemsInfo = this.findViewById(R.id.need_items_info);
                needItemsInfo.setVisibility(View.GONE);
            }
        }
    }
    /**
     * opens the selected item as an item without receipt.
     * @param position the position of the item starting from 0 in the adapter container.
     */
    public void openItemWithoutReceipt(int position) {
        //get the selected item from the container and book a copy of it without receipt.
        ExpenseEntry item = itemAdapter.getItems().get(position);
        ExpenseEntry expenseEntry = new ExpenseEntry(storage.nextReceiptId(), "/KeinBeleg", item.getCapitalizedLabel(), item.getDate(),
                item.getCategory(), item.getAmountValue(), item.getPercent(), item.getShare(), item.isActive(), item.getEntryDate());
        //define an intent to start the details activity
        Intent intent = new Intent(this, DetailsItemActivity.class);
        //add the selected item from the list to the intent to be used later in the DetailsActivity
        intent.putExtra("item_info", expenseEntry);
        //start the activity to use the result later with the requested code REQUEST_NO_RECEIPT_ITEM
        this.startActivityForResult(intent, REQUEST_NO_RECEIPT_ITEM);
    }

    /**
     * delete the current selected item.
     * @param position the position of the item starting from 0 in the adapter container.
     */
    public void deleteItem(int position) {
        //get the selected item from the container.
        ExpenseEntry expenseEntry = itemAdapter.getItems().get(position);
        //delete the selected item from the container.
        for (String path : expenseEntry.getPath().split(",#!#,")) {
            new File(path).delete();
        }
        storage.deleteReceipt(expenseEntry);
        itemAdapter.removeItem(position);
        //update the view if all items are deleted.
        updateEmptyIcon(iconEmpty);
        //show short information toast message
        Toast.makeText(getApplicationContext(), getString(R.string.item_deleted), Toast.LENGTH_SHORT).show();

    }

    /**
     * delete all items when {@code hasPreference} is set.
     * @param hasPreference whether all items are deleted.
     */
    public void deleteAllItems(boolean hasPreference) {
        if (hasPreference) {
            // delete all items
            for (ExpenseEntry expenseEntry: itemAdapter.getItems()) {
                    for (String path : expenseEntry.getPath().split(",#!#,")) {
                        new File(path).delete();
                    }
                    storage.deleteReceipt(expenseEntry);
                }
            // clear the list.
            itemAdapter.clearItems();
            // update the view if all items are deleted.
            updateEmptyIcon(iconEmpty);
            //show short information toast message
            Toast.makeText(getApplicationContext(), getString(R.string.all_items_deleted), Toast.LENGTH_SHORT).show();

        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //check if this is the requested code to detail activity
        if (requestCode ==  REQUEST_DETAILS_ITEM) {
            if (resultCode == RESULT_EDITED_ITEM || resultCode == RESULT_ADDED_ITEM) {
                handleDetailsResult(data, resultCode);
            }
        }
        //check if this is the requested code for an item without receipt
        if (requestCode == REQUEST_NO_RECEIPT_ITEM) {
            //check if this is from edit or added result code
            if (resultCode == RESULT_EDITED_ITEM || resultCode == RESULT_ADDED_ITEM) {
                Bundle bundle = data.getExtras();
                Objects.requireNonNull(bundle);
                //get the contain in the bundle with the key = item_info from other activity
                ExpenseEntry changedExpenseEntry = bundle.getParcelable("item_info");
                if (changedExpenseEntry != null) {
                    // Working added item receipt

                    storage.insertReceipt(changedExpenseEntry);
                    itemAdapter.addItem(changedExpenseEntry);
                    itemAdapter.sortByDate();
                    itemAdapter.notifyDataSetChanged();
                    try {
                        tracker.sendDocument(changedExpenseEntry, storage.getOccupation());
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        }
        updateEmptyIcon(iconEmpty);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // allow back
        super.onBackPressed();
        // close the Activity
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set activity view
        setContentView(R.layout.activity_alle_belege_list);

        // Find Toolbar
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        // Set Toolbar as actionBar
        this.setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.all_items);
        }

        // Get default Shared Preferences instance
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Find ListView

        ListView listView = this.findViewById(R.id.all_items_list);

        // Create new adapter for the list view
        itemAdapter = new TransactionAdapter(this.getApplicationContext(), 0,0);
        storage = new TaxDatabase(this);
        tracker = new TaxReportTracker(this);
        // update empty state
        loadItems();

        //set the adapter for the list
        listView.setAdapter(itemAdapter);
        itemAdapter.sortByDate();
        itemAdapter.notifyDataSetChanged();

        //set an item click listener to display the detail, when the user pressed on the item.
        listView.setOnItemClickListener((parent, view1, position, id)-> {
            onItemClick(parent, view1, position, id);

        });

        //set an item long click listener to delete the item on the click listener.
        listView.setOnItemLongClickListener((parent, view1, position, id)-> {
            return onItemLongClick(parent, view1, position, id);
        });

        iconEmpty = findViewById(R.id.iv_empty_all_item);
        updateEmptyIcon(iconEmpty);

        // Find navigation view an set listener
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item-> {
            return onNavItemSelected(item);
        });


    }

    private void updateEmptyIcon(ImageView iconEmpty) {
        //show empty icon
        if (iconEmpty != null) {
            if (itemAdapter.getCount() == 0) {
                Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_colorful);
                iconEmpty.startAnimation(shake);
            } else {
                iconEmpty.clearAnimation();
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Return true to display menu
        getMenuInflater().inflate(R.menu.searchview, menu);
        return true;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_search: {
                final SearchView searchView = (SearchView) item.getActionView();

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public  boolean onQueryTextChange(String query) {
                        itemAdapter.getFilter().filter(query);
                        return false;
                    }

                    @Override
                    public  boolean onQueryTextSubmit(String query) {
                        searchView.clearFocus();
                        return true;
                    }
                });

                break;
            }
            case  android.R.id.home: {
                // Pressed Home button close activity.
                this.closeScreen();
                return  true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        //call required method "onResume".
        //check if the adapter view is empty then add the items from the storage.
        if (itemAdapter.getCount() == 0) {
            loadItems();
        }
        //refresh the list by calling the required method "notifyDataSetChanged".
        itemAdapter.notifyDataSetChanged();
    }

    public void openFabMenu(View view) {
        tracker.logEvent("add_invoice", "AllItemsScreen");
        openAddItem();
    }
}
