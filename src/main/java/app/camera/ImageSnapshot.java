/*
 * Holds one camera frame and turns it, on demand, into a Base64 JPEG string. setFrame stores a new
 * image with its mirror flag and rotation, and clears every cached result. encode then reads the
 * bytes of the image's first plane, or a buffer already set. It decodes them to a bitmap, flips
 * and rotates it as needed, compresses it, and caches both the bitmap and the string.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class ImageSnapshot {
    public Bitmap bitmap;
    public Image sourceImage;
    public ByteBuffer buffer;
    public boolean mirrored;
    public int rotation;
    public String encodedJpeg;

    /**
     * Constructor público
     */
    public ImageSnapshot() {
        super();
    }

    /* Codifica en Base64, como JPEG, la imagen capturada por la camara. */
    public String encode(int quality) {
        // Any quality outside 0 to 100 falls back to 80, so -5 or 150 both encode at 80.
        if ((quality < 0) || (quality > 100))
            quality = 80;

        // The cached string is reused only at quality 100, so any other quality compresses again
        // on each call. The decoded bitmap is still reused.
        if ((this.encodedJpeg == null) || (100 != quality)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            if (this.bitmap == null) {
                if (this.buffer == null)
                    if (this.sourceImage != null) this.buffer = this.sourceImage.getPlanes()[0].getBuffer();

                if (this.buffer == null) {
                    // No hay imagen de la que leer
                } else {
                    int bufferLength = this.buffer.remaining();
                    byte[] data = new byte[bufferLength];

                    // Reading moves the buffer's position to its limit, so it can be decoded once;
                    // later calls rely on the cached bitmap.
                    this.buffer.get(data);

                    this.bitmap = BitmapFactory.decodeByteArray(data, 0, bufferLength, null);

                    if (this.bitmap != null) {
                        if (this.mirrored) {
                            // se respeta el density de la imagen original
                            final int density = this.bitmap.getDensity();

                            final Matrix matrix = new Matrix();

                            // A scale of -1 on x and 1 on y flips the image left to right.
                            matrix.preScale(-1.0f, 1.0f);

                            this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, false);

                            this.bitmap.setDensity(density);
                        }

                        if (this.rotation != 0) {// no giramos si no es necesario
                            // giramos la imagen

                            final Bitmap bitmap = this.bitmap;

                            final int width = bitmap.getWidth(), height = bitmap.getHeight();

                            final Matrix originalMatrix = new Matrix();

                            originalMatrix.postRotate(this.rotation);

                            // For 90 or 270 degrees, createBitmap swaps width and height.
                            // Filtering is on to smooth the rotated pixels.
                            this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, originalMatrix, true);
                        }


                    }
                }
            }

            if (this.bitmap == null) {
                this.encodedJpeg = null;
            } else {
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

                final byte[] array = outputStream.toByteArray();

                // Flag 0 is Base64.DEFAULT, which inserts line breaks into the output.
                this.encodedJpeg = Base64.encodeToString(array, 0);
            }
        }

        return this.encodedJpeg;
    }

    public void setFrame(Image image, boolean mirrored, int rotation) {
        this.sourceImage = image;
        this.buffer = null;

        this.bitmap = null;
        this.encodedJpeg = null;
        this.mirrored = mirrored;
        this.rotation = rotation;
    }
}
