package app.dialogs;

import app.dispatch.TaskRunnable;
import app.location.AppUtils;
import app.network.ActionListener;
import app.network.ErrorCallback;
import app.network.ProgressCallback;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import app.support.MainActivityTask;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Callbacks for a whole sync run: progress, errors, and the final ok, error and finish
 * notifications. kind 0 shows the port-connecting text, and any other kind posts a TaskRunnable on
 * the UI thread. The finish (kind 3, on the last request) reports the ok or error end, then the
 * end of the sync.
 */
public final class SyncCallback implements ProgressCallback, ErrorCallback, ActionListener {
    public final int kind;
    public final SyncFragment fragment;

    public SyncCallback(SyncFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onActionStarted(){
        // The first request is sent from the sync thread: its views are updated on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::onActionStarted);
            return;
        }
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
                Activity hostActivity = fragment.getActivity();
                // A fragment with no host activity drops the update.
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new TaskRunnable(20, this));
                }
            }
            break;
        }
    }

    public void onExecutionFinishedOk()
    {
        Log.d("SyncDataFragment", "onExecutionFinishedOK");
        SyncFragment synchDataFragment = fragment;
        ((MainActivity)synchDataFragment.listener).afterDataGoTo = synchDataFragment.afterDataGoTo;
        ((MainActivity)synchDataFragment.listener).config = synchDataFragment.stationConfig;
        ((MainActivity)synchDataFragment.listener).loggedUser = synchDataFragment.loggedUser;
        ((MainActivity)synchDataFragment.listener).employees = synchDataFragment.employees;
        ((MainActivity)synchDataFragment.listener).incidences = synchDataFragment.incidents;
        ((MainActivity)synchDataFragment.listener).extraList = synchDataFragment.shiftTypes;
        ((MainActivity)synchDataFragment.listener).empCodes = synchDataFragment.employeeCodes;
        ((MainActivity)synchDataFragment.listener).serverTime = synchDataFragment.serverTime;

        ((MainActivity)synchDataFragment.listener).scheduleNextDayReset();
    }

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
            activity.config = synchDataFragment.stationConfig;
            activity.loggedUser = synchDataFragment.loggedUser;
            activity.checkPlanExpired();
            return;
        }

        MainActivity activity = (MainActivity) synchDataFragment.listener;
        Log.d("PRUEBA_ERROR", "onExectionFinishedError");
        if (invalidToken) {
            activity.performLogout();
            return;
        }
        if (!withoutResult && qNumResult != null) {
            activity.afterDataGoTo = qNumResult;
            activity.showSection(qNumResult);
            return;
        }
        activity.showSection(-33);
    }

    @Override
    public void onActionFinished()
    {
        long now = System.currentTimeMillis();
        SyncFragment synchDataFragment = fragment;
        // syncing true means a handler stopped the sync on an error.
        boolean stoppedByError = synchDataFragment.syncing;
        MainActivity host = (MainActivity) synchDataFragment.listener;
        // The layout is hidden on every call. The queue is stopped only once, because
        // it is set to null afterwards.
        synchDataFragment.layout.setVisibility(View.GONE);

        if(synchDataFragment.syncState != null) {
            synchDataFragment.syncState.stop();
            synchDataFragment.syncing = false;
            synchDataFragment.syncState = null;
        }

        Log.d("SyncDataFragment", "onExecutionFinished");
        if (stoppedByError) {
            // The error path shows its own screen: the sync only ends and the menu comes back.
            host.dataSynched = false;
            host.drawerDisabled = false;
            host.runOnUiThread(new MainActivityTask(host, 11));
            onExecutionFinishedError();
            return;
        }
        onExecutionFinishedOk();
        host.onDataSynchFinished();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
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
                    String message = AppUtils.getErrorMessage(error, contextApp);
                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost, "MainActivity", message);
                }
            } finally {
                synchDataFragment.syncLock.release();
            }
        }

        synchDataFragment.afterDataGoTo = 0;
        if ((error instanceof NetworkError) || (error instanceof ServerError) ||
                (error instanceof TimeoutError) || (error instanceof ParseError)) {
            // retries 0 makes onExecutionFinishedError end on screen -33, since afterDataGoTo was
            // just set to 0.
            synchDataFragment.retries = 0;
            synchDataFragment.syncState.stop();
            synchDataFragment.syncing = true;
        }
    }
}
