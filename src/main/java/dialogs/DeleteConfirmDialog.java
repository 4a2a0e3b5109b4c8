/*
 * Confirmation dialog whose positive button calls deleteAllItems(true) on the activity given
 * through setActivity; the negative button only dismisses it.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import at.app.aas.taxAtHome.AlleBelegeListActivity;
import at.app.aas.taxAtHome.R;

/**
 * Asks before all receipts are deleted.
 */
public class DeleteConfirmDialog extends DialogFragment {

    private AlleBelegeListActivity activity;

    /**
     * Must be called before the user confirms, since the positive button acts on this activity.
     */
    public void setActivity(AlleBelegeListActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete_all_title)
                .setMessage(R.string.delete_all_message)
                .setPositiveButton(R.string.delete_item_confirm, (d, which) -> activity.deleteAllItems(true))
                .setNegativeButton(R.string.delete_cancel, null)
                .create();
    }
}
