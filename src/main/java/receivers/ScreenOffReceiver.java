/*
 * On a screen-off broadcast it loads the app preferences and checks three things: kiosk management
 * is on, maintenance is off, and the stored kiosk flag is set. If so, it briefly takes a wake lock
 * that turns the screen back on. The lock is created once and kept on the application object for
 * later broadcasts.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.preferences.AppPreferences;

import es.gartetix.pgplanning.pgtime.AppContext;

/**
 * Registered for SCREEN_OFF: in kiosk mode it wakes the screen up again at once.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        AppContext appContext = (AppContext) context.getApplicationContext();
        // Preferences are loaded fresh on each broadcast, so a kiosk change takes effect at the
        // next screen-off.
        AppPreferences prefs = new AppPreferences(appContext);
        prefs.load();
        if (prefs.isKioskManagementEnabled() && !prefs.isMaintenanceMode()
                && prefs.sharedPreferences.getBoolean("modoKiosko", false)) {
            PowerManager.WakeLock wakeLock = appContext.wakeLock;
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "PGTime:wakeup");
                appContext.wakeLock = wakeLock;
            }
            // Wake locks count references by default, so a lock that is still held is released
            // first to keep acquire from nesting.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
            // on for a while after the immediate release.
            wakeLock.acquire();
            wakeLock.release();
        }
    }
}
