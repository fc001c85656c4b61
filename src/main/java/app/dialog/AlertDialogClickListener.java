/*
 * Callback through which the host learns which button, or a cancel, closed an alert dialog.
 */
package app.dialog;

import android.os.Bundle;

public interface AlertDialogClickListener {
    void onDialogResult(String fragmentTag, int dialogId, ButtonType buttonType, Bundle extras);
}
