/*
 * Single callback through which the camera's finished picture reaches the access screen.
 */
package app.camera;

/**
 * Receives the picture taken by CameraFragment, as a Base64 JPEG already mirrored and rotated.
 * It is called on the camera's background thread.
 */
public interface CameraListener {
    void onImageSaved(String photo);
}
