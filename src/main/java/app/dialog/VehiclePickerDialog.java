/*
 * The constructor collects the choices: every stored vehicle with a name other than the current
 * one, then the current vehicle, which starts selected. onCreateDialog shows them in a spinner
 * with name and type fields that follow the selection, and the host activity must implement
 * OnVehiclePickedListener or the cast fails. On OK a new Trip goes back that joins the edited name
 * and type with the picked vehicle's id and km.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.tax.Trip;
import at.app.aas.taxAtHome.R;

/**
 * Lets the user pick one of the stored vehicles, or the current one, and edit its name and type.
 * The result goes to the host activity as a Trip that keeps the picked vehicle's id and km.
 */
public class VehiclePickerDialog extends DialogFragment {

    public interface OnVehiclePickedListener {
        void onVehiclePicked(DialogFragment dialog, Trip selectedCar);

        void onVehiclePickerCancelled(DialogFragment dialog);
    }

    /**
     * Indexes match the spinner's positions one to one, as the labels are built from this list in
     * order.
     */
    private final List<Trip> choices = new ArrayList<>();
    /**
     * Index into choices of the shown vehicle; it starts at the current vehicle and follows every
     * spinner change.
     */
    private int selected;

    public VehiclePickerDialog() {
    }

    public VehiclePickerDialog(Trip current, List<Trip> vehicles) {
        for (Trip vehicle : vehicles) {
            // Skips the current vehicle by id and any vehicle with an empty name: stored ids 1, 2,
            // 3 with current id 2 and vehicle 3 unnamed give the choices [1, current].
            if (vehicle.getId() != current.getId() && !vehicle.getName().isEmpty()) {
                choices.add(vehicle);
            }
        }
        // The current vehicle is offered last, also when it is not stored yet.
        selected = choices.size();
        choices.add(current);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OnVehiclePickedListener listener = (OnVehiclePickedListener) requireActivity();
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_vehicle, null);
        Spinner spinner = view.findViewById(R.id.vehicles);
        EditText name = view.findViewById(R.id.vehicleName);
        EditText type = view.findViewById(R.id.vehicleType);
        List<String> labels = new ArrayList<>();
        for (Trip vehicle : choices) {
            // An unnamed vehicle, such as a current one not yet stored, is labelled with the
            // new-vehicle text.
            labels.add(vehicle.getName().isEmpty() ? getString(R.string.vehicle_new) : vehicle.getName() + ", " + vehicle.getType());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        name.setText(choices.get(selected).getName());
        type.setText(choices.get(selected).getType());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Switching vehicles overwrites whatever was typed into the two fields with the
                // newly picked vehicle's stored values.
                selected = position;
                name.setText(choices.get(position).getName());
                type.setText(choices.get(position).getType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.vehicle_title)
                .setView(view)
                .setPositiveButton(R.string.receipt_ok, (dialog, which) -> {
                    // Identity comes from the picked entry and only name and type from the fields,
                    // so renaming keeps the same id and km; a typed "VW, Golf" arrives as "VW
                    // Golf".
                    Trip picked = choices.get(selected);
                    // Commas would break the "Fahrtmittel: name, type" text the activity parses back.
                    listener.onVehiclePicked(this, new Trip(name.getText().toString().replace(",", " ").trim(),
                            type.getText().toString().replace(",", " ").trim(), picked.getId(), picked.getKm()));
                })
                .setNegativeButton(R.string.abort, (dialog, which) -> listener.onVehiclePickerCancelled(this))
                .create();
    }
}
