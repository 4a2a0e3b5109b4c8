/*
 * Shows a yes/no question for removing one receipt; setTarget must run before the dialog is shown,
 * and each button calls DetailsItemActivity.deleteReceipt with the stored position, passing true
 * on confirm and false on abort.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import at.app.aas.taxAtHome.DetailsItemActivity;
import at.app.aas.taxAtHome.R;

/**
 * Asks before one attached receipt is deleted; on confirm the activity deletes it.
 */
public class DeletePictureDialog extends DialogFragment {

    private DetailsItemActivity activity;
    private int position;

    /**
     * Plain fields, not fragment arguments, so they are not part of the state the fragment saves.
     */
    public void setTarget(DetailsItemActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.receipt_delete_question)
                .setPositiveButton(R.string.receipt_delete, (dialog, which) -> activity.deleteReceipt(true, position))
                .setNegativeButton(R.string.abort, (dialog, which) -> activity.deleteReceipt(false, position))
                .create();
    }
}
