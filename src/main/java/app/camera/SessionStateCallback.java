package app.camera;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import app.accesscontrol.AccessControlFragment;
import app.accesscontrol.UiTask;

/**
 * Listener que se llama cuando se completa la configuración de una sesión.
 * Cuando la configuración se completa, se invoca {@link #onConfigured(CameraCaptureSession) onConfigured}
 * . Si falla, entonces se llama a {@link #onConfigureFailed(CameraCaptureSession) onConfigureFailed}.
 */
public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    private final CameraFragment fragment;

    /**
     * Constructor para {@link CameraCaptureSession.StateCallback}
     */
    public SessionStateCallback(CameraFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Invocado cuando la sesión queda configurada y puede iniciar el procesamiento de capturas
     *
     * @param session La sesión configurada
     */
    @Override
    public void onConfigured(CameraCaptureSession session) {
        // The camera may be closed before the session finishes configuring. Nothing is started in
        // that case.
        if (null != this.fragment.cameraDevice) {
            if (null != this.fragment.previewRequestBuilder) {
                // cuando la sesion termina de configurarse, se inicia la vista previa

                this.fragment.captureSession = session;
                try {
                    {
                        final CaptureRequest.Builder requestBuilder = this.fragment.previewRequestBuilder;

                        // Flash is only requested when the device supports it; AF mode is always
                        // taken from afMode.
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, this.fragment.afMode);

                        if (this.fragment.flashSupported) {
                            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                        }
                    }

                    {
                        final AccessControlFragment presenter = this.fragment.presenter;

                        if (presenter != null) {
                            // The presenter is refreshed before the repeating request starts.
                            presenter.handleCameraPreview();
                        }
                    }

                    // The built request is stored so CaptureCallback can restart the preview after
                    // a still capture.
                    this.fragment.previewRequest = this.fragment.previewRequestBuilder.build();

                    this.fragment.captureSession.setRepeatingRequest
                            (this.fragment.previewRequest, this.fragment.captureCallback,
                                    this.fragment.backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Invocado cuando no se pudo configurar la sesión.
     *
     * @param session La sesión configurada
     */
    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        final Activity activity = this.fragment.getActivity();

        if (null != activity) {
            // The task is posted to the UI thread because this callback may run on another thread.
            // Nothing is posted if the fragment is detached.
            activity.runOnUiThread(new UiTask(1, activity));
        }
    }
}
