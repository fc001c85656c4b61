/*
 * Timer tasks for the access-control fragment, with the mode choosing the work: screensaver
 * restore (0), a background action (1), the incidence countdown (2), or the result-screen reset
 * (any other). Timer runs tasks on its own thread, so each UI change is posted to the activity's
 * UI thread and skipped when the fragment has no activity.
 */
package app.accesscontrol;

import app.dispatch.TaskRunnable;
import es.gartetix.pgplanning.pgtime.R;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public final class ScreenTimerTask extends TimerTask {
    public final int mode;
    public final AccessControlFragment owner;

    public ScreenTimerTask(AccessControlFragment context, int type) { this.mode = type; this.owner = context; }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    Activity activity = owner.getActivity();
                    if (activity != null) {
                        TaskRunnable action = new TaskRunnable(26, this);
                        activity.runOnUiThread(action);
                    } else {
                        Log.d("screensaverRestore", "activity es null");
                    }

                } finally {
                    // Cleared in finally so the fragment's field stops pointing at this finished
                    // task even if posting throws.
                    owner.screenSaverTimer = null;
                }
                return;
            case 1:
                // Action 24 runs on a new plain thread, not on the UI thread.
                TaskRunnable action1 = new TaskRunnable(24, this);
                new Thread(action1).start();
                return;
            case 2:
                final AccessControlFragment fragment = owner;
                // The tick's view work runs on the UI thread: the timer's thread posts it there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) activity.runOnUiThread(this);
                    // The task posts itself and returns, and the re-entered run finds the main
                    // looper and continues below. With no activity, the tick is dropped and no
                    // further tick is scheduled.
                    return;
                }
                if (fragment.incidenceLayout.getVisibility() == View.VISIBLE) {
                    // Each tick adds 1000 ms. Starting from 0, the text shows 2, then 1, and on
                    // the third tick 3000 - 3000 = 0 ends the wait through continueAfterIncidence.
                    fragment.attemptCount += 1000;
                    String secondsLeft = String.valueOf((3000 - fragment.attemptCount) / 1000);
                    fragment.incidenceInfoText.setText(String.format(fragment.getString(R.string.attendance_info_layer_text), secondsLeft));
                    if (3000 - fragment.attemptCount <= 0) {
                        AccessControlFragment.continueAfterIncidence(fragment, null);
                        fragment.cancelIncidenceTimer(false);
                    } else {
                        fragment.cancelIncidenceTimer(false);
                        // A new Timer and a new task are made on each tick because a TimerTask can
                        // be scheduled only once. The old timer is cancelled first so ticks never
                        // overlap.
                        fragment.incidenceTimer = new Timer();
                        fragment.incidenceTimer.schedule(new ScreenTimerTask(fragment, 2), 1000);
                    }
                } else {
                    // If the incidence layer was hidden in the meantime, the countdown stops.
                    fragment.cancelIncidenceTimer(false);
                }
                return;
            default:
                Activity activity = owner.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new AccessControlTask(owner, 6));
                }
                // Cleared after posting, whether or not an activity was present.
                owner.resetTimer = null;
                return;
        }
    }
}
