package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.tax.Trip2;
import at.app.aas.taxAtHome.R;

/**
 * Asks for one end of a trip: place, time and odometer reading. The host activity reads the three
 * fields (R.id.address, R.id.startTime, R.id.km) from this dialog when it is saved, and tells the
 * departure from the arrival by the tag the dialog was shown with ("Ankunftsort" for the arrival).
 */
public class TripPointDialog extends DialogFragment {

    public interface OnTripPointListener {
        void onTripPointSaved(DialogFragment dialog);

        void onTripPointCancelled(DialogFragment dialog);
    }

    private String title;
    private Trip2 prefill;

    public TripPointDialog() {
    }

    public TripPointDialog(String title, Trip2 prefill) {
        this.title = title;
        this.prefill = prefill;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OnTripPointListener listener = (OnTripPointListener) requireActivity();
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_trip_point, null);
        if (prefill != null) {
            boolean arrival = "Ankunftsort".equals(getTag());
            long km = arrival ? prefill.getKmnach() : prefill.getKmvon();
            ((EditText) view.findViewById(R.id.address)).setText(arrival ? prefill.getOrtnach() : prefill.getOrtvon());
            ((EditText) view.findViewById(R.id.startTime)).setText(arrival ? prefill.getZeitnach() : prefill.getZeitvon());
            ((EditText) view.findViewById(R.id.km)).setText(km > 0 ? String.valueOf(km) : "");
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.receipt_ok, (dialog, which) -> listener.onTripPointSaved(this))
                .setNegativeButton(R.string.abort, (dialog, which) -> listener.onTripPointCancelled(this))
                .create();
    }
}
