/*
 * Edits the commuting and business-trip details of one TaxRecord passed in under the "record"
 * extra; without that extra the screen closes at once. Switch listeners control which inputs are
 * visible and keep own car, public transport and the no-deduction switch consistent with each
 * other. Back, the home arrow and the finish button all go through saveAndFinish, which validates
 * the form, copies the widgets into the record, stores it in the TaxDatabase and returns it with
 * result code 77. A record whose details are not filled is prefilled from the first stored
 * declaration whose details are.
 */
package at.app.aas.taxAtHome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import db.TaxDatabase;
import app.tax.TaxRecord;


import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

public class Z_DetailsANVFormActivity extends AppCompatActivity {
    Switch detailsSwitch; // details switch
    TextView spinnerLabel;
    TextView travelLabel;
    Spinner commuteSpinner; // spinner for details
    Switch ownCarSwitch; // car
    Switch publicTransportSwitch; // public transportation
    Switch otherSwitch;
    TextView titleLabel;
    Switch travelSwitch; // business trip
    TextInputLayout distanceLayout;
    TextInputLayout amountLayout;
    EditText distanceInput; // distance to workplace type text nums
    EditText amountInput;
    Spinner travelSpinner;
    SharedPreferences prefs;
    /**
     * Switch for claiming no commute deduction; it is hidden and cleared while either transport
     * switch is on.
     */
    Switch noDeductionSwitch;
    TaxDatabase repository;
    /**
     * Record received from the intent; collectFormIntoRecord writes into it and saveAndFinish
     * hands it back.
     */
    TaxRecord record;
    ScrollView scrollView;

    /**
     * Stays on the screen when validation fails, so back and home do nothing until the trip fields
     * are filled. On success the updated record goes back as the record extra with result code 77.
     */
    private void saveAndFinish() {
        if (!validateInput()) return;
        collectFormIntoRecord();
        saveRecord();
        Intent mIntent = new Intent();
        mIntent.putExtra("record", record);
        setResult(77, mIntent);
        finish();
    }

    private void onTravelSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        setTravelVisible(isChecked);
    }

    private void onDetailsSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        setDetailsVisible(isChecked);
    }

    /**
     * Public transport and own car exclude each other through updateSwitchGroup.
     */
    private void onPublicTransportChanged(CompoundButton compoundButton, boolean isChecked) {
        updateSwitchGroup(ownCarSwitch, noDeductionSwitch, commuteSpinner, isChecked);
    }

    /**
     * Own car also hides and clears the other-commute switch, and shows it again when own car is
     * turned off.
     */
    private void onOwnCarChanged(CompoundButton compoundButton, boolean isChecked) {
        updateSwitchGroup(publicTransportSwitch, noDeductionSwitch, commuteSpinner, isChecked);
        if (isChecked) {
            otherSwitch.setVisibility(View.INVISIBLE);
            otherSwitch.setChecked(false);
        } else otherSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Copies a record into the widgets. Setting the switches fires their listeners, which adjust
     * the transport views. setDetailsVisible runs after them, so it decides the final visibility
     * of the views it handles.
     */
    private void fillForm(TaxRecord record) {
        setTravelVisible(record.hasBusinessTrip());
        if (record.hasBusinessTrip()) {
            distanceInput.setText(String.valueOf(record.getTripDistance()));
            amountInput.setText(String.valueOf(record.getTripAmount()));
            // Selects the trip spinner entry whose first word equals the stored trip count; if
            // several entries match, the last one stays selected.
            for (int i = 0; i < travelSpinner.getCount(); i++) {
                if (travelSpinner.getItemAtPosition(i).toString().split(" ")[0].equals(record.getTripCount())) travelSpinner.setSelection(i);
            }
        }
        ownCarSwitch.setChecked(record.usesOwnCar());
        publicTransportSwitch.setChecked(record.usesPublicTransport());
        // Stored work days map to spinner position days minus one, so "3" selects position 2.
        commuteSpinner.setSelection(Integer.parseInt(record.getWorkDays()) - 1);
        otherSwitch.setChecked(record.hasOtherCommute());
        detailsSwitch.setChecked(record.hasCommuteDetails());
        setDetailsVisible(record.hasCommuteDetails());
        noDeductionSwitch.setChecked(record.hasNoDeduction());
    }

    private void saveRecord() {
        repository.saveTaxDeclarationFlags(record);
    }

    private void collectFormIntoRecord() {
        record.setPublicTransport(publicTransportSwitch.isChecked());
        record.setOwnCar(ownCarSwitch.isChecked());
        // Days are the first word of the chosen spinner item when either transport switch is on,
        // and "0" otherwise. An item whose first word is 4 gives "4" and sets moreThanTwoDays to
        // true, while "0" sets it to false.
        String days = ownCarSwitch.isChecked() || publicTransportSwitch.isChecked() ? commuteSpinner.getSelectedItem().toString().split(" ")[0].trim() : "0";
        record.setWorkDays(days);
        record.setMoreThanTwoDays(Integer.parseInt(days) > 2);
        record.setOtherCommute(otherSwitch.isChecked());
        record.setCommuteDetails(detailsSwitch.isChecked());
        record.setNoDeduction(noDeductionSwitch.isChecked());
        record.setNeedsReview(false);
        // The trip count is the first word of the selected trip item; distance and amount are
        // passed as the typed text.
        record.setBusinessTrip(travelSwitch.isChecked(), travelSpinner.getSelectedItem().toString().split(" ")[0].trim(), distanceInput.getText().toString(), amountInput.getText().toString());
        // With this flag set, the next opening of this screen fills the form from this record
        // instead of searching other declarations.
        record.setDetailsFilled(true);
    }

    /// region ######## visibility ########

    private void setDetailsVisible(boolean visible) {
        // Shows or removes (GONE) the commute widgets together; noDeductionSwitch and titleLabel
        // are left as they are.
        commuteSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        ownCarSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        publicTransportSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        otherSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        spinnerLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also sets the travel switch, so fillForm can set the switch and the visibility with one
     * call. If the state changes, onTravelSwitchChanged repeats the same visibility change.
     */
    private void setTravelVisible(boolean visible) {
        travelSwitch.setChecked(visible);
        travelLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        travelSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        distanceLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        amountLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps two exclusive transport switches consistent. Turning one on turns switch1 off, shows
     * the day spinner, and hides and clears switch2. Turning one off hides the spinner and shows
     * switch2 only if switch1 is also off. For example, checking own car unchecks public
     * transport, whose listener then arrives here with false; own car is still checked, so nothing
     * is undone.
     */
    private void updateSwitchGroup(Switch switch1, Switch switch2, Spinner spinner, boolean isChecked) {
        if (isChecked) {
            switch1.setChecked(false);
            spinner.setVisibility(View.VISIBLE);
            switch2.setVisibility(View.INVISIBLE);
            switch2.setChecked(false);
        } else if (!switch1.isChecked()) {
            spinner.setVisibility(View.INVISIBLE);
            switch2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks only when a business trip is claimed. Distance is checked before amount; the first
     * empty field gets an error, the view scrolls to the top, and the method returns false.
     */
    private boolean validateInput() {
        if(travelSwitch.isChecked()) {
            if(distanceInput.getText().toString().isEmpty()) {
                distanceInput.setError(getString(R.string.EnterDistance));
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                return false;
            }
            if(amountInput.getText().toString().isEmpty()) {
                amountInput.setError(getString(R.string.EnterAmount));
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                return false;
            }
        }
        return true;
    }

    /// endregion

    // region ######## ACTIVITY ########

    @Override
    protected void attachBaseContext(Context newBase) {
        //calling our helper method to get the locale and set it to the base context
        super.attachBaseContext(app.db.LocaleHelper.wrap(newBase));
    }

    public void finishDetails(View w) {
        saveAndFinish();
    }

    /**
     * Back also saves; if the trip form is invalid, the user stays on the screen.
     */
    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_a_n_v_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        repository = new TaxDatabase(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Steuervorteile angeben");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without a record extra there is nothing to edit, so the screen closes before any widget
        // is wired.
        if (getIntent().hasExtra("record")) {
            record = getIntent().getParcelableExtra("record");
        } else {
            finish();
            return;
        }
        scrollView = findViewById(R.id.scroll_view);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // business trip region
        // elements
        travelSwitch = findViewById(R.id.businesstrip_switch);
        travelLabel = findViewById(R.id.trip_nums_label);
        travelSpinner = findViewById(R.id.businesstrip_spinner);
        // create an ArrayAdapter using the string array and the spinner layout
        ArrayAdapter<CharSequence> tripsAdapter = ArrayAdapter.createFromResource(this, R.array.trip_travelNum_array, R.layout.details_anv_spinner_layout);
        // apply the adapter to the spinner
        travelSpinner.setAdapter(tripsAdapter);
        distanceLayout = findViewById(R.id.trip_distance_layout);
        amountLayout = findViewById(R.id.trip_amount_layout);
        distanceInput = findViewById(R.id.trip_distance_frame);
        amountInput = findViewById(R.id.trip_amount_frame);
        // Starts with the trip inputs hidden; fillForm shows them when the record has a business
        // trip.
        setTravelVisible(false);
        travelSwitch.setOnCheckedChangeListener(this::onTravelSwitchChanged);
        // Builds one indefinite Snackbar when the listener is created. It is shown while the
        // distance field has focus and dismissed when focus leaves, and its action opens the
        // commuter calculator page in a browser.
        distanceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            final Snackbar snackbar;
            {
                snackbar = Snackbar.make(distanceInput, getString(R.string.DistanceInfo), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.DistanceActionBtn), this::openPendlerrechner);
            }
            private void openPendlerrechner(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pendlerrechner.bmf.gv.at/pendlerrechner")));
            }
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) snackbar.show();
                else snackbar.dismiss();
            }
        });
        // Same focus hint for the amount field, reusing the distance text and action.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            final Snackbar snackbar;
            {
                snackbar = Snackbar.make(amountInput, getString(R.string.DistanceInfo), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.DistanceActionBtn), this::openPendlerrechner);
            }
            private void openPendlerrechner(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pendlerrechner.bmf.gv.at/pendlerrechner")));
            }
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) snackbar.show();
                else snackbar.dismiss();
            }
        });
        // endregion
        detailsSwitch = findViewById(R.id.details_switch);
        spinnerLabel = findViewById(R.id.days_spinner_label);
        commuteSpinner = findViewById(R.id.short_path_spinner);
        // create an ArrayAdapter using the string array and the spinner layout
        ArrayAdapter<CharSequence> workDaysAdapter = ArrayAdapter.createFromResource(this, R.array.work_week_array, R.layout.details_anv_spinner_layout);
        // apply the adapter to the spinner
        commuteSpinner.setAdapter(workDaysAdapter);

        ownCarSwitch = findViewById(R.id.own_car_switch);
        publicTransportSwitch = findViewById(R.id.public_transport_switch);
        otherSwitch = findViewById(R.id.details_other_switch);
        setDetailsVisible(false);
        titleLabel = findViewById(R.id.anv_details_label);
        //other section
        noDeductionSwitch = findViewById(R.id.anv_other_switch);
        // event listeners
        detailsSwitch.setOnCheckedChangeListener(this::onDetailsSwitchChanged);
        // The listeners are attached before fillForm runs below, so the switches it sets apply
        // their exclusion and visibility rules.
        ownCarSwitch.setOnCheckedChangeListener(this::onOwnCarChanged);
        publicTransportSwitch.setOnCheckedChangeListener(this::onPublicTransportChanged);
        // An unfilled record is prefilled from the first declaration, in repository order, whose
        // details are filled. Only the widgets change; the values reach this record when it is
        // saved. A filled record is shown as it is.
        if (!record.isDetailsFilled()) {
            for (TaxRecord rec : repository.getTaxDeclarations()) {
                // Logs each candidate's year and state under the exc1 tag while searching.
                Log.i("exc1", String.valueOf(rec.getYear()));
                TaxRecord lastYearRecord = repository.fillTaxDeclaration(rec);
                Log.i("exc1", String.valueOf(lastYearRecord.getState()));
                if (lastYearRecord.isDetailsFilled()) {
                    fillForm(lastYearRecord);
                    Toast.makeText(this, "Eingaben geladen, bitte überprüfen!", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        } else fillForm(record);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; home saves and finishes in the same way as back.
        int id = item.getItemId();
        if (id == android.R.id.home) saveAndFinish();
        return true;
    }

    // endregion
}
