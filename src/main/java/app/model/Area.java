/*
 * An area parsed from the server's JSON, holding its plans as FileInfo objects, which can be
 * written to a Parcel and shown in a spinner through Iconified. fromJson builds the nested plan
 * list through FileInfo.fromJson, and getActiveFiles filters that list with
 * FileInfo.isPlanExpired.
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
 * An area of a company, with its plans (files).
 */
public final class Area implements Parcelable, Iconified {

    public static final Parcelable.Creator<Area> CREATOR = new ParcelCreator(3);

    public int id;
    public String name;
    public ArrayList<FileInfo> files = new ArrayList<>();

    public Area() {}

    /**
     * A spinner placeholder with id -99.
     */
    public Area(String label) {
        this.id = -99;
        this.name = label;
    }

    /**
     * Null for a null object or when id or name is missing. Files that fail to parse are dropped.
     */
    public static Area fromJson(JSONObject obj) {
        if (obj == null) return null;
        try {
            Area ret = new Area();
            // getInt and getString throw when the key is missing, so the whole area becomes null.
            // A bad file only drops that one file.
            ret.id = obj.getInt("id");
            ret.name = obj.getString("name");
            JSONArray arr = obj.optJSONArray("files");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object;
                    // FileInfo.fromJson then returns null and the entry is skipped.
                    FileInfo f = FileInfo.fromJson(arr.optJSONObject(i));
                    if (f != null) ret.files.add(f);
                }
            }
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The raw list is cast element by element, so a non-Area element throws ClassCastException.
     * The first match is returned, and -99 finds a placeholder.
     */
    public static Area findById(int id, ArrayList areas) {
        if (areas == null) return null;
        for (Object o : areas) {
            Area a = (Area) o;
            if (a.id == id) return a;
        }
        return null;
    }

    /**
     * The plans whose last shift day is not past.
     */
    public ArrayList<FileInfo> getActiveFiles() {
        // A new list is built on every call and files is left unchanged.
        ArrayList<FileInfo> ret = new ArrayList<>();
        if (files != null) {
            for (FileInfo f : files) {
                if (!f.isPlanExpired()) ret.add(f);
            }
        }
        return ret;
    }

    /**
     * The plan of this area that follows the given file id (its inheritFileId), or null.
     */
    public FileInfo findFileByInheritId(String fileId) {
        if (fileId == null || files == null) return null;
        for (FileInfo f : files) {
            // Returns the first match; plans with no inheritFileId never match.
            if (fileId.equals(f.inheritFileId)) return f;
        }
        return null;
    }

    @Override
    public String getCodename() {
        return name;
    }

    @Override
    public Drawable getIcon(Context context) {
        // No icon is offered, so callers of Iconified get null for an area.
        return null;
    }

    @Override
    public String toString() {
        return "Area{id=" + id + ", name='" + name + "', files=" + (files != null ? files.size() : 0) + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order id, name, files; whatever reads the Parcel back has
        // to use the same order.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(files);
    }
}
