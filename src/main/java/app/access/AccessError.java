/*
 * Lists the reasons an access check can fail, each tied to the string code it carries. fromCode
 * turns a server string into a constant, getLabel turns a constant into a localized message, and
 * writeToParcel stores only the code string. SIN_ERROR, whose code is empty, stands for no error.
 */
package app.access;

import es.gartetix.pgplanning.pgtime.R;
import app.parcel.ParcelCreator;

import app.model.Labelable;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public enum AccessError implements Parcelable, Labelable {

    SIN_ERROR(""), ERROR("error"),
    REPEAT("repeat"), NO_DAY("noDay"), NO_EMP("noEmp"), NO_FILE("noFile"),
    BEFORE_ST_MENOS_TCE("beforeSTMenosTCE"),
    NFC_CODE_UNKNOWN("NFC_CODE_UNKNOWN"),
    NFC_HCE_NOT_CONFIGURED("NFC_HCE_NOT_CONFIGURED"),
    NFC_HCE_NOT_LOGED("NFC_HCE_NOT_LOGED"),
    NFC_CODE_INVALID("NFC_CODE_INVALID"),
    NFC_CODE_NOT_FOUND("NFC_CODE_NOT_FOUND"),
    NFC_CODE_NOT_MATCH_PFIJO("NFC_CODE_NOT_MATCH_PFIJO"),
    NFC_CODE_WITHOUT_EMP_PIN("NFC_CODE_WITHOUT_EMP_PIN"),
    NFC_CODE_NOT_UNIQUE("NFC_CODE_NOT_UNIQUE"),
    NOT_EXPECTED_RESPONSE("NOT_EXPECTED_RESPONSE");

    /**
     * fromCode reads this value back only for SIN_ERROR, REPEAT, NO_DAY, NO_EMP, NO_FILE and
     * BEFORE_ST_MENOS_TCE.
     */
    @NonNull
    public final String code;

    public static final Parcelable.Creator<AccessError> CREATOR = new ParcelCreator(18);

    AccessError(String code) {
        this.code = code;
    }

    @NonNull
    public  static AccessError fromCode(@NonNull String code) {
        AccessError rlt;
        switch (code) {
            case "":
                rlt = SIN_ERROR;
                break;

            case "repeat":
                rlt = REPEAT;
                break;

            case "noDay":
                rlt = NO_DAY;
                break;

            case "noEmp":
                rlt = NO_EMP;
                break;

            case "noFile":
                rlt = NO_FILE;
                break;

            case "beforeSTMenosTCE":
                rlt = BEFORE_ST_MENOS_TCE;
                break;

            case "error":
            default:
                rlt = ERROR;
        }
        return rlt;
    }

    /**
     * Devuelve la descripcion del codigo
     * @param context contexto desde el que se envia la llamada
     * @return cadena con la descripcion del codigo
     */
    @Override
    public String getLabel(final Context context) {
        String rlt;
        // context must be non-null for every constant except SIN_ERROR, because each other branch
        // calls context.getString. SIN_ERROR yields an empty label without any lookup. ERROR has
        // no case of its own, so it falls to the default generic label.
        switch (this) {
            case SIN_ERROR:
                rlt = "";
                break;

            case REPEAT:
                rlt = context.getString(R.string.error_label_repeat);
                break;

            case NO_DAY:
                rlt = context.getString(R.string.error_label_no_day);
                break;

            case NO_EMP:
                rlt = context.getString(R.string.error_label_no_emp);
                break;

            case NO_FILE:
                rlt = context.getString(R.string.error_label_no_file);
                break;

            case BEFORE_ST_MENOS_TCE:
                rlt = context.getString(R.string.error_label_before_st_menos_tce);
                break;

            case NFC_CODE_UNKNOWN:
                rlt = context.getString(R.string.message_intent_db_error);
                break;
            case NFC_HCE_NOT_CONFIGURED:
                rlt = context.getString(R.string.message_intent_not_cfgured);
                break;
            case NFC_HCE_NOT_LOGED:
                rlt = context.getString(R.string.message_intent_not_configured);
                break;
            case NFC_CODE_INVALID:
                rlt = context.getString(R.string.message_intent_invalid);
                break;
            case NFC_CODE_NOT_FOUND:
                rlt = context.getString(R.string.message_intent_server_error);
                break;
            case NFC_CODE_NOT_UNIQUE:
                rlt = context.getString(R.string.message_intent_non_unique);
                break;

            case NFC_CODE_NOT_MATCH_PFIJO:
                rlt = context.getString(R.string.message_intent_employee_pp);
                break;
            case NFC_CODE_WITHOUT_EMP_PIN:
                rlt = context.getString(R.string.message_intent_without_emp_pin);
                break;
            case NOT_EXPECTED_RESPONSE:
                rlt = context.getString(R.string.message_intent_server_not_exp_response);
                break;
            default:
                rlt = context.getString(R.string.error_label_default);
        }

        return rlt;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code string is written. Every constant has a distinct code, so the string alone
        // identifies the constant; no ordinal is stored.
        dest.writeString(this.code);
    }
}
