/*
 * Starts the location dialog's timer when the dialog is shown by calling restartTimer with the
 * attempt count reset.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class LocationDialogShowListener implements DialogInterface.OnShowListener {
    public final LocationDialogFragment dialog;
    public final AlertDialog alertDialog;

    public LocationDialogShowListener(LocationDialogFragment dialogFragment, AlertDialog appAlertDialog) {
        this.dialog = dialogFragment;
        this.alertDialog = appAlertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog appAlertDialog = this.alertDialog;
        // Passing true zeroes attempts before the first ShowDialogTask is scheduled 100 ms later.
        LocationDialogFragment.restartTimer(dialog, appAlertDialog, true);

    }
}
