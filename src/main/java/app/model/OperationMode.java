/*
 * Lists the three operation modes, each with the code that FixedStationConfig stores in
 * preferences and reads from the JSON modoOP key. fromCode maps a code back to a mode, and unknown
 * codes fall back to IN_OUT. getLabel returns a localized label, and a parcel carries only the
 * code.
 */
package app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;
import es.gartetix.pgplanning.pgtime.R;

/**
 * Modes of operation
 *
 */
public enum OperationMode implements Labelable, Parcelable {

	ENTRADAS("IN"),
	SALIDAS("OUT"),
	ENTRADAS_SALIDAS("IN_OUT");

	public final String code;

	OperationMode(String opCode) {
		this.code = opCode;
	}

	/**
	 * code must be non-null, since switching on a null String throws NullPointerException.
	 */
	public static OperationMode fromCode(String code) {
		switch (code) {
			case "IN":
				return ENTRADAS;
			case "OUT":
				return SALIDAS;
			case "IN_OUT":
			default:
				return ENTRADAS_SALIDAS;

		}
	}

	@Override
	public String getLabel(Context context) {
		switch (this) {
			case ENTRADAS:
				return context.getString(R.string.modo_entradas);
			case SALIDAS:
				return context.getString(R.string.modo_salidas);
			case ENTRADAS_SALIDAS:
			default:
				return context.getString(R.string.modo_entradas_salidas);
		}
	}

	// region PARCELABLE IMPLEMENTATION
	public static final Parcelable.Creator<OperationMode> CREATOR = new ParcelCreator(12);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.code);
	}
	// endregion
}
