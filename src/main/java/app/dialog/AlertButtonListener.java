/*
 * Routes a click on one of the alert dialog's buttons to the fragment's result listener by turning
 * the integer type it was built with into a ButtonType. The tag, dialog id and extras are read
 * from the fragment at click time, so they are whatever onCreate loaded from the arguments.
 */
package app.dialog;

import android.content.DialogInterface;

public final class AlertButtonListener implements DialogInterface.OnClickListener {
    public final int buttonType;
    public final AlertDialogFragment fragment;

    public AlertButtonListener(AlertDialogFragment fragment, int buttonType) {
        this.buttonType = buttonType;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // 0 maps to POSITIVE and 1 to NEUTRAL. Every other value, including the 2 the fragment
        // uses for its negative button, maps to NEGATIVE.
        switch (buttonType) {
            case 0: {
                AlertDialogFragment fragment = this.fragment;
                fragment.listener.onDialogResult(fragment.fragmentTag, fragment.dialogId, ButtonType.POSITIVE, fragment.extras);
            }
            break;
            case 1: {
                AlertDialogFragment fragment = this.fragment;
                fragment.listener.onDialogResult(fragment.fragmentTag, fragment.dialogId, ButtonType.NEUTRAL, fragment.extras);
            }
            break;

            default: {
                AlertDialogFragment fragment = this.fragment;
                fragment.listener.onDialogResult(fragment.fragmentTag, fragment.dialogId, ButtonType.NEGATIVE, fragment.extras);
            }

        }


    }
}
