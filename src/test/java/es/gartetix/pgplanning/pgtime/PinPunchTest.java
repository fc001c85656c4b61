/*
 * Robolectric tests of PIN punches on the access screen: in then out, an unknown PIN, a revoked
 * station token, an incidence, a consolidated plan with a shared PIN, and the screen saver. Each
 * test starts one activity, through startStation or by building it, enters digits through the
 * keypad with typePin, clicks the in/out button, and then waits on the server's recorded punches
 * and on the result layout. The activity controller is kept in a field so that stopActivity can
 * tear it down after each test.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import app.accesscontrol.AccessControlFragment;

/** J6 / J7 / J18: punches by PIN on the access screen, incidences and the screen saver. */
@RunWith(RobolectricTestRunner.class)
public class PinPunchTest extends AppTestSupport {

    /**
     * Null when a test fails before starting a station, which is why the teardown checks it.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity main;
    private AccessControlFragment access;

    /** Stops this test's activity, so its timers and worker threads (the screen saver's return to the
     *  access screen) cannot switch fragments of it while a later test runs the main looper. */
    @org.junit.After
    public void stopActivity() {
        if (controller != null) {
            // Walks the lifecycle in its order, so the activity's handlers and timers are stopped
            // before the next test.
            controller.pause().stop().destroy();
        }
    }

    private void startStation() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);
        controller = startConfiguredApp();
        main = controller.get();
        // The cast assumes startConfiguredApp returns with the access fragment already current.
        access = (AccessControlFragment) StartTest.section(main);
    }

    private void typePin(String pin) {
        android.widget.Button[] keys = {access.key0Button, access.key1Button, access.key2Button, access.key3Button,
                access.key4Button, access.key5Button, access.key6Button, access.key7Button, access.key8Button, access.key9Button};
        for (char c : pin.toCharArray()) {
            // '5' minus '0' is 5, so each digit clicks its own key; other characters throw.
            keys[c - '0'].performClick();
        }
    }

    /**
     * Waits until the server holds at least the expected number of punches and the result shows,
     * then up to 3 s for the name, which can fill in later; returns name, status and message
     * joined by " | ".
     */
    private String punch(String pin, int expected) {
        typePin(pin);
        access.inOutButton.performClick();
        assertTrue("the server answers", waitFor(() -> server.punches().size() >= expected
                && access.resultLayout.getVisibility() == View.VISIBLE, 20000));
        // The outcome is ignored; an empty name still yields a string starting with " | ".
        waitFor(() -> access.nameText.getText().length() > 0, 3000);
        String shown = access.nameText.getText() + " | " + access.statusText.getText() + " | " + access.messageText.getText();
        return shown;
    }

    /**
     * The same PIN punches in (inOrOut 0) and then out (1), each showing the employee and type; an
     * unknown PIN shows "Empleado no encontrado" and adds no punch on the server.
     */
    @Test
    public void pinPunchInThenOutShowsEmployeeAndType() throws Exception {
        startStation();
        String first = punch("1234", 1);
        assertTrue(first, first.contains("Ana") && first.contains("Entrada"));
        // The second PIN is typed only after the previous result has cleared.
        assertTrue("the screen resets", waitFor(() -> access.resultLayout.getVisibility() != View.VISIBLE, 6000));
        String second = punch("1234", 2);
        assertTrue(second, second.contains("Ana") && second.contains("Salida"));
        assertEquals(2, server.punches().size());
        assertEquals(0, server.punches().get(0).getInt("inOrOut"));
        assertEquals(1, server.punches().get(1).getInt("inOrOut"));
        assertEquals("1234", server.punches().get(0).getString("password"));
        // The location configured for the station is the one sent with the punch.
        assertEquals("1", server.punches().get(0).getString("physicalLocation"));
        assertTrue(first + " / " + second, !first.equals(second));
        assertTrue(waitFor(() -> access.resultLayout.getVisibility() != View.VISIBLE, 6000));
        typePin("9999");
        access.inOutButton.performClick();
        assertTrue(waitFor(() -> access.resultLayout.getVisibility() == View.VISIBLE
                && access.nameText.getText().length() > 0, 20000));
        assertEquals("Empleado no encontrado", access.nameText.getText().toString());
        assertEquals(2, server.punches().size());
    }

    @Test
    public void punchOnAStationTheServerNoLongerKnowsGoesBackToLogin() throws Exception {
        startStation();
        // Changing the token on the server leaves the station unknown there; the app must drop its
        // login and show the login section without sending the punch.
        server.data().getJSONArray("stations").getJSONObject(0).put("token", "revoked-token");
        typePin("1234");
        access.inOutButton.performClick();
        assertTrue("the login section shows", waitFor(() -> StartTest.section(main) instanceof app.dialogs.LoginFragment, 10000));
        assertTrue(!main.config.isLogged());
        assertEquals(0, server.punches().size());
    }

    @Test
    public void punchWithIncidenceSendsIt() throws Exception {
        startStation();
        typePin("5678");
        android.widget.SpinnerAdapter adapter = access.incidenceSpinner.getAdapter();
        int position = -1;
        // Keeps the last position whose item id is 2, or -1 if no item has that id.
        for (int k = 0; k < adapter.getCount(); k++) {
            position = adapter.getItemId(k) == 2 ? k : position;
        }
        assertTrue("incidence 2 is offered", position >= 0);
        assertTrue("the incidence list shows beside the keypad", access.incidenceSpinner.isShown());
        access.incidenceSpinner.setSelection(position);
        // The selection reaches the fragment's listener asynchronously, hence the wait before
        // punching.
        assertTrue(waitFor(() -> access.selectedIncidence != null, 3000));
        access.inOutButton.performClick();
        assertTrue(waitFor(() -> server.punches().size() == 1, 20000));
        // The incidence is sent twice, as a string under "incidencia" and as a number under
        // "incidence".
        assertEquals("2", server.punches().get(0).getString("incidencia"));
        assertEquals(2, server.punches().get(0).getInt("incidence"));
    }

    /**
     * A station on consolidated plan 202 punches a PIN from file 203 and sends that file; a PIN
     * shared by two employees shows a warning and clears the input, so nothing more is sent.
     */
    @Test
    public void consolidatedPlanPunchesWithPinFileAndWarnsOnSharedPin() throws Exception {
        // a station on the consolidated plan 202 (files 202 and 203); a new employee shares Pablo's PIN 2468 in file 203
        server.data().getJSONArray("stations").put(new org.json.JSONObject().put("token", "station-consol-token")
                .put("idDevice", "consol-device").put("userId", 1).put("config", new org.json.JSONObject().put("empresaID", 2)
                .put("areaID", 20).put("fileID", "202").put("physicalLocationID", "4").put("idCountry", 34)
                .put("idTimeZone", "Europe/Madrid").put("modoOP", "IN_OUT").put("fechaFinFichajes", "2099-12-31")));
        server.data().getJSONArray("employees").put(new org.json.JSONObject().put("id", 6).put("name", "Rosa Gil")
                .put("plans", new org.json.JSONArray().put(new org.json.JSONObject().put("file", 203).put("pin", "2468"))));
        configureStation(RuntimeEnvironment.getApplication(), "station-consol-token", 1, 2, 20, "202", "4", 34, "Europe/Madrid", "2099-12-31");
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);
        // Built directly rather than with startConfiguredApp because this station has its own
        // configuration; it is stored in controller so the teardown still stops it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue("the station reaches the access screen", waitFor(() -> StartTest.section(main) instanceof AccessControlFragment
                && StartTest.section(main).getView() != null, 15000));
        access = (AccessControlFragment) StartTest.section(main);
        // (a) Eva's PIN of file 203 punches through the consolidated plan
        String shown = punch("1357", 1);
        assertTrue(shown, shown.contains("Eva") && shown.contains("Entrada"));
        assertEquals(203, server.punches().get(0).getInt("file"));
        assertTrue("the screen resets", waitFor(() -> access.resultLayout.getVisibility() != View.VISIBLE, 6000));
        // (b) the shared PIN is warned about and cleared; nothing is sent
        typePin("2468");
        // The dialog is identified by its "titulo" and "mesnaje" arguments, spelled as the app
        // stores them.
        assertTrue("the shared-PIN warning shows", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.dialog.AlertDialogFragment && ((app.dialog.AlertDialogFragment) f).getDialog() != null
                        && ((app.dialog.AlertDialogFragment) f).getDialog().isShowing()
                        && main.getString(R.string.access__plan_expired).equals(f.getArguments().getString("titulo"))
                        && main.getString(R.string.access__plan_expired_text).equals(f.getArguments().getString("mesnaje"))), 5000));
        assertEquals("", access.pinInput.getText().toString());
        // Clicking with the emptied input, then waiting 1.5 s, must leave the first punch as the
        // only one.
        access.inOutButton.performClick();
        waitFor(() -> false, 1500);
        assertEquals(1, server.punches().size());
    }

    @Test
    public void screenSaverShowsAfterIdleTimeAndTouchClosesIt() throws Exception {
        // Set on the server before the station starts, so the app receives the short idle time.
        server.data().getJSONArray("stations").getJSONObject(0).getJSONObject("config").put("screenSaverTime", 1500);
        startStation();
        typePin("9999");
        access.inOutButton.performClick();
        // The saver is checked as hidden right after the click, then must show within 8 s of idle
        // time.
        assertTrue(access.screenSaverLayout.getVisibility() != View.VISIBLE);
        assertTrue("the screen saver shows", waitFor(() -> access.screenSaverLayout.getVisibility() == View.VISIBLE, 8000));
        waitFor(() -> false, 2000);
        // After 2 s more the access fragment is still current and the saver is still showing.
        assertTrue("it stays while the data is fresh", StartTest.section(main) == access
                && access.screenSaverLayout.getVisibility() == View.VISIBLE);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (10, 10) make a tap on the saver layout.
        access.screenSaverLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        access.screenSaverLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue("a touch closes it", waitFor(() -> access.screenSaverLayout.getVisibility() != View.VISIBLE, 3000));
    }
}
