/*
 * Checks what happens when a station starts on a plan whose punch end date has passed.
 * startStationOn registers the station on the server and writes the same values into the app's
 * preferences before starting the activity; the tests then poll the server's station config
 * through stationConfig and compare it with the preferences. When the area has another plan, the
 * station moves to it and keeps its area and location; when there is none, the app returns to the
 * company selector with a message and leaves the plan unchanged.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.CompanySelectorFragment;

/** J17: a station whose plan expired, started from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlanExpiryAppTest extends AppTestSupport {

    /**
     * Set by startStationOn and read by the tests after the app has acted.
     */
    private SharedPreferences prefs;

    /** A station configured on the given expired plan, known to the server under its token. */
    private MainActivity startStationOn(String token, int company, int area, String file, String location,
            String ticketEnd) throws Exception {
        server.data().getJSONArray("stations").put(new JSONObject().put("token", token).put("idDevice", "expiry-device")
                .put("userId", 1).put("config", new JSONObject().put("empresaID", company).put("areaID", area)
                        .put("fileID", file).put("physicalLocationID", location).put("idCountry", 34)
                        .put("idTimeZone", "Europe/Madrid").put("modoOP", "IN_OUT").put("fechaFinFichajes", ticketEnd)));
        Context ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE);
        // Writes the login state and the station's ids straight into the app's preferences, so it
        // starts logged in on this plan with kiosk management off.
        prefs.edit().putString("token", token).putBoolean("isLogged", true).putInt("idUser", 1)
                .putInt("idEmpresa", company).putInt("idArea", area).putString("idFile", file)
                .putString("idPhysLoc", location).putInt("idCountryTZ", 34).putString("idTimeZone", "Europe/Madrid")
                .putString("modoOP", "IN_OUT").putString("fechaFinFichaje", ticketEnd)
                .putBoolean("manageKioskMode", false).commit();
        // No automatic frames: the access screen's endless animations would keep the looper busy.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // No controller is kept, so the activity is never torn down by these tests.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void expiredPlanMovesToNextPlanOfItsAreaOnStart() throws Exception {
        startStationOn("station-expired-token", 1, 10, "101", "1", "2020-12-31");
        // the configuration section opens on the next plan and sends the inherited configuration
        assertTrue("the station moves to plan 102 on the server", waitFor(() -> "102".equals(
                stationConfig("station-expired-token").optString("fileID")), 15000));
        JSONObject config = stationConfig("station-expired-token");
        assertEquals(10, config.getInt("areaID"));
        assertEquals("1", config.getString("physicalLocationID"));
        assertEquals("2099-12-31", config.getString("fechaFinFichajes"));
        // Local preferences must follow the server: new plan, same location, new end date.
        assertEquals("102", prefs.getString("idFile", null));
        assertEquals("1", prefs.getString("idPhysLoc", null));
        assertEquals("2099-12-31", prefs.getString("fechaFinFichaje", null));
    }

    @Test
    public void expiredPlanWithoutSuccessorGoesBackToConfigurationWithMessage() throws Exception {
        // Plan 201 has no later plan in area 20, so the station cannot move on.
        MainActivity main = startStationOn("station-tienda-token", 2, 20, "201", "4", "2023-12-31");
        assertTrue("the configuration section shows",
                waitFor(() -> StartTest.section(main) instanceof CompanySelectorFragment, 15000));
        String expected = main.getString(R.string.plan_expired_no_next);
        // Polls the latest dialog until it is showing with the expected text in its
        // android.R.id.message view.
        assertTrue("the expired-plan message shows", waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return dialog != null && dialog.isShowing() && message != null
                    && expected.equals(message.getText().toString());
        }, 5000));
        assertEquals("201", stationConfig("station-tienda-token").getString("fileID"));
        assertEquals("201", prefs.getString("idFile", null));
    }

    /**
     * Wraps any failure, including a missing station or config, in an AssertionError so the helper
     * can be called inside waitFor conditions.
     */
    private JSONObject stationConfig(String token) {
        try {
            return server.station(token).getJSONObject("config");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
