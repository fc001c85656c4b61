/*
 * A country parsed from a company's JSON, with the time zones offered for it as TimeZoneItem
 * entries. fromJson is called from Company.fromJson, and the object can be written to a Parcel and
 * shown in a spinner through Iconified.
 */
package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parcel.ParcelCreator;

/**
 * A country of a company, with the time zones offered for it.
 */
public final class Country implements Parcelable, Iconified {

    public static final Parcelable.Creator<Country> CREATOR = new ParcelCreator(5);

    public int id;
    public String name;
    public ArrayList<TimeZoneItem> timeZones = new ArrayList<>();

    public Country() {}

    /**
     * A spinner placeholder; -99 means "choose a company first".
     */
    public Country(String label, int id) {
        // Unlike the Area and Company placeholders, the caller picks the id here.
        this.id = id;
        this.name = label;
    }

    /**
     * Null for a null object or when id or name is missing. Time zones without a code or name are
     * dropped.
     */
    public static Country fromJson(JSONObject obj) {
        if (obj == null) return null;
        try {
            // The constructor call reads name and id first; a missing value throws, and the whole
            // country becomes null.
            Country ret = new Country(obj.getString("name"), obj.getInt("id"));
            JSONArray arr = obj.optJSONArray("timeZones");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject z = arr.optJSONObject(i);
                    // A bad time zone entry is skipped and does not fail the country, unlike a
                    // missing id or name.
                    if (z == null || !z.has("code") || !z.has("name")) continue;
                    TimeZoneItem item = new TimeZoneItem();
                    item.code = z.getString("code");
                    item.name = z.getString("name");
                    ret.timeZones.add(item);
                }
            }
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getCodename() {
        return name;
    }

    @Override
    public Drawable getIcon(Context context) {
        return null;
    }

    @Override
    public String toString() {
        // The list prints in ArrayList's bracketed format, through each TimeZoneItem's own
        // toString.
        return "Country{id=" + id + ", name='" + name + "', timeZones=" + timeZones + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order id, name, time zones.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(timeZones);
    }
}
