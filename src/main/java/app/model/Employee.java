/*
 * An employee row from the employees query, which can be written to a Parcel. groupByFile turns
 * the flat query result into an IncidenceGroups of Employee keyed by file id, skipping rows
 * outside the given plans.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.ParcelCreator;

/**
 * An employee of a plan, as listed by the employees query.
 */
public final class Employee implements Parcelable {

    public static final Parcelable.Creator<Employee> CREATOR = new ParcelCreator(6);

    public int id;
    public String name;
    // null when the employee has no photo
    public String photoUrl;

    /**
     * Groups the rows {file, id, name, photoUrl} by file, keeping only the given file ids. A group
     * exists only for a file with at least one employee; rows that fail to parse are skipped.
     */
    public static IncidenceGroups groupByFile(JSONArray array, ArrayList<Integer> fileIds) {
        // The result is created before the null check, so null input gives an empty set of groups.
        IncidenceGroups ret = new IncidenceGroups(Employee.class);
        if (array == null || fileIds == null) return ret;
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row == null || !row.has("file") || !row.has("id") || !row.has("name")) continue;
            // Kept boxed so that the same value both tests membership in fileIds and serves as the
            // group key.
            Integer file = row.optInt("file");
            if (!fileIds.contains(file)) continue;
            Employee e = new Employee();
            e.id = row.optInt("id");
            e.name = row.optString("name");
            // A missing or empty photoUrl becomes null, so callers only need to check for null.
            String url = row.optString("photoUrl", "");
            e.photoUrl = url.isEmpty() ? null : url;
            ret.getGroup(file).add(e);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "Employee{id=" + id + ", name='" + name + "', photoUrl='" + photoUrl + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order id, name, photoUrl; photoUrl may be null.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(photoUrl);
    }
}
