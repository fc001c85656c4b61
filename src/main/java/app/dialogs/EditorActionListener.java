/*
 * Editor-action handler that submits a form when the user presses Enter or the IME done action.
 * Kind 0 calls LoginFragment.attemptLogin. Kind 1 forwards the login dialog's fields to
 * MainActivity as a POSITIVE click, and any other kind forwards the device-id dialog's fields as a
 * POSITIVE unlock click.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dialog.ButtonType;
import app.dialog.DeviceIdDialog;
import app.dialog.LoginDialogFragment;
import es.gartetix.pgplanning.pgtime.MainActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Fragment owner;

    public EditorActionListener(int i, Fragment fragment) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int kind = this.kind;
        Fragment fragment = this.owner;
        // Enter key (66) or the IME "done" action (6)
        switch (kind) {
            case 0:
                // && binds tighter than ||, so actionId 6 submits even when keyEvent is null,
                // while keycode 66 needs a non-null event.
                if (keyEvent != null && keyEvent.getKeyCode() == 66 || actionId == 6) {
                    LoginFragment.attemptLogin((LoginFragment) fragment);
                }
                // Every branch returns false, so the event is reported as unconsumed and the
                // TextView's default handling still runs.
                return false;
            case 1:
                if (keyEvent != null && keyEvent.getKeyCode() == 66 || actionId == 6) {
                    // The owner is cast to LoginDialogFragment, so kind 1 must only be paired with
                    // that fragment type.
                    LoginDialogFragment loginDialogFragment = (LoginDialogFragment) fragment;
                    ((MainActivity) loginDialogFragment.listener).onCustomFragmentAlertDialogClick((AlertDialog) loginDialogFragment.getDialog(), loginDialogFragment.userEdit, loginDialogFragment.passwordEdit, loginDialogFragment.fragmentTag, loginDialogFragment.dialogId, ButtonType.POSITIVE, loginDialogFragment.extras);
                }
                return false;
            default:
                if (keyEvent != null && keyEvent.getKeyCode() == 66 || actionId == 6) {
                    DeviceIdDialog deviceIdDialog = (DeviceIdDialog) fragment;
                    ((MainActivity) deviceIdDialog.listener).onUnlockDialogClick((AlertDialog) deviceIdDialog.getDialog(), deviceIdDialog.currentText, deviceIdDialog.inputEdit, deviceIdDialog.fragmentTag, deviceIdDialog.dialogId, ButtonType.POSITIVE, deviceIdDialog.extras);
                }
                return false;
        }
    }
}
