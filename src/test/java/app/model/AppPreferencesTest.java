/*
 * Checks under Robolectric that values written through FixedStationConfig or the raw preferences
 * editor come back through AppPreferences and through a fresh FixedStationConfig. It also checks
 * what each getter returns when nothing was written.
 */
package app.model;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.preferences.AppPreferences;

/** AppPreferences reads back what the app writes, under the keys the app uses. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every call builds and loads a new instance, so each read reflects what is stored at that
     * moment.
     */
    private AppPreferences prefs() {
        AppPreferences p = new AppPreferences(ctx);
        p.load();
        return p;
    }

    @Test
    public void keepsWhatTheStationConfigWrites() throws Exception {
        // Writes go only through the config's setters. The assertions read them back through
        // AppPreferences, which shows that both use the same keys and formats.
        FixedStationConfig config = new FixedStationConfig(ctx, 0);
        config.setFileId("100"); config.setPhysLocId("2");
        config.setTicketEndDate(FileInfo.shiftDateFormat.parse("2031-05-06"));
        config.setLastOnlineCheck(FileInfo.dateTimeFormat.parse("2030-01-02 03:04:05"));
        config.setKioskMode(true); config.setConsolePlan(true);
        AppPreferences p = prefs();
        assertEquals("100 2", p.getFileId() + " " + p.getPhysLocId());
        // Dates are compared as formatted text in FileInfo's formats, to the day here and to the
        // second below.
        assertEquals("2031-05-06", FileInfo.shiftDateFormat.format(p.getTicketEndDate()));
        assertEquals("2030-01-02 03:04:05", FileInfo.dateTimeFormat.format(p.getLastOnlineCheck()));
        // A second config reads the stored values back, which checks FixedStationConfig's own
        // loading as well as AppPreferences.
        FixedStationConfig again = new FixedStationConfig(ctx, 0);
        assertEquals("100 true true", again.loadFileId() + " " + again.consolePlan + " " + again.isKioskMode());
        // Setting null must clear the stored value, not keep the old one.
        config.setLastOnlineCheck(null);
        assertNull(prefs().getLastOnlineCheck());
    }

    @Test
    public void defaultsWhenNothingIsStored() {
        AppPreferences p = prefs();
        assertTrue(p.getFileId() == null && p.getPhysLocId() == null && p.getLastOnlineCheck() == null);
        // A missing ticket end date falls back to FixedStationConfig.endOfYear, compared to the
        // day.
        assertEquals(FileInfo.shiftDateFormat.format(FixedStationConfig.endOfYear()),
                FileInfo.shiftDateFormat.format(p.getTicketEndDate()));
        // Of these flags, only kiosk management defaults to true.
        assertEquals("false true false false", p.isAppExiting() + " " + p.isKioskManagementEnabled() + " "
                + p.isSecondOptionEnabled() + " " + p.isMaintenanceMode());
        assertFalse(new FixedStationConfig(ctx, 0).isKioskMode());
    }

    @Test
    public void flagsWrittenThroughTheEditorAreRead() {
        AppPreferences w = prefs();
        // These are the raw keys the app reads, and one apply writes them all.
        w.editor.putBoolean("isAppExiting", true).putBoolean("manageKioskMode", false).putBoolean("secondOption", true)
                .putBoolean("maintenanceMode", true).putBoolean("modoKiosko", true).apply();
        AppPreferences p = prefs();
        assertEquals("true false true true", p.isAppExiting() + " " + p.isKioskManagementEnabled() + " "
                + p.isSecondOptionEnabled() + " " + p.isMaintenanceMode());
        assertFalse("kiosk needs kiosk management", new FixedStationConfig(ctx, 0).isKioskMode());
    }
}
