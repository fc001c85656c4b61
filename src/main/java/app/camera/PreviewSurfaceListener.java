package app.camera;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

/**
 * Ties the TextureView surface lifecycle to the fragment's camera opening, transform update and
 * closing.
 */
public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    private final CameraFragment fragment;

    /* Constructor */
    public PreviewSurfaceListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Invocado cuando {@link android.view.TextureView} esta disponible
     *
     * @param texture El {@link SurfaceTexture} referenciado
     * @param width   El ancho de {@link SurfaceTexture}
     * @param height  El alto de {@link SurfaceTexture}
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Log.d("CameraFragment", "onSurfaceTextureAvailable");
        // The camera is opened only once the surface exists, using the view's current size.
        this.fragment.openCamera(width, height);
    }

    /**
     * Invocado cuando el tamaño de {@link SurfaceTexture} cambia
     *
     * @param texture El {@link SurfaceTexture} referenciado
     * @param width   El nuevo ancho de {@link SurfaceTexture}
     * @param height  El nuevo alto de {@link SurfaceTexture}
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        Log.d("CameraFragment", "onSurfaceTextureSizeChanged");
        // Only the transform is recomputed; the camera is not reopened.
        this.fragment.configureTransform(width, height);
    }

    /**
     * Invocado cuando el {@link SurfaceTexture} indicado queda libre. Se cierra la camara.
     *
     * @param texture La {@link SurfaceTexture} a destruir
     * @return siempre {@code true}
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        Log.d("CameraFragment", "onSurfaceTextureDestroyed");
        this.fragment.closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself. Nothing is
        // rendered to it afterwards.
        return true;
    }

    /**
     * Invocado cuando el {@link SurfaceTexture} indicado se actualiza.
     *
     * @param texture El {@link SurfaceTexture} actualizado
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
