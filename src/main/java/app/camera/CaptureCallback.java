package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import app.accesscontrol.AccessControlFragment;

/**
 * Listener disparado cuando el {@link CaptureRequest} es finalizado y {@link CaptureResult} esta listo
 */
public final class CaptureCallback extends CameraCaptureSession.CaptureCallback {
    private final CameraFragment fragment;
    private final int mode;

    /* Constructor */
    public CaptureCallback(CameraFragment fragment, int mode) {
        super();
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Invocado cuando la captura se ha completado
     *
     * @param session La sesión que produjo el resultado
     * @param request La solicitud de captura que se vincula con este resultado
     * @param result  El resultado de la captura
     */
    @Override
    public void onCaptureCompleted
    (CameraCaptureSession session, CaptureRequest request,
     TotalCaptureResult result) {
        // Mode 0 drives the focus and exposure state machine; any other mode handles completion of
        // the still capture.
        switch (mode) {
            case 0:
                this.process(result);

                break;

            default:
                final CameraFragment fragment = this.fragment;

                final AccessControlFragment listener = fragment.listener;

                // The sound plays only if the listener exists and sound is enabled in its
                // configuration.
                if ((listener != null) && listener.config.file.cameraSound) {
                    listener.playSound(listener.captureSoundId);
                }

                Log.d
                        ("CameraFragment",
                                "Image taken");

                final CaptureCallback captureCallback = fragment.captureCallback;

                try {
                    // Cancelling the AF trigger releases the focus lock held for the capture.
                    fragment.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

                    {
                        final CaptureRequest.Builder requestBuilder = fragment.previewRequestBuilder;

                        if (fragment.flashSupported) {
                            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                        }
                    }

                    {
                        final CameraCaptureSession captureSession = fragment.captureSession;

                        if (captureSession != null) {
                            // A one-shot request applies the cancel. afState then returns to 0, so
                            // process ignores results until the next capture sequence starts. The
                            // repeating preview request is restarted afterwards.
                            captureSession.capture
                                    (fragment.previewRequestBuilder.build(), captureCallback,
                                            fragment.backgroundHandler);

                            // se vuelve al estado de vista previa
                            fragment.afState = 0;

                            //tras la captura, se debe reestablecer el request de vista previa
                            fragment.captureSession.setRepeatingRequest
                                    (fragment.previewRequest, captureCallback,
                                            fragment.backgroundHandler);
                        } else {
                            Log.d
                                    ("CameraFragment",
                                            "mCaptureSession es null");
                        }
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Invocado cuando hay resultados parciales de la captura
     *
     * @param session La sesión que produjo el resultado
     * @param request La solicitud de captura que se vincula con este resultado
     * @param result  El resultado parcial de la captura
     */
    @Override
    public void onCaptureProgressed
    (CameraCaptureSession session, CaptureRequest request,
     CaptureResult result) {
        switch (mode) {
            case 0:
                // Partial results also feed the state machine, so a transition can happen before
                // the full result arrives.
                this.process(result);

                break;

            default:
                // Outside mode 0, partial results are ignored.
                super.onCaptureProgressed(session, request, result);
        }
    }

    /*
     * Estados de la captura: 1 = esperando el bloqueo del enfoque, 2 = esperando la pre-captura,
     * 3 = esperando el fin de la pre-captura, 4 = imagen tomada.
     */
    public void process(CaptureResult result) {
        // States 0 and 4 have no case, so results in those states change nothing.
        switch (this.fragment.afState) {
            case 1: {// esperando el bloqueo del enfoque
                final Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);

                // A device that reports no AF state is shot immediately, without waiting for
                // focus.
                if (null == afState) {
                    // tomamos una imagen
                    this.fragment.captureStillPicture();
                } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                        || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                    final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

                    // A missing AE state is treated as ready, the same as a converged one.
                    if ((null == aeState) ||// se verifica manualmente el valor
                            (CaptureResult.CONTROL_AE_STATE_CONVERGED == aeState)) {// auto-exposure logra algo estable
                        // el enfoque y la exposición son válidos para la captura de una imagen

                        this.fragment.afState = 4;

                        this.fragment.captureStillPicture();
                    } else {
                        try {
                            // se dispara la pre-captura de auto-exposure
                            this.fragment.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

                            // The state moves to 2 before the request is sent, so the results of
                            // that request are handled as waiting for precapture.
                            this.fragment.afState = 2;

                            this.fragment.captureSession.capture
                                    (this.fragment.previewRequestBuilder.build(), this.fragment.captureCallback,
                                            this.fragment.backgroundHandler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (CaptureResult.CONTROL_AF_STATE_INACTIVE == afState) {
                    // An inactive AF state means focus cannot lock, so the trigger is cancelled
                    // and the picture taken anyway. Any other AF state, such as scanning, stays in
                    // state 1 until a later result.
                    this.fragment.previewRequestBuilder.set
                            (CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

                    this.fragment.afState = 4;

                    this.fragment.captureStillPicture();
                }

                break;
            }

            case 2: {// esperando que inicie la pre-captura
                final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

                // Entering precapture, requiring flash, or reporting no AE state all count as
                // precapture having started.
                if ((null == aeState)
                        || (CaptureResult.CONTROL_AE_STATE_PRECAPTURE == aeState)
                        || (CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED == aeState)) {
                    this.fragment.afState = 3;
                }

                break;
            }

            case 3: {// esperando que finalice la pre-captura
                final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

                // The picture is taken as soon as AE leaves the precapture state.
                if ((null == aeState)// se verifica manualmente el valor
                        || (CaptureResult.CONTROL_AE_STATE_PRECAPTURE != aeState)) {
                    this.fragment.afState = 4;

                    this.fragment.captureStillPicture();
                }
            }
        }
    }
}
