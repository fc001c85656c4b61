/*
 * Pairs a time zone code with a display name. The name serves as its codename, and reloadHierarchy
 * matches items by code. A parcel holds code then name.
 */
package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

/**
 * Time zone model.
 *
 */
public final class TimeZoneItem implements Parcelable, Iconified
{
	public String code;
	public String name;

	public TimeZoneItem() {}

    /**
     * Items built from a name alone get an empty code, so they match no stored time zone id other
     * than an empty one.
     */
    public TimeZoneItem( final String name )
    {
		// Cada uno de los campos
		this.code = "";
		this.name = name;
    }

	@Override
	public String getCodename() {
		return name;
	}

	@Override
	public Drawable getIcon( final Context ctx )
	{
        return null;
	}

	@Override
	public String toString() {
		return "PGTTimeZone{" +
				"code='" + code + '\'' +
				", name='" + name + '\'' +
				'}';
	}

	// region PARCELABLE IMPLEMENTATION
    public static final Creator<TimeZoneItem> CREATOR = new ParcelCreator(13);

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel( final Parcel dest, final int flags ) {
		dest.writeString(code);
		dest.writeString(name);
    }
	// endregion
}
