/*
 * Plain holder of device configuration values, with public fields that callers set directly and
 * that are written out through Parcelable. It has no constructor logic or validation of its own.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

import app.parcel.ParcelCreator;

public final class DeviceSettings implements Parcelable {

    // --------------------------------------------------------------------------------------
    // region STATIC

    // Los formatos se crean al cargar la clase, pero no se guardan
    static {
        new SimpleDateFormat("HH:mm:ss");
        new SimpleDateFormat("HH:mm");
    }

    public final static Parcelable.Creator<DeviceSettings> CREATOR = new ParcelCreator(16);

    // endregion

    // --------------------------------------------------------------------------------------
    // region PROPERTIES

    public String title;

    public String subtitle;

    public boolean enabled;

    public String serverUrl;

    public String apiKey;

    public boolean active;

    public String region;

    public String contact;

    public String note;

    public int maxRetries;

    public int timeoutSeconds;

    // endregion

    // --------------------------------------------------------------------------------------
    // region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The two ints come first, then the strings in declaration order. The booleans enabled and
        // active are written as the text "true" or "false", so a reader must take the values in
        // exactly this order and parse those two strings back into booleans.
        out.writeInt(this.maxRetries);
        out.writeInt(this.timeoutSeconds);
        out.writeString(this.title);
        out.writeString(this.subtitle);

        out.writeString(Boolean.valueOf(this.enabled).toString());
        out.writeString(this.serverUrl);
        out.writeString(this.apiKey);
        out.writeString(Boolean.valueOf(this.active).toString());
        out.writeString(this.region);
        out.writeString(this.contact);
        out.writeString(this.note);
    }

    // endregion
}
