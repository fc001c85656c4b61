/*
 * Kind of punch in an access record, carrying the numeric value the server sends as inOrOut. It
 * gives a localized label and parcels as that int.
 */
package app.access;

import es.gartetix.pgplanning.pgtime.R;
import app.parcel.ParcelCreator;

import app.model.Labelable;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public enum PunchType implements Parcelable, Labelable {

    /**
     * MARCAJE_CORRECTO uses -99, the same value AccessValidation treats as a missing inOrOut.
     */
    ENTRADA(0), SALIDA(1), MARCAJE_CORRECTO(-99);

    public final int value;

    public static final Parcelable.Creator<PunchType> CREATOR = new ParcelCreator(19);

    PunchType(int value) {
        this.value = value;
    }

    @Override
    public String getLabel(Context context) {
        String rlt;
        switch (this) {
            case ENTRADA:
                rlt = context.getString(R.string.listviewitem_text1_entrada);
                break;

            case SALIDA:
                rlt = context.getString(R.string.listviewitem_text1_salida);
                break;

            // MARCAJE_CORRECTO gets the generic punch label.
            default:
                rlt = context.getString(R.string.punch_type_default);
        }

        return rlt;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }
}
