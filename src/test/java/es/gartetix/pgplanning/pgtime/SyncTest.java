/*
 * Covers the start of an already configured station. The app syncs employees, PIN codes and
 * incidences into access control. If the server cannot be reached, or a later refresh fails, it
 * shows the connection-error menu, whose rows retry or exit. start() stores a station
 * configuration in the application, grants the overlay permission and pauses automatic frames
 * before it builds MainActivity. errorScreen stops the server before start, so the very first sync
 * fails. The clock test moves the server clock and dismisses the dialog tagged "dialogo".
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import app.accesscontrol.AccessControlFragment;
import app.dialogs.MenuFragment;

/** J5 data sync from the app's start with its clock check, and J13 the connection-error screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestSupport {

    private MainActivity start() {
        configureStation(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing automatic frames keeps the access screen's animations from keeping the main
        // looper busy, which would stall the waits.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void configuredStationSyncsIntoAccessControl() {
        MainActivity main = startConfiguredApp().get();
        assertEquals(3, main.currentSection);
        // The employee group is keyed by plan file 102. The final check makes sure an employee
        // outside that file was not loaded.
        String employees = main.employees.getGroup(102).toString();
        assertTrue(employees, employees.contains("Ana García") && employees.contains("Luis Pérez")
                && employees.contains("Marta Ruiz") && !employees.contains("Pablo"));
        // Both PIN codes map to file 102, the file the codes query returns for them.
        assertEquals("102", main.empCodes.codes.get("1234"));
        assertEquals("102", main.empCodes.codes.get("5678"));
        String incidences = main.incidences.getGroup(102).toString();
        // An incidence that belongs to another file must be left out of the group.
        assertTrue(incidences, incidences.contains("Médico") && incidences.contains("Asuntos propios")
                && !incidences.contains("Reparto"));
        assertNotNull(main.serverTime);
        assertNotNull("the station's configuration was fetched", main.config.lastOnlineCheck);
        assertEquals(1, main.loggedUser.id);
    }

    @Test
    public void serverDownShowsConnectionErrorScreenWhoseLastRowExits() {
        MenuFragment menu = errorScreen();
        MainActivity main = (MainActivity) menu.listener;
        assertEquals("the retry row needs a recent online check", View.GONE, menu.f2Layout.getVisibility());
        // Tapping the last row must both finish the activity and set the exiting flag in the app's
        // preferences.
        menu.f3Layout.performClick();
        assertTrue(main.isFinishing());
        assertTrue(main.config.prefs.isAppExiting());
    }

    @Test
    public void failedRefreshShowsErrorScreenWhoseRowsRetryAndGoBackToAccessControl() {
        // The flag is committed before the activity is built, so the app already sees it when it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("PGTimePrefs", 0).edit()
                .putBoolean("secondOption", true).commit();
        MainActivity main = startConfiguredApp().get();
        // The server is stopped only after a successful configured start. Because of that online
        // check, the retry row is visible this time.
        server.stop();
        pickOption(main, 10);
        assertTrue("the connection-error screen shows", waitFor(() -> StartTest.section(main) instanceof MenuFragment
                && StartTest.section(main).getView() != null, 20000));
        MenuFragment menu = (MenuFragment) StartTest.section(main);
        assertEquals("the retry row shows after a recent online check", View.VISIBLE, menu.f2Layout.getVisibility());
        // The first row returns to access control. With the server still down, the sync fails
        // there, the menu button comes back and no sync-finished toast appears.
        menu.f1Layout.performClick();
        assertTrue("back on access control", waitFor(() -> StartTest.section(main) instanceof AccessControlFragment
                && StartTest.section(main).getView() != null, 10000));
        assertEquals("the failed sync gives the menu back", View.VISIBLE, main.menuButton.getVisibility());
        assertFalse(main.getString(R.string.sync_finished).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    private MenuFragment errorScreen() {
        server.stop();
        MainActivity main = start();
        assertTrue("the connection-error screen shows", waitFor(() -> StartTest.section(main) instanceof MenuFragment
                && StartTest.section(main).getView() != null, 20000));
        // Section -33 is the value the activity keeps for the connection-error screen, and the
        // drawer stays enabled while it shows.
        assertEquals(-33, main.currentSection);
        assertFalse(main.drawerDisabled);
        return (MenuFragment) StartTest.section(main);
    }

    @Test
    public void serverClockFarOffOpensClockDialogAndIgnoringItGoesOn() {
        // The server clock runs thirty minutes ahead, enough for the app's clock check to open its
        // dialog.
        server.setClockOffsetMillis(30 * 60 * 1000L);
        MainActivity main = start();
        assertTrue("the clock dialog shows", waitFor(() -> clockDialog(main) != null, 15000));
        AlertDialog dialog = (AlertDialog) clockDialog(main).getDialog();
        // The negative button ignores the difference. The app then goes on to access control and
        // still marks its server time as synced.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> StartTest.section(main) instanceof AccessControlFragment, 10000));
        assertTrue(main.serverTime.wasSynced);
    }

    /**
     * Returns the fragment only while its dialog is showing, so the wait's condition is false both
     * before the dialog opens and after it closes.
     */
    private static DialogFragment clockDialog(MainActivity main) {
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogo");
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }
}
