/*
 * Callback a host activity implements to receive a dialog's result.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;

public interface OnCustomFragmentAlertDialogClickListener {

    void onDialogResult(AlertDialog d, boolean cancel);

}
