/*
 * Wraps one private SharedPreferences file. load() fills sharedPreferences and editor; every
 * getter reads through sharedPreferences, so a getter called before load() throws
 * NullPointerException. Absent keys give fixed defaults. The two date getters parse stored text
 * with FileInfo's formats, so missing or bad text yields a default instead of an error.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.Date;

import app.model.FileInfo;
import app.model.FixedStationConfig;

/**
 * The app's SharedPreferences ("PGTimePrefs") with one shared Editor. Call load() before any other
 * member.
 */
public final class AppPreferences {

    public static final String FILE_NAME = "PGTimePrefs";

    public final Context context;

    public SharedPreferences sharedPreferences;

    public SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Opens the preferences and their editor.
     */
    public void load() {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A second load() replaces the editor, so changes pending only in the old one are not
        // written unless it is committed or applied.
        editor = sharedPreferences.edit();
    }

    /**
     * The stored plan id, or null.
     */
    public String getFileId() {
        return sharedPreferences.getString("idFile", null);
    }

    /**
     * The stored physical location id, or null.
     */
    public String getPhysLocId() {
        return sharedPreferences.getString("idPhysLoc", null);
    }

    /**
     * The stored end date for punches; never null: missing or unreadable gives the end of the
     * current year.
     */
    public Date getTicketEndDate() {
        // Stored with FileInfo.shiftDateFormat, the same format ParcelCreator reads ticketEndDate
        // with.
        String text = sharedPreferences.getString("fechaFinFichaje", "");
        if (text != null && !text.isEmpty()) {
            try {
                return FileInfo.shiftDateFormat.parse(text);
            } catch (ParseException ignored) { }
        }
        return FixedStationConfig.endOfYear();
    }

    /**
     * The time of the last online check, or null when none is stored.
     */
    public Date getLastOnlineCheck() {
        // Unlike the end date there is no fallback: absent, empty or unparsable text all give
        // null.
        String text = sharedPreferences.getString("lastOnlineCheck", "");
        if (text == null || text.isEmpty()) return null;
        try {
            return FileInfo.dateTimeFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public boolean isAppExiting() {
        // False when never stored.
        return sharedPreferences.getBoolean("isAppExiting", false);
    }

    /**
     * Whether the app manages kiosk mode (lock task, overlays, relaunch); on unless stored off.
     */
    public boolean isKioskManagementEnabled() {
        // Defaults to true, so management stays on until the key is stored as false.
        return sharedPreferences.getBoolean("manageKioskMode", true);
    }

    /**
     * The second switch of the general configuration (the retry row of the connection-error screen).
     */
    public boolean isSecondOptionEnabled() {
        // Off until stored as true.
        return sharedPreferences.getBoolean("secondOption", false);
    }

    /**
     * Maintenance mode leaves the screen free to sleep and the kiosk alarm off.
     */
    public boolean isMaintenanceMode() {
        // Off by default.
        return sharedPreferences.getBoolean("maintenanceMode", false);
    }
}
