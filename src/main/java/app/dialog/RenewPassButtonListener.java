/*
 * Forwards a click on one of the password-renewal dialog's buttons to that dialog's
 * RenewPassDialogListener. The listener is bound to the RenewPassDialog, its AlertDialog and a
 * button number. On click, it passes the user's email, the three password fields, the tag, the
 * dialog id, a ButtonType and the extras bundle.
 */
package app.dialog;

import android.view.View;

public final class RenewPassButtonListener implements View.OnClickListener {

    public final int buttonId;
    public final RenewPassDialog dialog;
    public final androidx.appcompat.app.AlertDialog alertDialog;

    /**
     * The button number is fixed here and decides the ButtonType sent on every later click.
     */
    public RenewPassButtonListener(RenewPassDialog dialog, androidx.appcompat.app.AlertDialog alertDialog,
                                   int buttonID) {
        this.buttonId = buttonID;
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View v) {

        // 0: negative button, 1: positive button, otherwise neutral button
        switch (buttonId) {
            // Only ButtonType differs between the branches: 0 is negative, 1 is positive and
            // anything else is neutral, matching the device-ID listener's numbering.
            case 0:
                dialog.listener.onDialogButtonClick(alertDialog, dialog.userEmail, dialog.oldPassEdit,
                        dialog.newPassEdit, dialog.confirmPassEdit, dialog.fragmentTag, dialog.dialogId,
                        ButtonType.NEGATIVE, dialog.extras);
                break;

            case 1:
                dialog.listener.onDialogButtonClick(alertDialog, dialog.userEmail, dialog.oldPassEdit,
                        dialog.newPassEdit, dialog.confirmPassEdit, dialog.fragmentTag, dialog.dialogId,
                        ButtonType.POSITIVE, dialog.extras);
                break;

            default:
                dialog.listener.onDialogButtonClick(alertDialog, dialog.userEmail, dialog.oldPassEdit,
                        dialog.newPassEdit, dialog.confirmPassEdit, dialog.fragmentTag, dialog.dialogId,
                        ButtonType.NEUTRAL, dialog.extras);
                break;
        }
    }
}
