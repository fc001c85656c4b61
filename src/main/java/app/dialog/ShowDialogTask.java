/*
 * Timer task scheduled by LocationDialogFragment.restartTimer. When it fires on the timer's
 * thread, it starts a new thread running UiTask with type 10 and itself, which gives UiTask the
 * fragment and AlertDialog this task holds.
 */
package app.dialog;

import java.util.TimerTask;

import app.accesscontrol.UiTask;

import androidx.appcompat.app.AlertDialog;

public final class ShowDialogTask extends TimerTask {
    public final LocationDialogFragment dialog;
    public final AlertDialog alertDialog;

    public ShowDialogTask(LocationDialogFragment appDialogFragment, AlertDialog appAlertDialog) {
        this.dialog = appDialogFragment;
        this.alertDialog = appAlertDialog;
    }

    @Override
    public final void run() {
        new Thread(new UiTask(10, this)).start();
    }

}
