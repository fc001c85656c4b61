/*
 * Two-valued outcome of an access check, carrying the server code "ok" or "ko". It converts from
 * that code, renders a localized label, and parcels as the code string.
 */
package app.access;

import es.gartetix.pgplanning.pgtime.R;
import app.parcel.ParcelCreator;

import app.model.Labelable;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public enum AccessResponse implements Parcelable, Labelable {

    ACCESO_PERMITIDO("ok"), ACCESO_DENEGADO("ko");

    public final String code;

    public static final Parcelable.Creator<AccessResponse> CREATOR = new ParcelCreator(20);

    AccessResponse(String code) {
        this.code = code;
    }

    @NonNull
    public  static AccessResponse fromCode(@NonNull String code) {
        AccessResponse rlt;
        switch (code) {
            case "ok":
                rlt = ACCESO_PERMITIDO;
                break;

            case "ko":
            default:
                rlt = ACCESO_DENEGADO;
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
        switch (this) {
            case ACCESO_PERMITIDO:
                rlt = context.getString(R.string.access_response_access_ok);
                break;

            case ACCESO_DENEGADO:
            default:
                rlt = context.getString(R.string.access_response_access_fail);
        }

        return rlt;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes just the code, "ok" or "ko".
        dest.writeString(this.code);
    }
}
