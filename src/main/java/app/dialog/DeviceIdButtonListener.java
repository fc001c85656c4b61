/*
 * Forwards a click on one of a device-ID dialog's buttons to the hosting MainActivity. Each
 * instance is bound to one dialog, its AlertDialog and a button number. On click, it reads the
 * dialog's current state and passes it with a ButtonType to onUnlockDialogClick.
 */
package app.dialog;

import android.view.View;

import es.gartetix.pgplanning.pgtime.MainActivity;

public final class DeviceIdButtonListener implements View.OnClickListener {

    /**
     * Chooses the ButtonType reported on click: 0 is negative, 1 is positive, and any other value
     * is neutral.
     */
    public final int buttonId;
    public final DeviceIdDialog dialog;
    public final androidx.appcompat.app.AlertDialog alertDialog;

    public DeviceIdButtonListener(DeviceIdDialog dialog, androidx.appcompat.app.AlertDialog alertDialog, int buttonID) {
        this.buttonId = buttonID;
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {
        // 0: negative button, 1: positive button, otherwise neutral button
        switch (buttonId) {
            // All three branches pass the same dialog fields and differ only in ButtonType; the
            // cast assumes the dialog's listener is a MainActivity.
            case 0:
                ((MainActivity) dialog.listener).onUnlockDialogClick(alertDialog, dialog.currentText, dialog.inputEdit, dialog.fragmentTag, dialog.dialogId, ButtonType.NEGATIVE, dialog.extras);
                break;

            case 1:
                ((MainActivity) dialog.listener).onUnlockDialogClick(alertDialog, dialog.currentText, dialog.inputEdit, dialog.fragmentTag, dialog.dialogId, ButtonType.POSITIVE, dialog.extras);
                break;

            default:
                ((MainActivity) dialog.listener).onUnlockDialogClick(alertDialog, dialog.currentText, dialog.inputEdit, dialog.fragmentTag, dialog.dialogId, ButtonType.NEUTRAL, dialog.extras);
                break;
        }
    }
}
