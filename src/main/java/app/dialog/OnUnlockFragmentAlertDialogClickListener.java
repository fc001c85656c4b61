/*
 * Single callback carrying the unlock dialog's answer. The host checks the code in codeEdit
 * against unlockKey and uses fragmentTag, dialogId and extras to tell which request answered.
 */
package app.dialog;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Implemented by the host of DeviceIdDialog (the unlock-code dialog) to receive button and cancel
 * results. unlockKey is the dialog's current key; on cancel, alertDialog is null and buttonType
 * is CANCEL.
 */
public interface OnUnlockFragmentAlertDialogClickListener {
    void onUnlockDialogClick(AlertDialog alertDialog, String unlockKey, EditText codeEdit, String fragmentTag,
                             int dialogId, ButtonType buttonType, Bundle extras);
}
