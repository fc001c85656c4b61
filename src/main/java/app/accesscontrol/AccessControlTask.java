/*
 * Runs one of several fixed UI jobs on the access-control fragment, picked by the action code
 * given at construction. The jobs include stopping the camera, showing warning or invalid-code
 * dialogs, swapping the keypad and incidence panels, re-enabling controls after a check and
 * clearing the result. Actions 2 and 9 sleep on the calling thread first, so they are meant to be
 * started off the UI thread. Action 9 then posts its follow-up back to the UI thread. Any code
 * outside 0 through 9 shows the turno_invalido dialog.
 */
package app.accesscontrol;

import app.dispatch.TaskRunnable;
import app.support.MainActivityTask;

import android.content.Context;
import android.util.Log;
import android.view.View;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import app.location.AppUtils;

public final class AccessControlTask implements Runnable {
    public final int action;
    public final AccessControlFragment screen;

    public AccessControlTask(AccessControlFragment accessFragment, int action) {
        this.action = action;
        this.screen = accessFragment;
    }

    @Override
    public final void run() {
        int i = this.action;
        AccessControlFragment accessFragment = this.screen;
        switch(i) {
            case 0:
                Log.d("validarCodigo", "Stopping camera");
                accessFragment.cameraFragment.stopCamera();
                Log.d("validarCodigo", "Camera stopped");
                return;
            case 1:
                // Plays the warning sound before the repeated-plan dialog, which has a single OK
                // button.
                accessFragment.playSound(accessFragment.warningSoundId);
                AppUtils.showDialog(1, null, accessFragment.getParentFragmentManager(), "AccessControl", accessFragment.activityContext.getString(R.string.access__plan_repeated), accessFragment.activityContext.getString(R.string.access__plan_repeated_text), null, accessFragment.activityContext.getString(R.string.access__ok), null);
                return;
            case 2:
                try {
                    // Waits one second, then starts the activity task only if the screen saver is
                    // still visible, a listener is attached and AppContext reports no dialog
                    // showing.
                    Thread.sleep(1000);
                }
                catch(InterruptedException e) { }
                if(accessFragment.screenSaverView.getVisibility()==View.VISIBLE && accessFragment.listener!=null) {
                    // The listener is cast to MainActivity, so this action requires the fragment's
                    // listener to be that activity.
                    MainActivity mainActivity = (MainActivity) accessFragment.listener;
                    AppContext appContext = (AppContext) mainActivity.getApplicationContext();
                    if (!appContext.dialogShowing) new Thread(new MainActivityTask(mainActivity, 8)).start();
                }
                return;
            case 3:
                accessFragment.progressBar.setVisibility(View.INVISIBLE);
                // Hides the spinner, re-enables the keypad and buttons through EnableControlsTask,
                // then reports user activity to the fragment.
                accessFragment.getActivity().runOnUiThread(new EnableControlsTask(accessFragment, true));
                accessFragment.onUserActivity();
                return;
            case 4:
                accessFragment.progressBar.setVisibility(View.INVISIBLE);
                accessFragment.nfcHintLayout.setVisibility(View.INVISIBLE);
                accessFragment.resultImage.setVisibility(View.INVISIBLE);
                accessFragment.statusText.setVisibility(View.INVISIBLE);
                accessFragment.confirmationLayout.setVisibility(View.GONE);
                accessFragment.keypadLayout.setVisibility(View.GONE);
                // Resets the attempt counter and replaces the keypad and confirmation panels with
                // the incidence panel and its cancel button; action 5 undoes this swap.
                accessFragment.attemptCount = 0;
                accessFragment.incidenceInfoText.setText(String.format(accessFragment.getString(R.string.access__reset_access_msg), "3"));
                accessFragment.incidenceLayout.setVisibility(View.VISIBLE);
                accessFragment.cancelButton.setVisibility(View.VISIBLE);
                return;
            case 5:
                accessFragment.keypadLayout.setVisibility(View.VISIBLE);
                accessFragment.incidenceLayout.setVisibility(View.GONE);
                accessFragment.cancelButton.setVisibility(View.GONE);
                return;
            case 6:
                accessFragment.clearResult();
                return;
            case 7: {
                Context context = accessFragment.getActivity();
                // After an invalid code, offers to continue or to release kiosk mode.
                AppUtils.showDialog(4, null, accessFragment.getParentFragmentManager(), "AccessControl", context.getResources().getString(R.string.code_invalid), context.getResources().getString(R.string.code_invalid_text), context.getResources().getString(R.string.continue_kiosk_mode), null, context.getResources().getString(R.string.release_kiosk_mode));
                return;
            }
            case 8:
                // Empties the PIN and resets the incidence selection with both flags false.
                accessFragment.pinInput.setText("");
                accessFragment.resetIncidenceSelection(false, false);
                return;
            case 9:
                try {
                    // Sleeps 1.2 seconds on the worker thread, then hands this task to a
                    // TaskRunnable on the UI thread.
                    Thread.sleep(1200);
                }
                catch(InterruptedException e) { e.printStackTrace(); }
                ((MainActivity) accessFragment.activityContext).runOnUiThread(new TaskRunnable(29, this));
                return;
            default: {
                Context context = accessFragment.getActivity();
                AppUtils.showDialog(6, null, accessFragment.getParentFragmentManager(), "AccessControl", context.getResources().getString(R.string.turno_invalido), context.getResources().getString(R.string.turno_invalido_text), context.getResources().getString(R.string.turno_cancelar), null, context.getResources().getString(R.string.turno_abrir));
            }
        }
    }
}
