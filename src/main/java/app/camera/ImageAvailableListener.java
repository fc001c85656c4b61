package app.camera;

import android.media.Image;
import android.media.ImageReader;

import app.async.ImageSaveTask;

/**
 * Listener invocado cuando hay una nueva imagen disponible en el {@link ImageReader}
 */
public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    private final CameraFragment fragment;

    /* Constructor */
    public ImageAvailableListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Se invoca cuando una imagen nueva está lista. Se libera la imagen anterior y la nueva se procesa en
     * segundo plano.
     *
     * @param reader el reader que tiene la nueva imagen
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        // A single snapshot is reused across frames and shared with the background task.
        if (this.fragment.imageSaver == null) {
            final ImageSnapshot snapshot = new ImageSnapshot();
            snapshot.setFrame(null, this.fragment.facingFront, this.fragment.displayRotation);
            this.fragment.imageSaver = snapshot;
        } else {
            final Image previous = this.fragment.imageSaver.sourceImage;
            // Closing the previous Image returns its buffer to the reader. acquireNextImage fails
            // once the reader's maximum number of open images is reached.
            if (previous != null)
                previous.close();
            this.fragment.imageSaver.setFrame(null, this.fragment.facingFront, this.fragment.displayRotation);
        }
        this.fragment.backgroundHandler.post(new ImageSaveTask(reader.acquireNextImage(), this.fragment.facingFront, this.fragment.displayRotation, this.fragment.imageSaver, this.fragment.listener));
    }
}
