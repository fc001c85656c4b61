/*
 * On each broadcast it receives, reopens MainActivity in a new task unless the preferences say the
 * app is exiting, then writes a snapshot of the stored settings to the debug log. The snapshot is
 * built by appending one "key: value, " entry per line. Each setting is read either straight from
 * sharedPreferences with a default or through an AppPreferences getter.
 */
package es.gartetix.pgplanning.pgtime;

import app.preferences.AppPreferences;

import app.model.OperationMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.camera.Rotation;

import java.util.Objects;

public class UpdateAppReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("UpdateAppReceiver",
                "Recibida comunicacion de actualización de paquete " + context.getPackageName());

        // One loaded preferences object serves both the reopen check and the snapshot below.
        AppPreferences appPrefs = new AppPreferences(context);
        appPrefs.load();
        // When isAppExiting() is true, nothing is started and only a message is logged; the
        // preference dump below runs in both cases.
        if (!appPrefs.isAppExiting()) {
            Log.d("UpdateAppReceiver",
                    "Se procede a la reapertura de " + context.getPackageName() + ".");
            Intent intento = new Intent(context, MainActivity.class);
            // A receiver is not an activity, so starting one from its context needs
            // FLAG_ACTIVITY_NEW_TASK.
            intento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intento);
        } else {
            Log.d("UpdateAppReceiver",
                    "La app estaba cerrada, NO se procede a la reapertura de " + context.getPackageName() + ".");
        }

        String pref = "Preferencias: " + " {" + System.getProperty(
                "line.separator");
        // El token no se escribe en claro en el log
        String token = appPrefs.sharedPreferences.getString("token", "");
        pref = pref + "token: " + (token == null || token.isEmpty() ? "" : "***") + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isLogged: " + appPrefs.sharedPreferences.getBoolean("isLogged", false) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isPlanConsolidated: " + appPrefs.sharedPreferences.getBoolean("isConsolPlan", false) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isModoKiosko: " + appPrefs.sharedPreferences.getBoolean("modoKiosko", false) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isAppExiting: " + appPrefs.isAppExiting() + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isBotonESSeparado: " + appPrefs.sharedPreferences.getBoolean("botonESseparado", false) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isAppInBackground: " + appPrefs.sharedPreferences.getBoolean("isAppInBackground", false) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isAskForPermissionOverlayDraw: " + appPrefs.sharedPreferences.getBoolean("overlayDrawPermission", true) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "isAskForNFCEnabled: " + appPrefs.sharedPreferences.getBoolean("askForNFC", true) + ", " + System.getProperty(
                "line.separator");
        // A missing id prints as -99, because that is the default passed to each getInt.
        pref = pref + "id: " + appPrefs.sharedPreferences.getInt("idUser", -99) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "idEmpresa: " + appPrefs.sharedPreferences.getInt("idEmpresa", -99) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "idArea: " + appPrefs.sharedPreferences.getInt("idArea", -99) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "idFile: " + appPrefs.getFileId() + ", " + System.getProperty(
                "line.separator");
        pref = pref + "idPhysLoc: " + appPrefs.getPhysLocId() + ", " + System.getProperty(
                "line.separator");
        pref = pref + "idCountryTZ: " + appPrefs.sharedPreferences.getInt("idCountryTZ", -99) + ", " + System.getProperty(
                "line.separator");
        // A missing time zone prints as the text null, since string concatenation renders a null
        // value that way.
        pref = pref + "idTimeZone: " + appPrefs.sharedPreferences.getString("idTimeZone", null) + ", " + System.getProperty(
                "line.separator");
        pref = pref + "ScreenSaver time: " + appPrefs.sharedPreferences.getInt("screenSaverTime", 30000) + ", " + System.getProperty(
                "line.separator");
        // The stored mode string goes through OperationMode.fromCode and its code is logged; a
        // missing key falls back to IN_OUT.
        pref = pref + "ModoOp: " + OperationMode.fromCode(appPrefs.sharedPreferences.getString("modoOP", "IN_OUT")).code + ", " + System.getProperty(
                "line.separator");
        pref = pref + "FechaFinFichajes: " + appPrefs.getTicketEndDate().toString() + ", " + System.getProperty(
                "line.separator");
        // The last online check is fetched twice and prints as empty when it is null.
        pref = pref + "FechaLastOnlineCheck: " + (appPrefs.getLastOnlineCheck() != null ? appPrefs.getLastOnlineCheck().toString() : "") + ", " + System.getProperty(
                "line.separator");

        // Only exactly 90, 180 and 270 select a non-zero Rotation. A missing key reads as 0, and
        // any other value, such as 45, falls through to ZERO.
        int degrees = appPrefs.sharedPreferences.getInt("rotationDegrees", 0);
        Rotation rotation;
        if (degrees == 90) {
            rotation = Rotation.NOVENTA;
        } else if (degrees == 180) {
            rotation = Rotation.CIENTOOCHENTA;
        } else if (degrees == 270) {
            rotation = Rotation.DOSCIENTOSSETENTA;
        } else {
            rotation = Rotation.ZERO;
        }
        pref = pref + "RotationImageConfig: " + rotation.degrees + ", " + System.getProperty(
                "line.separator");
        pref = pref + "ManageKioskMode: " + appPrefs.isKioskManagementEnabled() + ", " + System.getProperty(
                "line.separator");

        pref = pref + "afCapturePhoto: " + appPrefs.sharedPreferences.getBoolean("afCapturePhoto", true) + ", " + System.getProperty(
                "line.separator");

        // The last entry has no trailing comma before the closing brace.
        pref = pref + "appLanguage: " + appPrefs.sharedPreferences.getString("app_language", "autodetect_SYS") + System.getProperty("line.separator");

        pref += "}";

        // The whole snapshot goes out as one debug message under the UpdateAppReceiver tag.
        Log.d("UpdateAppReceiver",
                pref);

        Objects.toString(intent);
        intent.getAction();
    }
}
