/*
 * Wires the custom button handlers of five dialog fragments once their dialog is shown, picking
 * the fragment type from the kind code given at construction. Kinds 0 to 3 select
 * CustomAlertDialogFragment, LoginDialogFragment, LinkNfcTagDialog and RenewPassDialog, and any
 * other value falls through to DeviceIdDialog. Each branch casts the owner to that type, fetches
 * its AlertDialog and sets a new OnClickListener on the buttons the fragment defines. That
 * listener replaces the handler AlertDialog installed for the button, so clicks go to the
 * fragment's own listener class, built with a code that says which button was pressed.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import app.dialog.DeviceIdDialog;
import app.dialog.InputDialogButtonListener;
import app.dialog.LinkNfcTagDialog;
import app.dialog.LoginDialogFragment;
import app.dialog.RenewPassDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Must match the owner's class; a mismatch ends in a ClassCastException in onShow.
     */
    public final int kind;
    public final DialogFragment owner;

    public DialogShowListener(DialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Runs after the dialog is shown, when getButton returns the buttons it created.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int k = this.kind;
        DialogFragment fragment = this.owner;
        switch (k) {
            case 0: {
                CustomAlertDialogFragment customAlertDialogFragment = (CustomAlertDialogFragment) fragment;
                AlertDialog alertDialog = (AlertDialog) customAlertDialogFragment.getDialog();
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The custom alert defines only a positive button, so only that button is wired,
                // with code 3.
                button.setOnClickListener(new InputDialogButtonListener(customAlertDialogFragment, alertDialog, 3));
                return;
            }
            case 1: {
                LoginDialogFragment loginDialogFragment = (LoginDialogFragment) fragment;
                AlertDialog alertDialog = (AlertDialog) loginDialogFragment.getDialog();
                // A button is wired only when the fragment set it, so absent buttons are skipped;
                // the codes are 0 for positive, 1 for neutral and 2 for negative.
                if (loginDialogFragment.positiveButton != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new InputDialogButtonListener(loginDialogFragment, alertDialog, 0));
                }
                if (loginDialogFragment.neutralButton != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    button.setOnClickListener(new InputDialogButtonListener(loginDialogFragment, alertDialog, 1));
                }
                if (loginDialogFragment.negativeButton != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setOnClickListener(new InputDialogButtonListener(loginDialogFragment, alertDialog, 2));
                }
                return;
            }
            case 2: {
                LinkNfcTagDialog fragment_ = (LinkNfcTagDialog) fragment;
                AlertDialog alertDialog = (AlertDialog) fragment_.getDialog();
                // Same checks and the same 0, 1, 2 code order as the login case, keyed on the
                // fragment's button texts.
                if (fragment_.positiveText != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new app.dialog.NumberDialogClickListener(fragment_, alertDialog, 0));
                }
                if (fragment_.neutralText != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    button.setOnClickListener(new app.dialog.NumberDialogClickListener(fragment_, alertDialog, 1));
                }
                if (fragment_.negativeText != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setOnClickListener(new app.dialog.NumberDialogClickListener(fragment_, alertDialog, 2));
                }
                return;
            }
            case 3: {
                RenewPassDialog renewPassDialog = (RenewPassDialog) fragment;
                AlertDialog alertDialog = (AlertDialog) renewPassDialog.getDialog();
                // The codes differ from the cases above: 1 for positive, 2 for neutral and 0 for
                // negative.
                if (renewPassDialog.positiveText != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new app.dialog.RenewPassButtonListener(renewPassDialog, alertDialog, 1));
                }
                if (renewPassDialog.neutralText != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    button.setOnClickListener(new app.dialog.RenewPassButtonListener(renewPassDialog, alertDialog, 2));
                }
                if (renewPassDialog.negativeText != null) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setOnClickListener(new app.dialog.RenewPassButtonListener(renewPassDialog, alertDialog, 0));
                }
                return;
            }
        }
        // Reached for every kind other than 0 to 3, with the same 1, 2, 0 code order as the
        // renew-password case.
        DeviceIdDialog deviceIdDialog = (DeviceIdDialog) fragment;
        AlertDialog alertDialog = (AlertDialog) deviceIdDialog.getDialog();
        if (deviceIdDialog.positiveText != null) {
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(new app.dialog.DeviceIdButtonListener(deviceIdDialog, alertDialog, 1));
        }
        if (deviceIdDialog.neutralText != null) {
            Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            button.setOnClickListener(new app.dialog.DeviceIdButtonListener(deviceIdDialog, alertDialog, 2));
        }
        if (deviceIdDialog.negativeText != null) {
            Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setOnClickListener(new app.dialog.DeviceIdButtonListener(deviceIdDialog, alertDialog, 0));
        }
    }
}
