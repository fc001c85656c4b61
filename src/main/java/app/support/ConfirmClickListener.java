package app.support;

import android.content.DialogInterface;

import app.alert.AppAlertDialog;

import es.gartetix.pgplanning.pgtime.MainActivity;

/**
 * Dismisses the dialog and continues the pending action.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final AppAlertDialog dialog;
    public final int action;

    public ConfirmClickListener(MainActivity mainActivity, AppAlertDialog dialog, int action) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        MainActivity.continueAfterAdminCheck(activity, action);
    }
}
