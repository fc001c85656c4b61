/*
 * Exercises the station configuration section, CompanySelectorFragment, which is reached by
 * logging in. logIn builds MainActivity, fills the login form and waits for the selector. The
 * helpers choose, labels and shown set and read the selector's SpinnerPlus views through the
 * Iconified codenames in their adapters. The tests check three things: the configuration the
 * server stores under the login token, the dependent lists that each choice refills, and the
 * toasts that refuse an incomplete form. The fields controller and main are reassigned by logIn
 * and by the restart, so section() always reads the activity built most recently.
 */
package es.gartetix.pgplanning.pgtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.accesscontrol.AccessControlFragment;
import app.config.CompanySelectorFragment;
import app.dialogs.LoginFragment;
import app.location.AppUtils;
import app.model.Iconified;
import es.gartetix.pgplanning.pgtime.views.SpinnerPlus;

/** J4: the station configuration (section 2) after a login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StationConfigTest extends AppTestSupport {

    /**
     * Replaced when the first test restarts the app, so lifecycle calls always reach the current
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Granting the overlay permission up front leaves out the permission dialog that StartTest
     * goes through.
     */
    @Before
    public void hostGrantsOverlay() {
        // The person lets the app draw over others when asked.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private Fragment section() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the app, logs the administrator in on the login screen and waits for section 2. */
    private CompanySelectorFragment logIn() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue("login shows", waitFor(() -> section() instanceof LoginFragment, 10000));
        LoginFragment login = (LoginFragment) section();
        EditText email = login.getView().findViewById(R.id.email), pass = login.getView().findViewById(R.id.password);
        // Each field gets focus before its text is set, as it would when a person types into it.
        email.requestFocus();
        email.setText("admin@norte.example");
        pass.requestFocus();
        pass.setText("Admin2024");
        if (main.getCurrentFocus() != null) {
            login.getView().findViewById(R.id.ok_btn).performClick();
        } else {
            // The host gives the window no focus, which the OK button needs to hide the keyboard:
            // send the request the OK button sends after that.
            login.sendLogin("admin@norte.example", AppUtils.hashPassword("PGPAdmin2024"), AppUtils.hashPasswordAlt("PGPAdmin2024"));
        }
        // The longer limit covers the login round trip to the server before the selector replaces
        // the login fragment.
        assertTrue("station configuration shows", waitFor(() -> section() instanceof CompanySelectorFragment, 15000));
        return (CompanySelectorFragment) section();
    }

    /**
     * Returns every adapter entry's codename in order, including any leading prompt entry, which
     * the tests compare against string resources.
     */
    private static List<String> labels(SpinnerPlus spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((Iconified) adapter.getItem(i)).getCodename());
        }
        return labels;
    }

    /** What the person's choice in the spinner's list does: the spinner selects that entry. */
    private static void choose(SpinnerPlus spinner, String label) {
        // indexOf gives -1 for a label that is not offered. The assertion message then shows the
        // whole list so the failure can be read.
        int index = labels(spinner).indexOf(label);
        assertTrue(label + " offered in " + labels(spinner), index >= 0);
        // The other test depends on this selection refilling the spinners below it, just as a
        // choice made by hand would.
        spinner.setSelection(index);
    }

    private static String shown(SpinnerPlus spinner) {
        return ((Iconified) spinner.getSelectedItem()).getCodename();
    }

    @Test
    public void chosenConfigurationIsSentStoredAndShownAgainAfterRestart() throws Exception {
        CompanySelectorFragment selector = logIn();
        // The token is kept because the server stores the station's configuration under it;
        // server.station(token) is read with it later.
        String token = main.loggedUser.loginToken;
        // The choices follow the order company, area, plan, location, country, time zone, because
        // each choice refills the lists after it.
        choose(selector.companySpinner, "Norte");
        choose(selector.areaSpinner, "Oficinas");
        choose(selector.fileSpinner, "Oficinas");
        choose(selector.locationSpinner, "P2-Garaje");
        choose(selector.countrySpinner, "Portugal");
        choose(selector.timeZoneSpinner, "Europe/Lisbon");
        // The end date comes preset in day/month/year form. The server receives it as
        // year-month-day in fechaFinFichajes.
        assertEquals("31/12/2099", selector.dateField.getText().toString());
        // No automatic frames from here: the access screen's endless animations would keep the looper busy.
        ShadowChoreographer.setPaused(true);
        selector.confirmButton.performClick();
        assertTrue("goes on to the access screen", waitFor(() -> section() instanceof AccessControlFragment, 15000));

        // The stored config holds the ids of the chosen entries, not their labels. modoOP is never
        // chosen on the form, so IN_OUT is either what the app sends or the server's default when
        // the field is absent.
        JSONObject config = server.station(token).getJSONObject("config");
        assertEquals(1, config.getInt("empresaID"));
        assertEquals(10, config.getInt("areaID"));
        assertEquals("102", config.getString("fileID"));
        assertEquals("2", config.getString("physicalLocationID"));
        assertEquals(351, config.getInt("idCountry"));
        assertEquals("Europe/Lisbon", config.getString("idTimeZone"));
        assertEquals("IN_OUT", config.getString("modoOP"));
        assertEquals("2099-12-31", config.getString("fechaFinFichajes"));

        // The first activity is taken through pause, stop and destroy before a new one is built.
        // The new activity must then reach access control by itself from the stored configuration.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue("the configured station syncs to the access screen",
                waitFor(() -> section() instanceof AccessControlFragment, 15000));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_station_config, 0);
        assertTrue("station configuration shows", waitFor(() -> section() instanceof CompanySelectorFragment, 10000));
        CompanySelectorFragment again = (CompanySelectorFragment) section();
        assertEquals(Arrays.asList("Norte", "Oficinas", "Oficinas", "P2-Garaje", "Portugal", "Europe/Lisbon"),
                Arrays.asList(shown(again.companySpinner), shown(again.areaSpinner), shown(again.fileSpinner),
                        shown(again.locationSpinner), shown(again.countrySpinner), shown(again.timeZoneSpinner)));
    }

    @Test
    public void dependentListsFollowEachChoice() throws Exception {
        CompanySelectorFragment selector = logIn();
        // Each dependent list starts with a prompt entry, and this string resource is the prompt
        // text for areas.
        String chooseArea = main.getString(R.string.labelerSelecciona);
        choose(selector.companySpinner, "Norte");
        // Once the company is chosen, the area and country lists hold only that company's entries
        // after their prompts.
        assertEquals(Arrays.asList(chooseArea, "Oficinas", "Obras"), labels(selector.areaSpinner));
        assertEquals(Arrays.asList(main.getString(R.string.labelerCountrySelecciona), "España", "Portugal"),
                labels(selector.countrySpinner));
        choose(selector.areaSpinner, "Oficinas");
        // plan 101 has expired: only 102, which is then chosen as the only one
        assertEquals(Arrays.asList(main.getString(R.string.labelerFileSelecciona), "Oficinas"), labels(selector.fileSpinner));
        assertEquals("Oficinas", shown(selector.fileSpinner));
        // The chosen plan's location list has three entries, its prompt included.
        assertEquals(3, labels(selector.locationSpinner).size());
        // Changing the company refills the area list. When only one area is left, it is selected
        // with no choice made.
        choose(selector.companySpinner, "Sur");
        // Sur's only area is chosen by itself
        assertEquals(Arrays.asList(chooseArea, "Tiendas"), labels(selector.areaSpinner));
        assertEquals("Tiendas", shown(selector.areaSpinner));
    }

    @Test
    public void missingChoiceIsRefusedWithTheCodesMessage() throws Exception {
        CompanySelectorFragment selector = logIn();
        String token = main.loggedUser.loginToken;
        // With nothing chosen, the company toast shows. With company and area chosen but no
        // location, the location toast shows instead.
        selector.confirmButton.performClick();
        assertEquals(main.getString(R.string.config_nocompaniesandunicompany), ShadowToast.getTextOfLatestToast());
        choose(selector.companySpinner, "Norte");
        choose(selector.areaSpinner, "Oficinas");
        selector.confirmButton.performClick();
        assertEquals(main.getString(R.string.config_nolocations), ShadowToast.getTextOfLatestToast());
        // A condition that never holds just makes waitFor wait 300 ms, so any request the clicks
        // might have sent has time to reach the server before the check.
        waitFor(() -> false, 300);
        assertFalse("nothing sent", server.station(token).has("config"));
        assertTrue(section() instanceof CompanySelectorFragment);
    }
}
