package app.dialog;

import android.content.DialogInterface;

import alert.AppAlertDialog;

/**
 * When the dialog is shown, restarts the fragment's timer and resets its attempt count to 0.
 */
public final class LocationDialogShowListener implements DialogInterface.OnShowListener {
    public final LocationDialogFragment dialog;
    public final AppAlertDialog alertDialog;

    public LocationDialogShowListener(LocationDialogFragment dialogFragment, AppAlertDialog appAlertDialog) {
        this.dialog = dialogFragment;
        this.alertDialog = appAlertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AppAlertDialog appAlertDialog = this.alertDialog;
        LocationDialogFragment.restartTimer(dialog, appAlertDialog, true);

    }
}
