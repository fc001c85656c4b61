package app.support;

import app.dialogs.ProgressDialogFragment;
import app.listener.ActionListener;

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
    public final void onConfirm() {
        switch (mode) {
            case 0:
                dialog.hideDialog(false, false);
                break;
            default:
                dialog.hideDialog(false, false);
                break;
        }
    }

    @Override
    public final void onPrepare() {
        int mode = this.mode;
    }

    @Override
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
