package app.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import java.util.Arrays;

/**
 * {@link CameraDevice.StateCallback} es invocado cuando {@link CameraDevice} cambia de estado
 */
public final class CameraStateCallback extends CameraDevice.StateCallback {
    private final CameraFragment fragment;

    /* Constructor */
    public CameraStateCallback(CameraFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Invocado cuando se abre el dispositivo de la camara. Aqui se inicia la vista previa de la camara.
     *
     * @param cameraDevice La camara que se ha abierto
     */
    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // The lock is released on every callback path (opened, disconnected and error), so waiters
        // are unblocked even if setup below fails.
        this.fragment.cameraOpenCloseLock.release();
        this.fragment.cameraDevice = cameraDevice;
        try {
            final SurfaceTexture surfaceTexture = this.fragment.textureView.getSurfaceTexture();

            // The buffer size must be set before the Surface is created, so preview frames arrive
            // at previewSize.
            surfaceTexture.setDefaultBufferSize(this.fragment.previewSize.getWidth(), this.fragment.previewSize.getHeight());

            final Surface previewSurface = new Surface(surfaceTexture);

            this.fragment.previewRequestBuilder = this.fragment.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            this.fragment.previewRequestBuilder.addTarget(previewSurface);

            // Both the preview surface and the reader surface must be declared here. Later
            // requests can only target surfaces that belong to the session. A null handler
            // delivers callbacks on the calling thread's looper.
            this.fragment
                    .cameraDevice
                    .createCaptureSession
                            (Arrays.asList(previewSurface, this.fragment.imageReader.getSurface()),
                                    new SessionStateCallback(this.fragment), null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invocado cuando la camara ya no esta disponible. Se libera el CameraDevice recibido.
     *
     * @param cameraDevice La camara que se ha desconectado
     */
    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        this.fragment.cameraOpenCloseLock.release();
        // The field is cleared so that other code sees no open camera.
        cameraDevice.close();
        this.fragment.cameraDevice = null;
    }

    /**
     * Invocado cuando la camara entra en estado de error. Se libera el CameraDevice recibido y se cierra
     * la actividad.
     *
     * @param cameraDevice La camara que se encuentra en estado de error
     * @param error        El error en curso
     */
    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        this.fragment.cameraOpenCloseLock.release();
        cameraDevice.close();
        this.fragment.cameraDevice = null;

        // getActivity returns null once the fragment is detached; in that case nothing is
        // finished.
        final Activity activity = this.fragment.getActivity();

        if (null != activity) {
            activity.finish();
        }
    }
}
