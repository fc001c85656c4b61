/*
 * Callback for the NFC tag link dialog. It hands back the PIN and tag fields and the employee code
 * id, so the host reads the input itself.
 */
package app.dialog;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Implemented by the host of LinkNfcTagDialog to receive button and cancel results. On cancel,
 * alertDialog is null and buttonType is CANCEL.
 */
public interface LinkNfcTagListener {
    void onLinkNfcTagDialogClick(AlertDialog alertDialog, EditText pinEdit, Integer empCodeId, EditText tagIdEdit,
                                 String fragmentTag, int dialogId, ButtonType buttonType);
}
