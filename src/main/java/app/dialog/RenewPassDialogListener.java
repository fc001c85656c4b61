/*
 * Callback the host activity must implement to receive the renewal dialog's results. It carries
 * the email, the three password fields, the tag, the dialog id, the ButtonType and the extras
 * bundle; a cancel arrives with a null AlertDialog.
 */
package app.dialog;

import android.os.Bundle;
import android.widget.EditText;

public interface RenewPassDialogListener {
    void onDialogButtonClick(androidx.appcompat.app.AlertDialog alertDialog, String userEmail, EditText oldPassEdit,
                             EditText newPassEdit, EditText confirmPassEdit, String fragmentTag,
                             int dialogId, ButtonType buttonType, Bundle extras);
}
