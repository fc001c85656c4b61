package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import app.parcel.ParcelCreator;

public final class ServerTime implements Parcelable {
    // region CONSTANTS

    public static final TimeZone utcZone = TimeZone.getTimeZone("GMT");

    public static final TimeZone madridZone = TimeZone.getTimeZone("Europe/Madrid");

    public static final SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public static final SimpleDateFormat localFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public static final Parcelable.Creator<ServerTime> CREATOR = new ParcelCreator(15);

    // endregion

    // --------------------------------------------------------------------------------------

    // region PROPERTIES

    public String format;

    public boolean hasServerTime;

    /**
     * Fecha y hora de referencia del servidor
     */
    public Date serverTime;

    /**
     * El momento, en milisegundos, que corresponde a la fecha y hora de referencia del servidor.
     * Es el valor devuelto por la llamada a SystemClock.elapsedRealtime() cuando se obtuvo la fecha de referencia.
     */
    public long baseElapsed = 0l;

    public String timeZoneId;

    public String timeZoneName;

    public TimeZone timeZone;

    public SimpleDateFormat formatter;

    /**
     * Indica si ha realizado una sincronizacion correcta
     */
    public boolean wasSynced = false;

    // endregion

    // --------------------------------------------------------------------------------------

    // region CONSTRUCTORS

    /**
     * Crea un instancia vacia, sin sincronizar, de SERVER_TIME
     */
    public ServerTime() {
        // These formatters are static and shared by all instances; each construction resets their
        // zones, so localFormat follows the device default zone at that moment.
        utcFormat.setTimeZone(utcZone);
        localFormat.setTimeZone(TimeZone.getDefault());

        wasSynced = false;
        hasServerTime = false;
        serverTime = null;
        timeZoneId = null;

        // Until a zone name is applied, parsing and formatting use Europe/Madrid with the "Z"
        // offset pattern.
        timeZoneName = "Europe/Madrid";
        format = "dd-MM-yyyy HH:mm:ss Z";
        formatter = new SimpleDateFormat(format);
        timeZone = madridZone;
        formatter.setTimeZone(timeZone);

        // Starts the elapsed base now; setServerTime moves it again whenever a reference date is
        // stored.
        baseElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * Leaves every field at its Java default: null, false or 0.
     */
    public ServerTime(int i) {
    }


    // endregion

    // --------------------------------------------------------------------------------------

    // region FACTORY

    /**
     * Crea una instancia de SERVER_TIME a partir de un objeto JsonObject.
     * El JsonObject debe contener los siguientes campos:
     *      - java_format   : cadena con el formato del objeto JSON
     *      - server_time   : la fecha y hora sincronizada con el servidor
     *      - server_timezone: la zona horaria id del servidor
     *      - server_timezone_name: el nombre de la zona horaria seleccionada en la configuración del servidor
     * @param jsonObj Objeto JSON que se quierer convertir a SERVER_TIME
     * @return SERVER_TIME correspondiente al JSON
     */
    @Nullable
    public static ServerTime fromJson(JSONObject jsonObj) {
        // Order matters: the format is set before server_time is parsed, because parsing uses the
        // formatter. The zone name is applied only after parsing, so the date is read in the
        // Madrid zone unless the text carries its own offset.
        ServerTime rlt;

        if (jsonObj != null) {
            rlt = new ServerTime();

            String format = jsonObj.optString("java_format");
            // A missing or empty java_format falls back to the constructor's default pattern.
            if (!format.isEmpty()) {
                rlt.setFormat(format);
            } else {
                rlt.setFormat("dd-MM-yyyy HH:mm:ss Z");
            }

            // parsear fecha
            try {
                // A missing key gives "", which fails to parse, so the result has hasServerTime
                // false rather than being null.
                rlt.setServerTime(rlt.formatter.parse(jsonObj.optString("server_time")));
            } catch (ParseException ex) {
                rlt.setServerTime(null);
            }

            // zona horaria
            String timeZoneId = jsonObj.optString("server_timezone");
            // An empty id is stored as null.
            if (!timeZoneId.isEmpty()) {
                rlt.timeZoneId = timeZoneId;
            } else {
                rlt.timeZoneId = null;
            }

            // nombre zona horaria
            String timeZoneName = jsonObj.optString("server_timezone_name");
            // An empty name falls back to Europe/Madrid through setTimeZoneName(null).
            if (!timeZoneName.isEmpty()) {
                rlt.setTimeZoneName(timeZoneName);
            } else {
                rlt.setTimeZoneName(null);
            }

        } else {
            rlt = null;
        }

        return rlt;
    }

    // endregion

    // --------------------------------------------------------------------------------------

    // region GETTER / SETTER

    public final String getOffsetText() {
        // Text of server time minus device time, starting from the largest non-zero unit: 90061000
        // ms gives "+1d 1h 1m 1s.", -5000 ms gives "-5s.". Under one second, or no server time,
        // gives "".
        String rlt;

        long diff;
        try {
            Date currentServer = getCurrentServerTime();
            if (currentServer != null) {
                Date currentDevice = new Date();
                diff = currentServer.getTime() - currentDevice.getTime();
            } else {
                // Thrown only to reach the catch below, which treats a missing server time as a
                // zero difference.
                throw new IllegalArgumentException("ServerTime.server_time no puede ser null");
            }
        } catch (IllegalArgumentException ign) {
            diff = 0;
        }

        String prefix;
        if (diff < 0) {
            prefix = "-";
        } else {
            prefix = "+";
        }

        // The sign is already captured, so the breakdown works on the absolute value and every
        // unit stays non-negative.
        diff = Math.abs(diff);
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = diff / daysInMilli;
        diff = diff % daysInMilli;

        long elapsedHours = diff / hoursInMilli;
        diff = diff % hoursInMilli;

        long elapsedMinutes = diff / minutesInMilli;
        diff = diff % minutesInMilli;

        long elapsedSeconds = diff / secondsInMilli;

        if (elapsedDays != 0)
            rlt = prefix + elapsedDays + "d " + elapsedHours + "h " + elapsedMinutes + "m " + elapsedSeconds + "s.";
        else if (elapsedHours != 0)
            rlt = prefix + elapsedHours + "h " + elapsedMinutes + "m " + elapsedSeconds + "s.";
        else if (elapsedMinutes != 0)
            rlt = prefix + elapsedMinutes + "m " + elapsedSeconds + "s.";
        else if (elapsedSeconds != 0)
            rlt = prefix + elapsedSeconds + "s.";
        else
            rlt = "";

        return rlt;
    }

    /**
     * Obtiene la fecha y hora actuales NO de la maquina de la aplicacion SINO de la maquina del servidor.
     * Calcula los milisegundos que han pasado desde que se obtuvo la fecha y hora actual de referencia y la suma a dicha referencia.
     * @return La fecha y hora actuales del servidor
     */
    public final Date getCurrentServerTime() {
        // Null when no reference date is stored. Example: reference 10:00:00 stored when
        // elapsedRealtime read 5000; a reading of 65000 gives 10:01:00.
        Date rlt;

        if (this.serverTime != null) {
            long currentElapsed = SystemClock.elapsedRealtime();
            // elapsedRealtime keeps counting during sleep and ignores changes to the device clock.
            long diff = currentElapsed - this.baseElapsed;
            Calendar curServerTime = Calendar.getInstance();
            curServerTime.setTime(this.serverTime);
            curServerTime.setTimeInMillis(this.serverTime.getTime() + diff);
            rlt = curServerTime.getTime();
        } else {
            rlt = null;
        }

        return rlt;
    }
    //endregion

    // --------------------------------------------------------------------------------------

    // region GETTER / SETTER

    public final void setFormat(String format) {
        // An invalid pattern falls back to the default one. The current zone is applied again
        // because a new formatter starts in the device default zone.
        this.format = format;
        try {
            this.formatter = new SimpleDateFormat(format);
        } catch (Exception ex) {
            this.formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
        }
        if (this.timeZone != null) {
            this.formatter.setTimeZone(this.timeZone);
        }
    }

    public final void setServerTime(Date date) {
        this.serverTime = date;
        // The base is reset on every call, including null, so elapsed time is measured from when
        // this date was stored.
        this.baseElapsed = SystemClock.elapsedRealtime();
        if (date == null) {
            // Clearing the date also clears wasSynced; storing a date does not set it.
            this.hasServerTime = false;
            wasSynced = false;
        } else {
            this.hasServerTime = true;
        }
    }

    /**
     * TimeZone.getTimeZone returns GMT for an unknown id, so an unrecognised name becomes GMT
     * rather than failing.
     */
    public final void setTimeZoneName(String name) {
        if (name != null) {
            this.timeZoneName = name;
            this.timeZone = TimeZone.getTimeZone(name);
        } else {
            this.timeZoneName = "Europe/Madrid";
            this.timeZone = madridZone;
        }
        // formatter is null on instances made with ServerTime(int).
        if (this.formatter != null) {
            this.formatter.setTimeZone(this.timeZone);
        }
    }

    // endregion

    // --------------------------------------------------------------------------------------

    // region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: format, the two flags as ints, serverTime as text in the formatter's pattern
     * and zone ("" when absent), timeZoneId, timeZoneName, with "" for null. baseElapsed and
     * timeZone are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.format);
        dest.writeInt(this.hasServerTime ? 1 : 0);
        dest.writeInt(this.wasSynced ? 1 : 0);
        if (this.formatter != null) {
            if (this.serverTime != null)
                dest.writeString(this.formatter.format(this.serverTime));
            else
                dest.writeString("");
        } else {
            dest.writeString("");
        }
        if (this.timeZoneId != null)
            dest.writeString(this.timeZoneId);
        else
            dest.writeString("");
        if (this.timeZoneName != null)
            dest.writeString(this.timeZoneName);
        else
            dest.writeString("");
    }

    // endregion
}
