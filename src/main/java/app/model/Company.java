/*
 * A company parsed from the server's JSON, with its areas and, in the field tzs, its countries.
 * fromJson builds both nested lists through Area.fromJson and Country.fromJson and drops entries
 * that fail. getActiveAreas keeps the areas for which Area.getActiveFiles is not empty.
 * writeToParcel fixes the order in which the fields travel.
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
 * A company the user administers, with its areas and the countries (time zones) it offers.
 */
public final class Company implements Parcelable, Iconified {

    public static final Parcelable.Creator<Company> CREATOR = new ParcelCreator(4);

    public int id;
    public String name;
    public String title;
    public ArrayList<Area> areas = new ArrayList<>();
    public ArrayList<Country> tzs = new ArrayList<>();

    public Company() {}

    /**
     * A spinner placeholder with id -99.
     */
    public Company(String label) {
        // The label goes into both name and title, so a placeholder shows the same text whichever
        // of the two is displayed.
        this.id = -99;
        this.name = label;
        this.title = label;
    }

    /**
     * Null for a null object or when id or name is missing. Areas and countries that fail to parse
     * are dropped.
     */
    public static Company fromJson(JSONObject obj) {
        if (obj == null) return null;
        try {
            Company ret = new Company();
            ret.id = obj.getInt("id");
            ret.name = obj.getString("name");
            // When "title" is missing, the title is the name.
            ret.title = obj.optString("title", ret.name);
            JSONArray arr = obj.optJSONArray("areas");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    Area a = Area.fromJson(arr.optJSONObject(i));
                    if (a != null) ret.areas.add(a);
                }
            }
            // The JSON key "countries" fills the field tzs.
            arr = obj.optJSONArray("countries");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    Country c = Country.fromJson(arr.optJSONObject(i));
                    if (c != null) ret.tzs.add(c);
                }
            }
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The first company with the id is returned. A non-Company element throws ClassCastException.
     */
    public static Company findById(int id, ArrayList companies) {
        if (companies == null) return null;
        for (Object o : companies) {
            Company c = (Company) o;
            if (c.id == id) return c;
        }
        return null;
    }

    /**
     * The areas that have at least one active plan.
     */
    public ArrayList<Area> getActiveAreas() {
        ArrayList<Area> ret = new ArrayList<>();
        if (areas != null) {
            for (Area a : areas) {
                // An area counts when at least one of its plans has not expired. Each call
                // rebuilds the active list of every area, so the cost grows with the total number
                // of plans.
                if (!a.getActiveFiles().isEmpty()) ret.add(a);
            }
        }
        return ret;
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
        return "Company{id=" + id + ", name='" + name + "', title='" + title + "', areas="
                + (areas != null ? areas.size() : 0) + ", countries=" + (tzs != null ? tzs.size() : 0) + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order id, name, title, areas, countries; readers must
        // follow that order.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeTypedList(areas);
        dest.writeTypedList(tzs);
    }
}
