/*
 * Checks the kiosk receivers through the PGTimePrefs preferences the app reads. prefs writes the
 * kiosk-management, kiosk, background and exiting flags with commit, so each receiver sees them at
 * once. fireScheduledAlarm takes the next alarm AlarmCheckKiosk.scheduleAlarm left with the
 * AlarmManager shadow. It hands that alarm's saved intent straight to a new AlarmCheckKiosk, the
 * way the system would deliver it. boot sends the boot broadcast and runs the main looper, so the
 * manifest's receivers have acted before the started activity is read.
 */
package es.gartetix.pgplanning.pgtime.modo_kiosko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import es.gartetix.pgplanning.pgtime.MainActivity;

/** J14: the kiosk alarm leaves an app in front or exiting alone; boot restarts a kiosk app. */
@RunWith(RobolectricTestRunner.class)
public class KioskReceiversTest {

    Application app;

    @Before
    public void setUp() { app = RuntimeEnvironment.getApplication(); }

    void prefs(boolean kiosk, boolean inBackground, boolean exiting) {
        // manageKioskMode is always true here, so the cases differ only in the kiosk, background
        // and exiting flags.
        app.getSharedPreferences("PGTimePrefs", Context.MODE_PRIVATE).edit().putBoolean("manageKioskMode", true)
                .putBoolean("modoKiosko", kiosk).putBoolean("isAppInBackground", inBackground)
                .putBoolean("isAppExiting", exiting).commit();
    }

    /** Fires the alarm the app scheduled, as the system would. */
    void fireScheduledAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("the kiosk check alarm is set", alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmCheckKiosk().onReceive(app, fired);
    }

    @Test
    public void alarmLeavesAForegroundOrExitingAppAlone() throws Exception {
        prefs(true, false, false);
        AlarmCheckKiosk.scheduleAlarm(app, true);
        fireScheduledAlarm();
        // getNextStartedActivity returns null when no activity was started since the last read.
        assertNull("an app in front is left alone", shadowOf(app).getNextStartedActivity());

        prefs(true, true, true);
        AlarmCheckKiosk.scheduleAlarm(app, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is kept before it fires, so the later schedule can be shown to be a new one.
        ShadowAlarmManager.ScheduledAlarm fired = alarms.peekNextScheduledAlarm();
        fireScheduledAlarm();
        assertNull("an exiting app is not relaunched", shadowOf(app).getNextStartedActivity());
        // started again, the app's next schedule sets a new alarm
        prefs(true, true, false);
        AlarmCheckKiosk.scheduleAlarm(app, false);
        // Once the app is no longer exiting, scheduling leaves exactly one alarm, and it is not
        // the one that already fired.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotSame(fired, alarms.peekNextScheduledAlarm());
    }

    /** The system's boot broadcast, delivered to the receivers the manifest registers. */
    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void bootInKioskModeRestartsTheApp() {
        prefs(true, false, false);
        boot();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A receiver has no activity task of its own, so the activity can only be started with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With kiosk mode off, boot starts nothing.
        prefs(false, false, false);
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
