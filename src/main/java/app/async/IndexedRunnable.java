/*
 * For kind 3, lets one card read start an access on the fragment. The read must first pass the
 * location check and then the fragment's validation semaphore. The semaphore is only tried, never
 * waited on, so a read that arrives while a validation holds it is logged and dropped. This
 * runnable never releases the semaphore itself. Any other kind returns at once.
 */
package app.async;

import android.util.Log;
import android.widget.Toast;

import app.accesscontrol.AccessControlFragment;
import app.model.OperationMode;
import app.nfc2.CardInfoRecord;
import es.gartetix.pgplanning.pgtime.R;

/**
 * Posted on the UI thread by MainActivity when an NFC card without the app's record is read on the
 * access control screen (kind 3): the card's id is validated as an NFC tag, as TaskRunnable kind 2
 * does for the app's own tag records.
 */
public final class IndexedRunnable implements Runnable {
    public final AccessControlFragment fragment;
    public final int kind;
    public final CardInfoRecord card;

    public IndexedRunnable(AccessControlFragment fragment, int kind, Object card) {
        this.fragment = fragment;
        this.kind = kind;
        // The cast happens when the runnable is built, so a card object of another type fails at
        // construction rather than when the runnable runs.
        this.card = (CardInfoRecord) card;
    }

    @Override
    public final void run() {
        if (kind != 3) {
            return;
        }
        AccessControlFragment fragment = this.fragment;
        // While a required location is not ready, the read is dropped before the semaphore is taken
        if (fragment.config.file.useLocation && (fragment.locationTracker == null || !fragment.locationTracker.hasFix)) {
            Log.d("FichajeNFC", "Lectura de c\u00f3digo ignorado, esperando a que la ubicaci\u00f3n est\u00e9 disponible.");
            Toast.makeText(fragment.activityContext, R.string.location_waiting, Toast.LENGTH_LONG).show();
            // The waiting branch and the accepted branch both cancel the reset timer and clear the
            // result; the busy branch leaves the screen unchanged.
            fragment.cancelResetTimer();
            fragment.clearResult();
            fragment.onUserActivity();
        } else if (fragment.validationSemaphore.tryAcquire()) {
            Log.d("FichajeNFC", "Tarjeta NFC '" + card.hexTechId + "' leida, se lanza el proceso de validaci\u00f3n.");
            fragment.cancelResetTimer();
            fragment.clearResult();
            fragment.setScreenSaverVisible(false, false);
            // The card holds no plan, so the server finds the file from the tag
            fragment.selectedFile = null;
            fragment.startAccess(OperationMode.ENTRADAS_SALIDAS, card.hexTechId, null);
        } else {
            Log.d("FichajeNFC", "Lectura de c\u00f3digo ignorado debido a validaci\u00f3n en proceso.");
        }
    }
}
