/*
 * Watchdog for kiosk mode built on a single AlarmManager broadcast to this receiver. scheduleAlarm
 * arms it only when no matching PendingIntent exists. cancelAlarm removes both the alarm and its
 * PendingIntent, so a later scheduleAlarm can arm it again. On each firing, onReceive reads the
 * app preferences; if kiosk management is on, the app is not exiting and the stored background
 * flag is set, it calls AppUtils.restartApp when any display is not off. The firing then cancels
 * itself and, if the alarm repeats, schedules the next one, so the chain runs until a firing finds
 * the preferences turned off.
 */
package es.gartetix.pgplanning.pgtime.modo_kiosko;

import app.preferences.AppPreferences;

import app.location.AppUtils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;

import java.util.concurrent.TimeUnit;

public class AlarmCheckKiosk extends BroadcastReceiver {
    // Quizás quieras usar otro tiempo de espera
    public static final long INITIAL_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Delay for the one-shot first alarm (isFirstTime true).
     */
    public static final long REPEAT_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);
    /**
     * Reloaded from storage on every onReceive; the static methods never read it.
     */
    public AppPreferences prefs;
    public static final String TAG = AlarmCheckKiosk.class.getSimpleName();

    @Override
    public final void onReceive(Context context, Intent intent) {
        prefs = new AppPreferences(context);
        prefs.load();
        if(prefs.isKioskManagementEnabled()){
            if(!prefs.isAppExiting()) {
                // scheduleAlarm sets this extra to the negation of isFirstTime; a missing extra
                // counts as a one-shot alarm.
                boolean isRepeatable = intent.getBooleanExtra("repetitivo", false);
                Log.i(TAG, "Alarm fired: '" + TAG + "'");
                String appToRunPackage;
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                boolean restartApp = false;

                // The placeholder never equals a package name, so a true background flag makes
                // isOurAppInFront false. Otherwise the comparison is always true and no restart is
                // tried.
                if (prefs.sharedPreferences.getBoolean("isAppInBackground", false)) {
                    appToRunPackage = "esNecesarioReiniciarAPP";
                } else {
                    appToRunPackage = context.getApplicationContext().getPackageName(); // App Principal
                }
                boolean isOurAppInFront = context.getApplicationContext().getPackageName().equals(appToRunPackage);
                Log.i(TAG, "IsInBackground Test return : "+ new Boolean(!isOurAppInFront).toString());
                if(!isOurAppInFront) {
                    DisplayManager dm = (DisplayManager) context.getSystemService( Context.DISPLAY_SERVICE );
                    // One display that is not off is enough to restart. With every display off,
                    // the restart waits for a later firing, and that happens only if the alarm
                    // repeats.
                    for ( Display display : dm.getDisplays( ) ) {
                        //when device is sleep, it return 1, when it's awake return 2
                        if ( display.getState( ) != Display.STATE_OFF ) {
                            restartApp = true;
                        }
                    }
                    if(restartApp) {
                        Log.i(TAG, "Restarting App");
                        AppUtils.restartApp(context);
                    }else{
                        Log.i(TAG, "Screen is Off delaying Restart of App");
                    }
                }
                Log.i(TAG, "Alarm finished: '" + TAG + "'");
                // Cancelling first removes the PendingIntent; otherwise scheduleAlarm would still
                // find it with FLAG_NO_CREATE and return without arming the next alarm.
                cancelAlarm(context);
                // A repeating alarm passes isFirstTime false, so the next alarm is again repeating
                // and fires after INITIAL_DELAY_MILLIS.
                if (isRepeatable) scheduleAlarm(context, !isRepeatable);
            }else{
                Log.i(TAG, "Alarm skipped, app is exiting: '" + TAG + "'");
                cancelAlarm(context);
            }
        }else{
            Log.i(TAG, "Alarm skipped, app is not managing kiosk mode: '" + TAG + "'");
            cancelAlarm(context);
        }
    }

    /**
     * Looks up the broadcast PendingIntent with request code 0 without creating it. Extras are not
     * part of Intent matching, so it finds the alarm whatever its repetitivo value; when none
     * exists it does nothing.
     */
    public static void cancelAlarm(Context context) {
        Log.d(TAG, "Alarm cancel");
        int flags = 0;
        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is added there.
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_NO_CREATE;
        }
        Intent intent = new Intent(context, AlarmCheckKiosk.class);
        PendingIntent pendingIntentKiosk = PendingIntent.getBroadcast(context, 0, intent, flags);
        if (pendingIntentKiosk != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntentKiosk);
            // Cancelling the PendingIntent as well as the alarm lets later FLAG_NO_CREATE lookups
            // return null.
            pendingIntentKiosk.cancel();
        }
    }

    /**
     * Arms at most one alarm: it returns early when the PendingIntent already exists, so a call
     * made while an alarm is pending keeps the old delay and repetitivo value.
     */
    public static void scheduleAlarm(Context context, boolean isFirstTime) {
        Intent alarmIntent = new Intent(context, AlarmCheckKiosk.class);
        // Comprueba si ya existe una alarma con el mismo intent
            // y si es así, no creará una nueva alarma.
        int flags = 0;
        if(Build.VERSION.SDK_INT >=31){
            flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;
        }else{
            flags = PendingIntent.FLAG_NO_CREATE;
        }
        PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, alarmIntent, flags);
        if (pi2 != null) {
            // La alarma ya está activa
            return;
        } else {
            Log.d(TAG, "Alarm NOT exists, create it");
            // isFirstTime true makes a one-shot alarm; false makes one that onReceive reschedules.
            alarmIntent.putExtra("repetitivo", !isFirstTime);
            flags = 0;
            if(Build.VERSION.SDK_INT >=31){
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            }else{
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flags);
            // Example: isFirstTime true fires 5 s from now, and false fires 10 s from now.
            long trigger = SystemClock.elapsedRealtime() + INITIAL_DELAY_MILLIS;
            if (isFirstTime) {
                trigger = SystemClock.elapsedRealtime() + REPEAT_DELAY_MILLIS;
            }
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device; setAndAllowWhileIdle lets the alarm fire during Doze.
            alarm.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pendingIntent);
        }
    }
}
