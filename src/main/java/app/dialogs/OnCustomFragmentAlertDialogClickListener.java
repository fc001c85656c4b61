package app.dialogs;

import app.alert.AppAlertDialog;

/**
 * Host callback. CustomAlertDialogFragment calls it with a null dialog and cancel true.
 */
public interface OnCustomFragmentAlertDialogClickListener {

    void onDialogResult(AppAlertDialog d, boolean cancel);

}
