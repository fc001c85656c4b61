/*
 * Holds a latitude, longitude and accuracy as floats and writes them to a Parcel in that order.
 * Reading back goes through ParcelCreator, so whatever it reads must take the same three floats in
 * the same order.
 */
package app.location;

import app.parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class Position implements Parcelable {
	public float latitude;
	public float longitude;
	public float accuracy;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "Position{" +
				"Latitude=" + latitude +
				", Longitude='" + longitude + '\'' +
				", Accuracy='" + accuracy + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.latitude);
		dest.writeFloat(this.longitude);
		dest.writeFloat(this.accuracy);
	}

	public static final Creator<Position> CREATOR = new ParcelCreator(1);
}
