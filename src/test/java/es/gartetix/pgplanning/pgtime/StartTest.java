/*
 * Drives the launcher path end to end under Robolectric with native graphics. The splash activity
 * must start MainActivity and finish. MainActivity, built from that same intent, first asks for
 * the overlay permission, and once the person declines it shows the login fragment in its content
 * frame with a logged-out drawer menu. The static helpers dialog and section read the activity's
 * fragment manager, and SyncTest reuses them. When the pgtime.screenshot system property names a
 * file, the same run also prints the shown section and writes the screen to that file as a PNG.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.dialogs.LoginFragment;

/**
 * The app started from its launcher: the splash opens MainActivity, which on a fresh install shows
 * the login section. Also the README's start command: with -Dpgtime.screenshot=FILE.png it prints
 * the section shown and saves a picture of the screen to that file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherReachesLoginSectionWithLoggedOutMenu() throws Exception {
        // setup takes the splash through create, start and resume. The started activity is then
        // polled for rather than read at once, so a start that comes later still passes within
        // five seconds.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue("the splash opens MainActivity",
                waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 5000));
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        // That intent is passed to buildActivity, so MainActivity receives exactly what the splash
        // sent.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Kiosk management is on by default and the host has not let the app draw over others:
        // the permission is asked first; the person goes on without it.
        assertTrue("the overlay permission is asked", waitFor(() -> dialog(main) != null, 5000));
        // The dialog is recognised by its message text, read from the platform's
        // android.R.id.message view, matching the connectionSchedulerMsg string.
        assertEquals(main.getString(R.string.connectionSchedulerMsg),
                ((TextView) dialog(main).findViewById(android.R.id.message)).getText().toString());
        // Declining is what lets the start go on. The login fragment is only expected after this
        // click.
        dialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("the login section shows", waitFor(() -> section(main) instanceof LoginFragment, 5000));
        // Section number 1 is the value the activity keeps while it shows the login screen.
        assertEquals(1, main.currentSection);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertTrue(toolbar.isShown());
        assertNotNull(main.findViewById(R.id.drawer_layout));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // On a logged-out start only the login entry is visible, while logout and the three
        // configuration entries stay hidden.
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_general_config).isVisible());
        assertFalse(menu.findItem(R.id.nav_station_config).isVisible());
        assertFalse(menu.findItem(R.id.nav_access_control).isVisible());

        String shot = System.getProperty("pgtime.screenshot");
        // An absent or empty property skips the rest, so an ordinary test run writes no file.
        if (shot != null && !shot.isEmpty()) {
            Fragment shown = section(main);
            System.out.println("Section shown: " + main.currentSection + " ("
                    + shown.getClass().getSimpleName() + ", tag " + shown.getTag() + ")");
            View root = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. createBitmap rejects a width or
            // height of zero, so the view must have been laid out by setup.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(shot);
            // A bare file name has no parent, so folders are only created when the path names one.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot saved: " + file.getAbsolutePath());
        }
    }

    /**
     * Returns the first showing AlertDialog held by a DialogFragment, or null while none shows. It
     * serves as a waitFor condition, so it must return null rather than fail before the dialog
     * exists.
     */
    static AlertDialog dialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /**
     * The fragment in content_frame is the section on screen; it is null before any section is
     * added.
     */
    static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
