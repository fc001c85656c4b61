/*
 * Drives the general configuration screen of a configured station through the navigation menu and
 * checks that its choices survive a restart. It also checks how a stored rotation turns a saved
 * photo. The first test opens the screen with openFromMenu, changes every control and saves. It
 * then destroys the activity, builds a fresh one, reopens the screen and reads both the widgets
 * and the raw shared preferences. The second test builds a two-colour JPEG in takePhoto, wraps it
 * in JpegImage, runs ImageSaveTask on the test thread and decodes the Base64 text the task hands
 * back.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Image;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.accesscontrol.AccessControlFragment;
import app.async.ImageSaveTask;
import app.camera.ImageSnapshot;
import app.camera.Rotation;
import app.dialogs.GeneralConfigFragment;
import app.model.LocaleItem;
import app.preferences.AppPreferences;

/** J15 general configuration, reached from the navigation menu of a configured (non-kiosk) station. */
@RunWith(RobolectricTestRunner.class)
public class GeneralConfigTest extends AppTestSupport {

    @Test
    public void savedChoicesAreReadBackAfterRestart() {
        // The controller is kept, not just the activity, because the test later pauses, stops and
        // destroys it to force a fresh start.
        ActivityController<MainActivity> controller = startConfiguredApp();
        GeneralConfigFragment screen = openFromMenu(controller.get());
        assertEquals(View.VISIBLE, screen.languageSection.getVisibility());
        // Four language entries are offered; position 2 is the one later expected to carry the
        // en_US tag.
        assertEquals(4, screen.languageSpinner.getAdapter().getCount());
        // These are the defaults before any save: the autodetect entry, rotation ZERO, photo
        // capture on and the second switch off. The reloaded screen must differ from each of them.
        assertEquals("autodetect_SYS", ((LocaleItem) screen.languageSpinner.getSelectedItem()).localeTag);
        assertEquals(Rotation.ZERO, screen.rotationSpinner.getSelectedItem());
        assertTrue(screen.capturePhotoSwitch.isChecked());
        assertFalse(screen.secondSwitch.isChecked());
        // A condition that never holds makes waitFor spend its whole timeout, so this line is a
        // plain 500 ms pause.
        waitFor(() -> false, 500); // the escape-from-error timer (DelayedTask 0 -> TaskRunnable 17) runs

        // Index 1 of the rotation spinner is the entry read back as NOVENTA, and each click flips
        // its switch away from the default checked above.
        screen.languageSpinner.setSelection(2);
        screen.rotationSpinner.setSelection(1);
        screen.capturePhotoSwitch.performClick();
        screen.secondSwitch.performClick();
        assertEquals("en_US", screen.selectedLanguage.localeTag);
        // Saving applies the locale at once: both the JVM default and the activity's resource
        // configuration change before any restart.
        screen.saveButton.performClick();
        assertEquals(Locale.US, Locale.getDefault());
        assertEquals(Locale.US, controller.get().getResources().getConfiguration().getLocales().get(0));

        // The activity is closed and started again; it syncs back to the access screen.
        controller.pause().stop().destroy();
        // A brand-new activity has only persisted state to show; the 15 s wait covers its sync
        // back to the access screen before the menu is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("back on the access screen", waitFor(() -> section(main) instanceof AccessControlFragment
                && section(main).getView() != null, 15000));
        GeneralConfigFragment again = openFromMenu(main);
        assertEquals("en_US", ((LocaleItem) again.languageSpinner.getSelectedItem()).localeTag);
        assertEquals(Rotation.NOVENTA, again.rotationSpinner.getSelectedItem());
        assertFalse(again.capturePhotoSwitch.isChecked());
        assertTrue(again.secondSwitch.isChecked());
        // The raw preference keys are checked as well as the widgets, to show where save stored
        // each value.
        AppPreferences prefs = main.config.prefs;
        assertTrue("the connection-error screen's option", prefs.isSecondOptionEnabled());
        // getBoolean is given true as its default, so a false result can only come from a stored
        // value.
        assertFalse(((SharedPreferences) prefs.sharedPreferences).getBoolean("afCapturePhoto", true));
        // The default of 0 likewise means 90 must have been written, which is the degrees for the
        // NOVENTA entry picked at index 1.
        assertEquals(90, ((SharedPreferences) prefs.sharedPreferences).getInt("rotationDegrees", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedRotationTurnsThePhoto() {
        // The degrees the save button stores for each choice (ClickListener 1: Rotation.degrees),
        // as CameraFragment reads them back and hands them to ImageSaveTask.
        int degrees = Rotation.DOSCIENTOSSETENTA.degrees;
        // DOSCIENTOSSETENTA carries 270 degrees, the value takePhoto passes to ImageSaveTask.
        assertEquals(270, degrees);
        Bitmap photo = takePhoto(degrees);
        // The 40x20 source comes back 20 wide and 40 tall, so the turn swapped width and height.
        assertEquals(20, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // Turned by 270 (counter-clockwise): the blue right edge of the 40x20 picture is now at the top.
        assertTrue(Color.blue(photo.getPixel(10, 2)) > 200 && Color.red(photo.getPixel(10, 2)) < 60);
        // Pixel (10, 37) sits in the bottom band, where the red left half ended up. The loose
        // colour thresholds allow for JPEG compression shifting the values.
        assertTrue(Color.red(photo.getPixel(10, 37)) > 200 && Color.blue(photo.getPixel(10, 37)) < 60);
    }

    /**
     * Fails unless the menu item is visible, then fires it as a menu action and waits up to 5 s
     * until content_frame holds a GeneralConfigFragment with a created view. It also checks the
     * currentSection value the activity sets for this screen before returning the fragment.
     */
    private static GeneralConfigFragment openFromMenu(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue("the menu offers the general configuration", nav.getMenu().findItem(R.id.nav_general_config).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_general_config, 0);
        assertTrue("the general configuration shows", waitFor(() -> section(main) instanceof GeneralConfigFragment
                && section(main).getView() != null, 5000));
        assertEquals(-44, main.currentSection);
        return (GeneralConfigFragment) section(main);
    }

    /**
     * Returns whatever fragment fills content_frame, or null when none does; callers poll it
     * inside waitFor.
     */
    private static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A 40x20 JPEG (left half red, right half blue) handed to ImageSaveTask as the camera's Image. */
    private static Bitmap takePhoto(int rotation) {
        // Every pixel is set: columns with x below 20 are red and the remaining 20 columns are
        // blue.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                source.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 95 keeps the two colours far enough apart for the threshold checks after
        // decoding.
        source.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        AtomicReference<String> saved = new AtomicReference<>();
        // run() executes the task on the test thread, so the saved::set callback has filled the
        // reference before the next line checks it.
        new ImageSaveTask(new JpegImage(jpeg.toByteArray()), false, rotation, new ImageSnapshot(), saved::set).run();
        assertNotNull("the photo is handed over", saved.get());
        // The task hands over Base64 text, which is decoded back to JPEG bytes and then to a
        // Bitmap.
        byte[] out = Base64.decode(saved.get(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(out, 0, out.length);
    }

    /** The camera's JPEG Image: one plane holding the encoded bytes. */
    private static final class JpegImage extends Image {
        /**
         * ByteBuffer.wrap shares the array without copying, so the plane exposes exactly the
         * encoded bytes.
         */
        private final ByteBuffer data;

        JpegImage(byte[] bytes) {
            data = ByteBuffer.wrap(bytes);
        }

        /**
         * Fixed answers; width and height match the 40x20 source bitmap.
         */
        @Override public int getFormat() { return 256; }
        @Override public int getWidth() { return 40; }
        @Override public int getHeight() { return 20; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        /**
         * A single plane carries the data. Only getBuffer matters here, and both strides are
         * returned as zero.
         */
        @Override public Plane[] getPlanes() {
            return new Plane[] { new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return data; }
            } };
        }
    }
}
