/*
 * Base class for the app's Robolectric tests: each test gets a fresh StubServer on a loopback port
 * with the pgtime.server system property pointing at it, and any MainActivity started through
 * startConfiguredApp is torn down afterwards. configureStation writes the preferences of a
 * logged-in, configured station. startConfiguredApp launches MainActivity on top of them and waits
 * for the access-control screen, and waitFor, dialog and pickOption drive the main looper and the
 * UI from there. The station must be configured before MainActivity starts, and the server must be
 * running for the sync that follows.
 */
package es.gartetix.pgplanning.pgtime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.accesscontrol.AccessControlFragment;
import app.model.FileInfo;
import app.model.FixedStationConfig;
import app.model.OperationMode;

import pgtime.stub.StubServer;

/** Base of the app's tests: the stand-in server runs on loopback and the app is pointed at it. */
public abstract class AppTestSupport {
    /**
     * Replaced for each test in startServer and stopped in stopServer.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("pgtime.server", server.baseUrl());
    }

    /** The activities startConfiguredApp started: stopped after each test, so no late task of theirs runs in the next. */
    static final java.util.List<ActivityController<MainActivity>> STARTED = new java.util.ArrayList<>();

    @After
    public void stopServer() {
        // Each controller goes through pause, stop and destroy; one already gone throws, which is
        // ignored so the rest are still torn down.
        for (ActivityController<MainActivity> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // the test finished or destroyed it already
            }
        }
        // The list is static, so clearing it here keeps controllers from piling up across tests.
        STARTED.clear();
        System.clearProperty("pgtime.server");
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most timeoutMs. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 20 ms and runs what falls due, so delayed
            // posts progress; the real sleep gives background threads such as network callbacks
            // time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restoring the interrupt flag lets the caller see it.
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /**
     * Stores a configured station the way the app does: the keys MainActivity.onSuccessLogin writes
     * after a login (the station's token as login token, last online check empty, so the first sync
     * asks the server for the configuration), then the configured ids through FixedStationConfig's
     * setters as ConfigSelectorCallbacks does after configureFixedStation.
     */
    public static void configureStation(Context ctx, String token, int userId, int companyId, int areaId,
            String fileId, String physLocId, int countryId, String timeZone, String ticketEndDate) {
        // commit writes synchronously, so the FixedStationConfig created just after reads these
        // values.
        SharedPreferences.Editor e = ctx.getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE).edit();
        // Default station settings; the mode written here is overwritten below through
        // setOperationMode.
        e.putInt("idUser", userId).putString("token", token).putBoolean("isLogged", true)
                .putString("modoOP", "IN_OUT").putString("fechaFinFichaje", "").putBoolean("modoKiosko", false)
                .putBoolean("botonESseparado", false).putInt("screenSaverTime", 30000).putString("lastOnlineCheck", "")
                .putBoolean("isAppInBackground", false).putBoolean("askForNFC", true).putBoolean("isAppExiting", false)
                .putBoolean("isConsolPlan", false).putBoolean("afCapturePhoto", true).commit();
        // Each setter stores its value, so the configuration is there for MainActivity to read on
        // start.
        FixedStationConfig config = new FixedStationConfig(ctx, 0);
        config.setCompanyId(companyId);
        config.setAreaId(areaId);
        config.setFileId(fileId);
        config.setPhysLocId(physLocId);
        config.setCountryId(countryId);
        config.setTimeZoneId(timeZone);
        config.setOperationMode(OperationMode.ENTRADAS_SALIDAS);
        try {
            // ticketEndDate must match shiftDateFormat's pattern; a parse failure becomes an
            // IllegalArgumentException carrying the bad string.
            config.setTicketEndDate(FileInfo.shiftDateFormat.parse(ticketEndDate));
        } catch (java.text.ParseException ex) {
            throw new IllegalArgumentException(ticketEndDate, ex);
        }
    }

    /** The stand-in server's pre-configured station: token station-oficinas-token, plan 102, location 1. */
    public static void configureStation(Context ctx) {
        // The ids match the server's station: user 1, company 1, area 10, plan 102, location 1,
        // country 34, with an end date far ahead so it never passes during a run.
        configureStation(ctx, "station-oficinas-token", 1, 1, 10, "102", "1", 34, "Europe/Madrid", "2099-12-31");
    }

    /**
     * Configures the stand-in server's station, starts MainActivity as the launcher would and waits
     * (bounded) until the data sync has landed on the access-control screen (section 3).
     */
    public static ActivityController<MainActivity> startConfiguredApp() {
        configureStation(RuntimeEnvironment.getApplication());
        // The overlay permission granted (as a person does when the app first asks for it after login).
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // No automatic frames: the access screen's endless animations would keep the looper busy.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The controller is added to STARTED before waiting, so a failed wait still leaves it to
        // be torn down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        STARTED.add(controller);
        MainActivity main = controller.get();
        // Both the fragment in content_frame and its created view are required, within 15 s.
        if (!waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof AccessControlFragment && main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView() != null, 15000)) {
            throw new AssertionError("the synced station did not reach the access screen");
        }
        return controller;
    }

    /** The dialog fragment tagged "dialogo" once it is of the given type, or null. */
    public static <T extends androidx.fragment.app.Fragment> T dialog(MainActivity main, Class<T> type) {
        // Waits up to 3 s, then looks the fragment up again; the type check gives null on timeout
        // or when another dialog holds the tag.
        waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentByTag("dialogo")), 3000);
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("dialogo");
        return type.isInstance(f) ? type.cast(f) : null;
    }

    /** Opens the access screen's options menu from the keypad and picks the option with the given action id. */
    public static void pickOption(MainActivity main, int actionId) {
        ((AccessControlFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .incidenceButton.performClick();
        belrazo.BelraZo menu = dialog(main, belrazo.BelraZo.class);
        if (menu == null) {
            throw new AssertionError("the options menu does not open");
        }
        // The list rows exist only once the list has an adapter.
        waitFor(() -> menu.listView.getAdapter() != null, 2000);
        for (int i = 0; i < menu.items.size(); i++) {
            Object item = menu.items.get(i);
            if (item instanceof belrazo.MultiOptionItem && ((belrazo.MultiOptionItem) item).actionId == actionId) {
                // The index in menu.items is used as the list position, so the two must stay in
                // the same order.
                org.robolectric.Shadows.shadowOf((android.widget.ListView) menu.listView).performItemClick(i);
                // A condition that never holds turns waitFor into a 200 ms run of the looper,
                // letting the click's work finish.
                waitFor(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("option " + actionId + " is not in the menu");
    }
}
