/*
 * Completion listener that dismisses the ProgressDialogFragment it was built with once the action
 * finishes.
 */
package app.support;

import app.dialogs.ProgressDialogFragment;
import app.network.ActionListener;

/**
 * ActionListener that hides a ProgressDialogFragment on confirm.
 */
public final class DialogActionListener implements ActionListener {

    public final ProgressDialogFragment dialog;
    public final int mode;

    public DialogActionListener(ProgressDialogFragment dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onActionFinished() {
        // Both branches dismiss the dialog, so every mode value gives the same result.
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    public final void onPrepare() {
        // Reads mode and nothing else, so onPrepare and onHide have no effect on the dialog.
        int mode = this.mode;
    }

    public final void onHide() {
        int mode = this.mode;
    }

    private final void onRetry() {
    }

    private final void onCancelled() {
    }

    private final void onSkip() {
    }

    private final void onIgnore() {
    }
}
