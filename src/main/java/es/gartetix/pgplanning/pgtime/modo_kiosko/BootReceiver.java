/*
 * On the broadcast it receives, restores or clears kiosk mode. When kiosk management and the
 * stored modoKiosko flag are both on, it arms the repeating watchdog alarm and launches
 * MainActivity; otherwise it cancels any pending alarm.
 */
package es.gartetix.pgplanning.pgtime.modo_kiosko;

import app.preferences.AppPreferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import es.gartetix.pgplanning.pgtime.MainActivity;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.load();
        if(prefs.isKioskManagementEnabled() && prefs.sharedPreferences.getBoolean("modoKiosko", false)){
            // isFirstTime false makes the alarm reschedule itself every 10 s through
            // AlarmCheckKiosk.onReceive while kiosk management stays on.
            AlarmCheckKiosk.scheduleAlarm(context,false);
            // Kiosk Mode está activo, reiniciar MainActivity
            Intent startMainActivity = new Intent(context, MainActivity.class);
            // A receiver context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMainActivity);
        }else{
            AlarmCheckKiosk.cancelAlarm(context);
        }
    }
}
