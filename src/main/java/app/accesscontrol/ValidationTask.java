/*
 * Runs an access-code validation off the UI thread for the access-control fragment. It disables
 * the controls first, then picks a path by mode and by whether several entries are configured.
 * Mode 1 waits on the fragment's validation semaphore before anything else. Mode 2 goes through
 * the NFC tag lookup, and other modes may stop to ask for an incidence before validating online.
 */
package app.accesscontrol;

import app.dispatch.TaskRunnable;
import app.model.Incidence;
import app.model.OperationMode;

import android.util.Log;

import java.util.ArrayList;

public final class ValidationTask implements Runnable {
    public final Integer itemId;
    public final int mode;
    public final String code;
    public final Incidence handler;
    public final AccessControlFragment screen;
    public final OperationMode operation;
    public final String data;

    public ValidationTask(int mode, Incidence handler, OperationMode operation, AccessControlFragment screen, Integer itemId, String code, String data) {
        this.screen = screen;
        this.mode = mode;
        this.operation = operation;
        this.code = code;
        this.data = data;
        this.itemId = itemId;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Integer id = itemId;
        int mode = this.mode;
        AccessControlFragment screen = this.screen;
        try {
            // Only mode 1 is serialized here; if the wait is interrupted, the catch logs it and no
            // validation runs.
            if(mode==1) screen.validationSemaphore.acquire();
            screen.getActivity().runOnUiThread(new EnableControlsTask(screen, false));
            if(screen.config.hasMultipleEntries() && mode!=1) {
                if(mode!=2) {
                    screen.selectedFile = itemId;
                    screen.getActivity().runOnUiThread(new TaskRunnable(21, this));
                    ArrayList incidencesForEmployee = screen.getIncidencesForEmployee(id);
                    // When the employee has more than one incidence, PendingShowTask is posted to
                    // the UI thread and this task returns without validating.
                    if(incidencesForEmployee!=null && incidencesForEmployee.size()>1) {
                        screen.continueListener = null;
                        screen.getActivity().runOnUiThread(new PendingShowTask(screen, this.operation, id, this.code, this.data, this.mode));
                        return;
                    }
                    AccessControlFragment.validateCodeOnline(this.mode, null, this.operation, screen, id, this.code, this.data);
                } else {
                    screen.selectedFile = null;
                    AccessControlFragment.getPlanFromNfcTagOnline(screen, this.operation, this.code, this.data);
                }
            }
            else {  // !(screen.config.hasMultipleEntries() && mode!=1)
                // Single-entry configurations and mode 1 go straight to online validation with the
                // incidence given at construction.
                AccessControlFragment.validateCodeOnline(this.mode, this.handler, this.operation, screen, id, this.code, this.data);
            }
        }
        catch (InterruptedException e) {
            Log.d("validacionCodigo", "InterruptedException: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
