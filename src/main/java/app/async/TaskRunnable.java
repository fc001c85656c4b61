/*
 * Handles one NFC read on the access screen. It checks the location fix first, then
 * validationSemaphore, so a read goes on only when a permit is free. A tag that is valid and meant
 * for this station starts an access in ENTRADAS_SALIDAS mode, and this method does not release the
 * permit on that path. Any other read shows a denied AccessValidation and releases the permit in a
 * finally block. A read that arrives while no permit is free is only logged.
 */
package app.async;

import android.util.Log;
import android.widget.Toast;

import app.accesscontrol.AccessControlFragment;

import java.util.concurrent.Semaphore;

import app.nfc2.TagRecordInfo;
import app.access.AccessError;
import app.access.AccessResponse;
import app.access.AccessValidation;
import app.model.OperationMode;
import es.gartetix.pgplanning.pgtime.R;

/**
 * Runnable chosen by kind: 2 handles an NFC tag read on the access screen (source the
 * AccessControlFragment, payload the TagRecordInfo or null, target the tag id as hex text).
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run: only 2 does any work, and every other value returns at once.
     */
    public final int kind;
    /**
     * Tag id as hex text, shown as the message when no TagRecordInfo is present.
     */
    public Object target;
    public Object payload;
    public Object source;

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                final AccessControlFragment fragment = (AccessControlFragment)source;
                final TagRecordInfo tagInfo = (TagRecordInfo)payload;
                String hexTagId = (String)target;
                // This default error stays when tagInfo is null, or when it is invalid without the
                // noToKen crc.
                AccessError error = AccessError.NFC_HCE_NOT_CONFIGURED;
                Semaphore semaphore = fragment.validationSemaphore;
                // When location is required but there is no fix yet, the read is dropped without
                // touching the semaphore. The reset timer and the shown result are cleared, and
                // user activity is recorded.
                if (fragment.config.file.useLocation && !fragment.locationTracker.hasFix) {
                    Log.d("FichajeNFC", "Lectura de c\u00f3digo ignorado, esperando a que la ubicaci\u00f3n est\u00e9 disponible.");
                    Toast.makeText(fragment.activityContext, R.string.location_waiting, Toast.LENGTH_LONG).show();
                    fragment.cancelResetTimer();
                    fragment.clearResult();
                    fragment.onUserActivity();
                } else if (semaphore.tryAcquire()) {
                    Log.d("FichajeNFC", "Etiqueta NFC '\"+hexTagId+\"' leida, se lanza el proceso de validaci\u00f3n.);\"");
                                        fragment.cancelResetTimer();
                    fragment.clearResult();
                    if (tagInfo != null && tagInfo.isValid() && fragment.isTagForThisStation(tagInfo)) {
                        fragment.setScreenSaverVisible(false, false);
                        int fileId = tagInfo.fileId;
                        // A fileId of -99 clears selectedFile, and any other value is boxed into
                        // it.
                        fragment.selectedFile = (fileId != -99) ? Integer.valueOf(fileId) : null;
                        fragment.startAccess(OperationMode.ENTRADAS_SALIDAS, null, tagInfo.toString());
                    } else {
                        try {
                            // The try makes sure the permit is returned even if the UI or sound
                            // calls throw.
                            fragment.setScreenSaverVisible(false, true);
                            if (tagInfo == null) {
                                fragment.messageText.setText(hexTagId);
                            } else {
                                // Invalid with crc noToKen gives NFC_HCE_NOT_LOGED, any other
                                // invalid tag keeps the default, and valid gives null. A station
                                // mismatch then overrides all of these, so an invalid noToKen tag
                                // for another station ends with NFC_CODE_NOT_MATCH_PFIJO.
                                if (!tagInfo.isValid()) {
                                    if (tagInfo.crc.equals("noToKen")) {
                                        error = AccessError.NFC_HCE_NOT_LOGED;
                                    }
                                } else {
                                    error = null;
                                }
                                if (!fragment.isTagForThisStation(tagInfo)) {
                                    error = AccessError.NFC_CODE_NOT_MATCH_PFIJO;
                                }
                            }
                            fragment.playSound(fragment.rejectSoundId);
                            final AccessValidation accessValidation = new AccessValidation();
                            accessValidation.response = AccessResponse.ACCESO_DENEGADO;
                            accessValidation.error = error;
                            accessValidation.code = 0;
                            Log.d("resultadoAcceso", accessValidation.toString());
                            fragment.showValidationResult(accessValidation, false);
                        } finally {
                            semaphore.release();
                        }
                    }
                } else {
                    Log.d("FichajeNFC", "Lectura de c\u00f3digo ignorado debido a validaci\u00f3n en proceso.");
                }
            }
            break;
            default:
                return;
        }
    }

    /**
     * Parameters come in the order source, payload, target, kind, which differs from the order of
     * the field declarations.
     */
    public TaskRunnable(final Object source, final Object payload, final Object target, final int kind) {
        this.kind = kind;
        this.source = source;
        this.payload = payload;
        this.target = target;
    }
}
