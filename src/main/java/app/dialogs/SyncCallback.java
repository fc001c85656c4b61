package app.dialogs;

import app.batch.ActionListener;
import app.batch.ProgressListener;
import app.batch.TimeoutError;
import app.dispatch.TaskRunnable;
import app.location.AppUtils;
import app.network.ConnectionError;
import app.network.ErrorCallback;
import app.network.ErrorInfo;
import app.network.ParseError;
import app.network.ServerError;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Callbacks for a whole sync run: progress, errors, and the final ok, error and finish
 * notifications. kind 0 shows the port-connecting text, and any other kind posts a TaskRunnable on
 * the UI thread.
 */
public final class SyncCallback implements ProgressListener, ErrorCallback, ActionListener {
    public final int kind;
    public final SyncFragment fragment;

    public SyncCallback(SyncFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void updateProgress(){
        switch (kind)
        {
            case 0:
            {
                long now = System.currentTimeMillis();
                SyncFragment syncFragment = fragment;
                if (syncFragment.titleView != null)
                {
                    syncFragment.titleView.setText(syncFragment.getString(R.string.lgn_wait_port_connecting));
                }
                if (syncFragment.subtitleView != null)
                {
                    syncFragment.subtitleView.setText(syncFragment.getString(R.string.lgn_wait_port_message));
                }
            }
            break;

            default:
            {
                long now = System.currentTimeMillis();
                // Post the work to the main UI thread
                Activity hostActivity = fragment.getHostActivity();
                // A fragment with no host activity drops the update.
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new TaskRunnable(20, this));
                }
            }
            break;
        }
    }

    @Override
    public void onExecutionFinishedOk()
    {
        Log.d("SyncDataFragment", "onExecutionFinishedOK");
        SyncFragment synchDataFragment = fragment;
        ((MainActivity)synchDataFragment.listener).afterDataGoTo = synchDataFragment.afterDataGoTo;
        ((MainActivity)synchDataFragment.listener).scheduleDelayedDialog = synchDataFragment.stationConfig;
        ((MainActivity)synchDataFragment.listener).loggedUser = synchDataFragment.loggedUser;
        ((MainActivity)synchDataFragment.listener).employees = synchDataFragment.employees;
        ((MainActivity)synchDataFragment.listener).incidents = synchDataFragment.incidents;
        ((MainActivity)synchDataFragment.listener).extraList = synchDataFragment.shiftTypes;
        ((MainActivity)synchDataFragment.listener).empCodes = synchDataFragment.employeeCodes;
        ((MainActivity)synchDataFragment.listener).checkPlanExpired = synchDataFragment.serverTime;

        ((MainActivity)synchDataFragment.listener).scheduleNextDayReset();
    }

    @Override
    public void onExecutionFinishedError()
    {
        Log.d("SyncDataFragment", "onExecutionFinishedError");
        SyncFragment synchDataFragment = fragment;
        // Worked out before the retries 3 branch but used only after it, so a configuration retry
        // wins over going to login.
        boolean invalidToken = synchDataFragment.afterDataGoTo == 1;//Cod error 1: invalid token or user not found
        boolean withoutResult = false;
        Integer qNumResult = null;
        // retries 1 or 2 goes to screen afterDataGoTo. 0 and any value other than 1, 2 or 3 ends
        // on screen -33 unless afterDataGoTo is 1.
        if (synchDataFragment.retries == 0 ||
                (synchDataFragment.retries != 1 && synchDataFragment.retries != 2)) {
            withoutResult = true;
        } else {
            qNumResult = synchDataFragment.afterDataGoTo;
        }

        if (synchDataFragment.retries == 3) {
            // Reattempt
            MainActivity activity = (MainActivity) synchDataFragment.listener;
            activity.afterDataGoTo = synchDataFragment.afterDataGoTo;
            activity.scheduleDelayedDialog = synchDataFragment.stationConfig;
            activity.loggedUser = synchDataFragment.loggedUser;
            activity.retryConfiguration();
            return;
        }

        MainActivity activity = (MainActivity) synchDataFragment.listener;
        Log.d("PRUEBA_ERROR", "onExectionFinishedError");
        if (invalidToken) {
            activity.goToLogin();
            return;
        }
        if (!withoutResult && qNumResult != null) {
            activity.afterDataGoTo = qNumResult;
            activity.goToScreen(qNumResult);
            return;
        }
        activity.goToScreen(-33);
    }

    @Override
    public void onExecutionFinished()
    {
        long now = System.currentTimeMillis();
        SyncFragment synchDataFragment = fragment;
        // The layout is hidden on every call. The state is stopped and released only once, because
        // it is set to null afterwards.
        synchDataFragment.layout.setVisibility(View.GONE);

        if(synchDataFragment.syncState != null) {
            synchDataFragment.syncState.stop();
            synchDataFragment.syncState.release();
            synchDataFragment.syncing = false;
            synchDataFragment.syncState = null;
        }

        Log.d("SyncDataFragment", "onExecutionFinished");
        ((MainActivity)synchDataFragment.listener).onDataSynchFinished();
    }

    @Override
    public void onExecutionError(ErrorInfo error) {
        // Non-blocking: if another handler holds the lock, no message is shown, but the state
        // below is still reset.
        boolean adquirido = fragment.syncLock.tryAcquire();
        SyncFragment synchDataFragment = fragment;
        Context contextApp = synchDataFragment.context;

        if (adquirido) {
            try {
                if (!synchDataFragment.finished) {
                    //Avoid multiple error messages
                    synchDataFragment.finished = true;
                    String message = AppUtils.errorMessage(error, contextApp);
                    AppUtils.showError(contextApp, synchDataFragment.alertHost, "MainActivity", message);
                }
            } finally {
                synchDataFragment.syncLock.release();
            }
        }

        synchDataFragment.afterDataGoTo = 0;
        if ((error instanceof ConnectionError) || (error instanceof ServerError) ||
                (error instanceof TimeoutError) || (error instanceof ParseError)) {
            // retries 0 makes onExecutionFinishedError end on screen -33, since afterDataGoTo was
            // just set to 0.
            synchDataFragment.retries = 0;
            synchDataFragment.syncState.stop();
            synchDataFragment.syncing = true;
        }
    }
}
