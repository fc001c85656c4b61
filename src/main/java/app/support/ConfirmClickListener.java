/*
 * Button listener that closes a stored dialog, if there is one, then passes its action code to
 * MainActivity.showUnlockDialog.
 */
package app.support;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import es.gartetix.pgplanning.pgtime.MainActivity;

/**
 * Dismisses the dialog and continues the pending action.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;
    public final int action;

    public ConfirmClickListener(MainActivity mainActivity, AlertDialog dialog, int action) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The login screen's error dialog has no input dialog behind it
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        // The dialog passed into onClick is never used; only the stored one is dismissed, and the
        // unlock dialog opens in every case.
        MainActivity.showUnlockDialog(activity, action);
    }
}
