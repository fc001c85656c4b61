/*
 * Exercises the access screen's options menu on a configured station: kiosk mode turned on and off
 * behind an admin login, and the alarm that relaunches a backgrounded kiosk app. It also covers
 * the refusal of a wrong password and of an unlock code, exit, logout, and reopening after a
 * package update. The instance helpers forward to AppTestSupport's dialog and pickOption with the
 * field main, so main must be assigned before they are used. adminLogin fills the
 * LoginDialogFragment that a menu option opens. backKeySwallowed sends a full back key press and
 * reports whether the station stayed where it was.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.accesscontrol.AccessControlFragment;
import app.dialog.DeviceIdDialog;
import app.dialog.LoginDialogFragment;
import app.dialogs.LoginFragment;

/** J12 / J14 / J16: the access screen's options menu, kiosk mode behind the admin check, exit and logout. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest extends AppTestSupport {

    /**
     * Assigned by startStation or directly in a test; every helper below reads it, so it must be
     * set first.
     */
    MainActivity main;

    /** The configured station (plan 102), kiosk management on by default; it syncs to the access screen. */
    void startStation() {
        // Overlay permission is reported as granted before start-up, so the app does not stop to
        // ask for it.
        ShadowSettings.setCanDrawOverlays(true);
        main = startConfiguredApp().get();
    }

    /**
     * The fragment filling content_frame, or null when there is none.
     */
    Fragment section() { return main.getSupportFragmentManager().findFragmentById(R.id.content_frame); }

    <T extends Fragment> T dialog(Class<T> type) { return dialog(main, type); }

    /**
     * Picks an entry of the access screen's options menu by its action id on the current activity.
     */
    void pickOption(int actionId) { pickOption(main, actionId); }

    /** Types the admin's credentials into the admin login dialog and presses its OK button. */
    void adminLogin(String password) {
        // Fails at once if the chosen option did not open the admin login dialog. The username is
        // fixed, and only the password differs between tests.
        LoginDialogFragment login = dialog(LoginDialogFragment.class);
        assertNotNull("the admin login dialog shows", login);
        login.userEdit.setText("admin@norte.example");
        login.passwordEdit.setText(password);
        ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses and releases the back key; true when it changed nothing (the access screen stays). */
    boolean backKeySwallowed() {
        // A full press, down and then up, is sent as a real key would arrive. The 300 ms pause
        // lets posted work run before the result is read.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> false, 300);
        // Swallowed means the activity is not finishing and the access screen still fills
        // content_frame.
        return !main.isFinishing() && section() instanceof AccessControlFragment;
    }

    @Test
    public void kioskOnFromMenuBehindAdminLoginLocksDrawerAndBackKeyThenOffFreesThem() {
        startStation();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Kiosk mode starts off, so option 4 followed by the admin login is what switches it on.
        assertFalse(main.config.isKioskMode());
        pickOption(4);
        adminLogin("Admin2024");
        assertTrue("kiosk mode on", waitFor(() -> main.config.isKioskMode(), 5000));
        // In kiosk mode the navigation drawer is locked closed, the menu button is disabled and
        // back changes nothing.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(main.menuButton.isEnabled());
        assertTrue(backKeySwallowed());
        // A screen-off broadcast is sent and the main looper drained so the receiver runs; the
        // application then holds a wake lock.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull("a screen turned off is woken up", ((AppContext) main.getApplication()).wakeLock);

        // Option 5 with the same login turns kiosk mode off. Here backKeySwallowed returning false
        // shows that back now leaves the access screen or finishes the activity.
        pickOption(5);
        adminLogin("Admin2024");
        assertTrue("kiosk mode off", waitFor(() -> !main.config.isKioskMode(), 5000));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(main.menuButton.isEnabled());
        assertFalse(backKeySwallowed());
    }

    @Test
    public void kioskAppSentToTheBackgroundIsRelaunchedByItsAlarm() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.android.controller.ActivityController<MainActivity> controller = startConfiguredApp();
        main = controller.get();
        pickOption(4);
        adminLogin("Admin2024");
        assertTrue("kiosk mode on", waitFor(() -> main.config.isKioskMode(), 5000));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Drains every activity start recorded so far, so the one read after the alarm fires can
        // only come from it.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Pausing and stopping puts the activity in the background, and the kiosk alarm must
        // already be scheduled at that point.
        controller.pause().stop();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((android.app.AlarmManager)
                app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull("the kiosk check is set", alarm);
        // Sending the scheduled PendingIntent runs what the alarm would run. The relaunch targets
        // SplashActivity, not MainActivity.
        alarm.operation.send();
        waitFor(() -> false, 100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app is relaunched", started);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wrongAdminPasswordAndWrongUnlockCodeAreRefused() {
        startStation();
        pickOption(4);
        // A password other than the accepted one leaves kiosk mode off and brings up an error
        // dialog.
        adminLogin("Admin2025");
        // The login dialog is remembered, so the wait below only succeeds once a different,
        // showing AlertDialog appears.
        Object login = dialog(LoginDialogFragment.class).getDialog();
        assertTrue("the login error shows", waitFor(() -> ShadowDialog.getLatestDialog() != login
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertFalse(main.config.isKioskMode());
        // "Unlock with a code" on the error dialog opens the unlock-code dialog
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DeviceIdDialog unlock = dialog(DeviceIdDialog.class);
        assertNotNull("the unlock-code dialog shows", unlock);
        // taps on the icon and on the device id unlock nothing
        for (int i = 0; i < 6; i++) {
            unlock.getDialog().findViewById(R.id.deviceIdIcon).performClick();
        }
        unlock.deviceIdText.performClick();
        unlock.inputEdit.setText("not-a-code");
        ((AlertDialog) unlock.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 300);
        assertFalse(main.config.isKioskMode());
        // A rejected code keeps kiosk mode off and leaves the unlock dialog open for another try.
        assertTrue("the unlock dialog stays open", unlock.getDialog().isShowing());
    }

    @Test
    public void exitFromMenuFinishesAndLogoutGoesBackToLogin() {
        startStation();
        // Option 9 finishes the activity and records in preferences that the app is exiting.
        pickOption(9);
        assertTrue(main.isFinishing());
        assertTrue(main.config.prefs.isAppExiting());

        // A second startStation replaces main with a new configured activity for the logout half.
        startStation();
        // Logout shows LoginFragment and clears the logged state. It also swaps the menu so that
        // login is visible and logout hidden.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertTrue("the login section shows", waitFor(() -> section() instanceof LoginFragment, 5000));
        assertFalse(main.config.isLogged());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_logout).isVisible());
    }

    /** J19: an update reopens the app unless it was exiting. */
    @Test
    public void updateReopensTheAppUnlessItWasExiting() {
        Context app = RuntimeEnvironment.getApplication();
        // Both cases run in one test: the isAppExiting flag in PGTimePrefs decides whether the
        // package-replaced broadcast starts MainActivity.
        for (boolean exiting : new boolean[] {false, true}) {
            // commit() writes synchronously, so the flag is stored before the broadcast's receiver
            // reads it.
            app.getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE).edit().putBoolean("isAppExiting", exiting).commit();
            app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // getNextStartedActivity also removes the intent it returns, so the second pass only
            // sees starts caused by its own broadcast.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (exiting) {
                assertNull("an exiting app stays closed", started);
            } else {
                assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }
}
