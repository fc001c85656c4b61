/*
 * Forwards a button click on a LinkNfcTagDialog to the host activity. It passes the AlertDialog,
 * the pinEdit and tagIdEdit fields, empCodeId, the fragment tag and the dialog id, together with a
 * ButtonType chosen by the integer type it was built with.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import es.gartetix.pgplanning.pgtime.MainActivity;

public final class NumberDialogClickListener implements View.OnClickListener {
    public final int buttonType;
    public final LinkNfcTagDialog fragment;
    public final AlertDialog dialog;

    public NumberDialogClickListener(LinkNfcTagDialog dialogFragment, AlertDialog dialog, int buttonType) {
        this.buttonType = buttonType;
        this.fragment = dialogFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // 0 sends POSITIVE, 1 sends NEUTRAL and every other value sends NEGATIVE. The dialog's
        // listener must be MainActivity, or the cast throws. Unlike the login dialog, no extras
        // bundle is passed.
        switch (buttonType) {
            case 0: {
                LinkNfcTagDialog dialogFragment = (LinkNfcTagDialog) fragment;
                ((MainActivity) dialogFragment.listener).onLinkNfcTagDialogClick(dialog, dialogFragment.pinEdit, dialogFragment.empCodeId, dialogFragment.tagIdEdit, dialogFragment.fragmentTag, dialogFragment.dialogId, ButtonType.POSITIVE);
            }
            break;
            case 1: {
                LinkNfcTagDialog dialogFragment = (LinkNfcTagDialog) fragment;
                ((MainActivity) dialogFragment.listener).onLinkNfcTagDialogClick(dialog, dialogFragment.pinEdit, dialogFragment.empCodeId, dialogFragment.tagIdEdit, dialogFragment.fragmentTag, dialogFragment.dialogId, ButtonType.NEUTRAL);
            }
            break;
            default: {
                LinkNfcTagDialog dialogFragment = (LinkNfcTagDialog) fragment;
                ((MainActivity) dialogFragment.listener).onLinkNfcTagDialogClick(dialog, dialogFragment.pinEdit, dialogFragment.empCodeId, dialogFragment.tagIdEdit, dialogFragment.fragmentTag, dialogFragment.dialogId, ButtonType.NEGATIVE);
            }
        }


    }
}
