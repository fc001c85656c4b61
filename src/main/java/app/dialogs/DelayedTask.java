/*
 * TimerTask whose kind picks the work done when the timer fires. Kinds 0, 1 and 3 hand their work
 * to a new thread. Kind 2 delivers a positive result from a CustomAlertDialogFragment, and any
 * other kind resets a DeviceIdDialog counter. The owner fragment must be of the type its kind
 * expects, or the cast throws ClassCastException.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.accesscontrol.UiTask;
import app.dialog.DeviceIdDialog;
import app.dispatch.TaskRunnable;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    public final int kind;
    public final Fragment owner;

    public DelayedTask(int i, Fragment fragment) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Fragment fragment = this.owner;
        switch (i) {
            case 0:
                new Thread(new TaskRunnable(17, this)).start();
                return;
            case 1:
                new Thread(new TaskRunnable(18, this)).start();
                return;
            case 2:
                CustomAlertDialogFragment customAlertDialogFragment = (CustomAlertDialogFragment) fragment;
                OnCustomFragmentAlertDialogClickListener onCustomFragmentAlertDialogClickListener = customAlertDialogFragment.listener;
                // With no listener the result is not delivered, but t_closeAutomatically is still
                // cleared afterwards.
                if (onCustomFragmentAlertDialogClickListener != null) {
                    onCustomFragmentAlertDialogClickListener.onDialogResult((AlertDialog) customAlertDialogFragment.getDialog(), true);
                }
                customAlertDialogFragment.t_closeAutomatically = null;
                return;
            case 3:
                new Thread(new UiTask(7, this)).start();
                return;
            default:
                ((DeviceIdDialog) fragment).counter = 0;
                return;
        }
    }
}
