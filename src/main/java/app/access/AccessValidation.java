/*
 * Holds the result of one access check, built either from a server JSON reply by fromJson or from
 * a bare error code by fromCode. Both start from the no-argument constructor's markers: -99 for
 * missing ids and code, and null for optional fields. isAccessGranted decides the outcome, which
 * toString and getColor2 then present. writeToParcel flattens the fields in a fixed order.
 */
package app.access;

import es.gartetix.pgplanning.pgtime.R;
import app.parcel.ParcelCreator;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessValidation implements Parcelable {

    public static final Parcelable.Creator<AccessValidation> CREATOR = new ParcelCreator(21);

    @Nullable
    public AccessResponse response;

    // PunchType.ENTRADA = 0
    // PunchType.SALIDA = 1
    @Nullable
    public PunchType punch;

    // -99 = sin valor
    public int shiftId;

    // -99 = sin valor
    public int employeeId;

    @Nullable
    public Integer fileId;

    // para ACCESO_DENEGADO
    @Nullable
    public AccessError error;

    // -99 = sin valor, 0 = creado a partir de un codigo de error
    public int code;

    // para ACCESO_PERMITIDO
    @Nullable
    public String date;
    @Nullable
    public String time;
    public int incidence;
    public String greetingMsg;

    /**
     * Every field starts at its "no value" marker, so an instance created here and never filled
     * reports access as not granted.
     */
    public AccessValidation() {
        this.response = null;
        this.punch = null;
        this.shiftId = -99;
        this.employeeId = -99;
        this.fileId = null;
        this.error = null;
        this.code = -99;
        this.date = null;
        this.time = null;
        this.incidence = 0;
        this.greetingMsg = "";
    }

    public AccessValidation(int i) {
    }

    @Nullable
    public static AccessValidation fromJson(final JSONObject jsonObj) {

        AccessValidation rlt = null;

        if (jsonObj != null) {
            rlt = new AccessValidation();
            try {
                rlt.response = AccessResponse.fromCode(jsonObj.getString("response"));
                int inOrOut = jsonObj.optInt("inOrOut", -99);
                // Maps 0 to ENTRADA and 1 to SALIDA. Anything else maps to MARCAJE_CORRECTO,
                // including the -99 used when "inOrOut" is absent; for example, inOrOut 2 gives
                // MARCAJE_CORRECTO.
                rlt.punch = inOrOut != 0 ? inOrOut != 1 ? PunchType.MARCAJE_CORRECTO : PunchType.SALIDA : PunchType.ENTRADA;
                rlt.shiftId = jsonObj.optInt("shift", -99);
                rlt.employeeId = jsonObj.optInt("emp", -99);
                rlt.fileId = jsonObj.has("file") ? Integer.valueOf(jsonObj.getInt("file")) : null;
                rlt.date = jsonObj.optString("date", null);
                rlt.time = jsonObj.optString("time", null);
                rlt.incidence = jsonObj.optInt("incidence", 0);
                rlt.greetingMsg = jsonObj.optString("greetingMsg", "");
                // A missing "error" key becomes "" and therefore SIN_ERROR, so results from
                // fromJson always carry a non-null error, even when access is granted.
                rlt.error = AccessError.fromCode(jsonObj.optString("error", ""));
                rlt.code = jsonObj.optInt("code", -99);
            } catch (JSONException ign) {
                rlt = null;
            }
        }
        return rlt;
    }

    /**
     * Builds a denied result from a textual error code, upper-cased first so matching ignores
     * case: "nfc_code_invalid" gives NFC_CODE_INVALID. A null code, the two listed token and date
     * codes, and any unlisted code all return null.
     */
    public static AccessValidation fromCode(final String code ) {

        AccessValidation rlt = null;

        if (code != null) {
            rlt = new AccessValidation();
            rlt.response = AccessResponse.ACCESO_DENEGADO;
            rlt.code = 0;

            switch (code.toUpperCase()) {
                // DENEGADO
                case "NFC_CODE_INVALID":
                    rlt.error = AccessError.NFC_CODE_INVALID;
                    break;

                case "NFC_CODE_NOT_FOUND":
                    rlt.error = AccessError.NFC_CODE_NOT_FOUND;
                    break;

                case "NFC_CODE_NOT_MATCH_PFIJO":
                    rlt.error = AccessError.NFC_CODE_NOT_MATCH_PFIJO;
                    break;

                case "NFC_CODE_WITHOUT_EMP_PIN":
                    rlt.error = AccessError.NFC_CODE_WITHOUT_EMP_PIN;
                    break;

                case "NOT_EXPECTED_RESPONSE":
                    rlt.error = AccessError.NOT_EXPECTED_RESPONSE;
                    break;

                case "NFC_CODE_UNKNOWN":
                    rlt.error = AccessError.NFC_CODE_UNKNOWN;
                    break;

                case "INVALID_TOKEN_OR_NOT_CONFIGURED":
                case "INVALID_DATE_FORMAT":
                default:
                    rlt = null;
                    break;
            }
        }
        return rlt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        // The write order is fixed. A reader has to consume response, file, punch, shiftId,
        // employeeId, date, time, incidence, greetingMsg, error and code in this same sequence.
        out.writeParcelable(this.response, flags);
        // fileId goes out as decimal text or null. A null date or time is written as an empty
        // string, so in the parcel null cannot be told apart from empty.
        out.writeString(this.fileId != null ? this.fileId+"" : null);
        out.writeParcelable(this.punch, flags);
        out.writeInt(this.shiftId);
        out.writeInt(this.employeeId);
        out.writeString(this.date == null ? "" : this.date);
        out.writeString(this.time == null ? "" : this.time);
        out.writeInt(this.incidence);
        out.writeString(this.greetingMsg);
        out.writeParcelable(this.error, flags);
        out.writeInt(this.code);
    }

    /**
     * true si fue autorizado el acceso al sistema
     */
    public final boolean isAccessGranted() {
        return this.response == AccessResponse.ACCESO_PERMITIDO && this.employeeId != -99;
    }

    @NonNull
    @Override
    public String toString() {
        // The granted branch prints the punch and schedule data; the other branch prints the error
        // and code. Objects from fromJson and fromCode set every field that their branch reads.
        if (this.isAccessGranted()) {
            return "ValidacionAcceso{response=" + this.response.toString() + ", file=" + this.fileId + ", inOrOut=" + this.punch.toString() + ", employeeId=" + this.employeeId + ", shiftId=" + this.shiftId + ", date=" + this.date + ", time=" + this.time + ", incidence=" + this.incidence + ", greetingMsg=" + this.greetingMsg + "}";
        } else {
            return "ValidacionAcceso{response=" + this.response.toString() + ", file=" + this.fileId + ", error=" + this.error.toString() + ", code=" + this.code + "}";
        }
    }

    public int getColor2(final Context context) {
        // The colour starts as grey_3 and stays that way for MARCAJE_CORRECTO; ENTRADA and SALIDA
        // each replace it with their own colour resource. punch must be non-null, because
        // switching on a null enum throws NullPointerException.
        int rlt = context.getResources().getColor(R.color.grey_3);
        switch (this.punch) {
            case ENTRADA:
                rlt = context.getResources().getColor(2131034223);
                break;

            case SALIDA:
                rlt = context.getResources().getColor(2131034225);
                break;
        }

        return rlt;
    }
}
