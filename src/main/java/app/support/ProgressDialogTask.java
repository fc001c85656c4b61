/*
 * Start listener that shows its ProgressDialogFragment on the activity's support fragment manager
 * when the action begins. It uses the tag pdialog, so the fragment can later be found by that tag.
 */
package app.support;

import androidx.fragment.app.FragmentManager;

import app.dialogs.ProgressDialogFragment;
import app.network.ProgressCallback;

import es.gartetix.pgplanning.pgtime.MainActivity;

/**
 * ProgressListener that shows a ProgressDialogFragment with the "pdialog" tag.
 */
public final class ProgressDialogTask implements ProgressCallback {

    public final MainActivity activity;
    public final ProgressDialogFragment dialog;
    public final int mode;

    public ProgressDialogTask(MainActivity activity, ProgressDialogFragment dialog, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onActionStarted() {
        // Both branches are the same, so mode has no effect. show commits a fragment transaction,
        // so it must run before the activity saves its state.
        switch (mode) {
            case 0:
            {
                FragmentManager fm = activity.getSupportFragmentManager();
                dialog.show(fm, "pdialog");
                break;
            }
            default:
            {
                FragmentManager fm = activity.getSupportFragmentManager();
                dialog.show(fm, "pdialog");
                break;
            }
        }
    }
}
