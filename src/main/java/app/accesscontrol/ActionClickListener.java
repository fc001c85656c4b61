/*
 * Routes a click on an AccessControlFragment control by its fixed type code: 0 posts a logging
 * task to the UI thread, 1 cancels the incidence timer, clears the busy state and releases the
 * semaphore, and any other code continues after the incidence.
 */
package app.accesscontrol;

import android.view.View;

import java.text.SimpleDateFormat;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final AccessControlFragment screen;

    public ActionClickListener(AccessControlFragment accessFragment, int i) {
        this.type = i;
        this.screen = accessFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        AccessControlFragment accessFragment = this.screen;
        switch (i) {
            case 0:
                // UiTask code 0 receives this listener and reads its screen field to log the
                // visibility of the result layouts.
                accessFragment.getActivity().runOnUiThread(new UiTask(0, this));
                return;
            case 1:
                accessFragment.cancelIncidenceTimer(true);
                accessFragment.setBusy(false, true);
                accessFragment.releaseSemaphore();
                return;
            default:
                AccessControlFragment.continueAfterIncidence(accessFragment, view);
                return;
        }
    }
}
