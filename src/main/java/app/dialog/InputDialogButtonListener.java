/*
 * A View click handler that forwards a button press on the credential dialog to the host activity,
 * together with the dialog, both input fields, the tag, the dialog id and the extras. The integer
 * type it was built with selects the ButtonType, or switches to a different fragment type
 * entirely.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import app.dialogs.CustomAlertDialogFragment;

import es.gartetix.pgplanning.pgtime.MainActivity;

public final class InputDialogButtonListener implements View.OnClickListener {
    public final int buttonType;
    public final DialogFragment fragment;
    public final AlertDialog dialog;

    public InputDialogButtonListener(DialogFragment fragment, AlertDialog dialog, int buttonType) {
        this.buttonType = buttonType;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Types 0, 1 and 2 cast the fragment to LoginDialogFragment and call the host as
        // MainActivity with POSITIVE, NEUTRAL or NEGATIVE. The fragment's listener must be that
        // activity, or the cast throws.
        switch (buttonType) {
            case 0: {
                LoginDialogFragment dialogFragment = (LoginDialogFragment) fragment;
                ((MainActivity) dialogFragment.listener).onCustomFragmentAlertDialogClick(dialog, dialogFragment.userEdit, dialogFragment.passwordEdit, dialogFragment.fragmentTag, dialogFragment.dialogId, ButtonType.POSITIVE, dialogFragment.extras);
            }
            break;
            case 1: {
                LoginDialogFragment dialogFragment = (LoginDialogFragment) fragment;
                ((MainActivity) dialogFragment.listener).onCustomFragmentAlertDialogClick(dialog, dialogFragment.userEdit, dialogFragment.passwordEdit, dialogFragment.fragmentTag, dialogFragment.dialogId, ButtonType.NEUTRAL, dialogFragment.extras);
            }
            break;
            case 2: {
                LoginDialogFragment dialogFragment = (LoginDialogFragment) fragment;
                ((MainActivity) dialogFragment.listener).onCustomFragmentAlertDialogClick(dialog, dialogFragment.userEdit, dialogFragment.passwordEdit, dialogFragment.fragmentTag, dialogFragment.dialogId, ButtonType.NEGATIVE, dialogFragment.extras);
            }
            break;
            // Any other type treats the fragment as a CustomAlertDialogFragment and passes the
            // dialog, with false, to that fragment's own listener.
            default: {
                CustomAlertDialogFragment dialogFragment = (CustomAlertDialogFragment) fragment;
                dialogFragment.listener.onDialogResult(dialog, false);
            }
        }

    }
}
