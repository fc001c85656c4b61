/*
 * Turns the server's PIN rows into a lookup from PIN to plan id, which AppUtils.matchPin reads. It
 * also flags a PIN held by different employees so that it cannot identify anyone. build keeps a
 * second map from PIN to the last employee id seen, which lets it tell a true clash from the same
 * employee appearing in several plans.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.ParcelCreator;

/**
 * The PIN codes of the station's plans: PIN to the file (plan) id it belongs to, as text. A PIN
 * held by two different employees maps to "repeated".
 */
public final class EmpCodeMap implements Parcelable {

    /**
     * This value replaces the plan id and stays in place for the rest of the build.
     */
    public static final String REPEATED = "repeated";

    public static final Parcelable.Creator<EmpCodeMap> CREATOR = new ParcelCreator(7);

    public HashMap<String, String> codes = new HashMap<>();

    /**
     * From the rows {file, id, code}, keeping only the given file ids. The same employee under one
     * PIN in several files stays one entry.
     */
    public static EmpCodeMap build(JSONArray array, ArrayList<Integer> fileIds) {
        EmpCodeMap ret = new EmpCodeMap();
        HashMap<String, String> employees = new HashMap<>();
        // The map is created before the check, so null input gives an empty map and never null.
        if (array == null || fileIds == null) return ret;
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row == null || !row.has("file") || !row.has("id") || !row.has("code")) continue;
            // optInt gives 0 when "file" is not a number; the int is boxed and compared by value
            // against fileIds.
            if (!fileIds.contains(row.optInt("file"))) continue;
            String pin = row.optString("code");
            String empId = String.valueOf(row.optInt("id"));
            String knownEmp = employees.put(pin, empId);
            // Example: rows (file 10, emp 5, PIN "1234") and (file 11, emp 5, "1234") leave
            // "1234"→"11", because the last file wins. A third row (file 10, emp 7, "1234") sees
            // known emp "5"≠"7" and stores "repeated", and later rows cannot undo that.
            boolean repeated = REPEATED.equals(ret.codes.get(pin)) || (knownEmp != null && !knownEmp.equals(empId));
            ret.codes.put(pin, repeated ? REPEATED : String.valueOf(row.optInt("file")));
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is written first and then key/value pairs in the map's iteration order; a null
        // map is written as count 0.
        dest.writeInt(codes != null ? codes.size() : 0);
        if (codes == null) return;
        for (Map.Entry<String, String> e : codes.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }
}
