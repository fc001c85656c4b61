/*
 * Single callback through which the login prompt hands back its two fields unread, so the host
 * reads the typed values itself, along with the tag, dialog id and extras.
 */
package app.dialog;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Implemented by the host of LoginDialogFragment (user and password prompt) to receive button and
 * cancel results. On cancel, alertDialog is null and buttonType is CANCEL.
 */
public interface OnCustomFragmentAlertDialogClickListener {
    void onCustomFragmentAlertDialogClick(AlertDialog alertDialog, EditText userEdit, EditText passwordEdit,
                                          String fragmentTag, int dialogId, ButtonType buttonType, Bundle extras);
}
