/*
 * Runnable whose kind field picks one of two jobs, and each job has its own constructor. The
 * camera constructor fixes kind at 0 and fills the image fields. The general constructor takes the
 * kind from the caller and leaves those fields unset, so a kind 0 task built that way would reach
 * a null snapshot in run. Any kind other than 0 or 6 returns without doing anything.
 */
package app.async;

import android.media.Image;
import android.widget.Button;

import app.accesscontrol.UiTask;
import app.camera.CameraListener;
import app.camera.ImageSnapshot;
import app.dialog.ShowDialogTask;
import android.content.DialogInterface;

/**
 * Kind 0 (camera constructor) runs on the camera thread: it loads the new Image into the shared
 * snapshot, encodes it as a Base64 JPEG and hands it to the listener. Kind 6 runs on the UI thread
 * and writes the countdown text of the location dialog on its positive button.
 */
public final class ImageSaveTask implements Runnable {
    public final int kind;
    /**
     * For kind 6 this must be a UiTask whose target is the ShowDialogTask that holds the dialog;
     * run casts it both ways without checking.
     */
    public final Object owner;
    public final String text;
    public final boolean flag;
    public Image image;
    public boolean facingFront;
    public int rotation;
    public ImageSnapshot snapshot;
    public CameraListener listener;

    public ImageSaveTask(Image image, boolean facingFront, int rotation, ImageSnapshot snapshot, CameraListener listener) {
        this.kind = 0;
        this.owner = null;
        this.text = null;
        this.flag = false;
        this.image = image;
        this.facingFront = facingFront;
        this.rotation = rotation;
        this.snapshot = snapshot;
        this.listener = listener;
    }

    public ImageSaveTask(Object owner, String text, int kind, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The snapshot mirrors a front camera picture and turns it by the configured
                // rotation before it is encoded.
                snapshot.setFrame(image, facingFront, rotation);
                String photo = snapshot.encode(80);
                // Without a listener the encoded photo is built and then dropped.
                if (listener != null) {
                    listener.onImageSaved(photo);
                }
                return;
            }
            case 6: {
                ShowDialogTask task = (ShowDialogTask) ((UiTask) owner).target;
                // AlertDialog.getButton returns null when the dialog has no positive button, which
                // is why the text is only set after the check.
                Button button = task.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setText(text);
                }
                return;
            }
            default:
                return;
        }
    }
}
