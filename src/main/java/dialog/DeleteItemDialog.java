package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import at.app.aas.taxAtHome.R;

/**
 * Asks whether the receipt at argument "position" is deleted or booked again without receipt.
 * Used by both receipt lists.
 */
public class DeleteItemDialog extends DialogFragment {

    /** The list that owns the receipt. */
    public interface Listener {
        void deleteItem(int position);

        void openItemWithoutReceipt(int position);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int position = requireArguments().getInt("position");
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete_item_title)
                .setMessage(R.string.delete_item_message)
                .setPositiveButton(R.string.delete_item_confirm, (d, which) -> listener.deleteItem(position))
                .setNeutralButton(R.string.delete_item_no_receipt, (d, which) -> listener.openItemWithoutReceipt(position))
                .setNegativeButton(R.string.delete_cancel, null)
                .create();
    }
}
