/*
 * A plan parsed from the server's JSON: shift dates, the file ids it covers, physical locations
 * and on/off station options. fromJson reads absent or bad dates as null and flags as true only
 * for 1, but fails the whole plan on a missing id or name or on a non-numeric fileIds entry. Area
 * uses isPlanExpired to decide which plans are active, and writeToParcel fixes the field order for
 * parcelling.
 */
package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parcel.ParcelCreator;

/**
 * A plan (file) of an area, with its shift dates, the file ids it consolidates, its physical
 * locations and the station options it sets.
 */
public final class FileInfo implements Parcelable, Iconified {

    /**
     * The server's shift dates are a four-digit year, month and day joined by dashes. Locale.US
     * keeps parsing independent of the device language, and the device's default time zone gives
     * the day's midnight.
     */
    public static final SimpleDateFormat shiftDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Day first, then month and year, separated by slashes.
     */
    public static final SimpleDateFormat dmyDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    public static final Parcelable.Creator<FileInfo> CREATOR = new ParcelCreator(2);

    public String id;
    public String name;
    public String nextFileId;
    /** The id of the plan this one follows, when it follows one. */
    public String inheritFileId;
    public Date firstShiftDate;
    public Date lastShiftDate;
    public Date nextFirstShiftDate;
    public Date nextLastShiftDate;
    public boolean consolPlan;
    /**
     * Read from "fileIds" in server order; includesFile tests membership in this list.
     */
    public ArrayList<Integer> fileIds = new ArrayList<>();
    public ArrayList<PhysicalLocation> physicalLocations = new ArrayList<>();
    public boolean keyboardSound;
    public boolean accessSound;
    public boolean cameraSound;
    public boolean locked;
    public boolean useLocation;
    public boolean takePhoto;
    public boolean signingWithNFC;

    public FileInfo() {}

    /**
     * A spinner placeholder: its id is null, so it is never selectable.
     */
    public FileInfo(String label) {
        // The null id keeps findById from ever returning a placeholder.
        this.id = null;
        this.name = label;
    }

    /**
     * Null for a null object or when id or name is missing. Empty or unparsable dates are null.
     */
    public static FileInfo fromJson(JSONObject obj) {
        if (obj == null) return null;
        try {
            FileInfo ret = new FileInfo();
            ret.id = obj.getString("id");
            ret.name = obj.getString("name");
            // optString with "" and the empty check together make a missing value and an empty
            // value both come out as null.
            String next = obj.optString("nextFileId", "");
            ret.nextFileId = next.isEmpty() ? null : next;
            String inherit = obj.optString("inheritFileId", "");
            ret.inheritFileId = inherit.isEmpty() ? null : inherit;
            // A bad date becomes null and does not fail the plan, unlike the id and name above.
            ret.firstShiftDate = parseDate(obj.optString("firstShiftDate", ""));
            ret.lastShiftDate = parseDate(obj.optString("lastShiftDate", ""));
            ret.nextFirstShiftDate = parseDate(obj.optString("nextFirstShiftDate", ""));
            ret.nextLastShiftDate = parseDate(obj.optString("nextLastShiftDate", ""));
            // Any value other than 1, a missing key included, is false.
            ret.consolPlan = obj.optInt("consolPlan", 0) == 1;
            JSONArray ids = obj.optJSONArray("fileIds");
            if (ids != null) {
                // getInt throws for a non-numeric entry, and then the whole plan becomes null.
                for (int i = 0; i < ids.length(); i++) ret.fileIds.add(ids.getInt(i));
            }
            ret.physicalLocations = PhysicalLocation.fromJsonArray(obj.optJSONArray("physicalLocations"));
            ret.keyboardSound = obj.optInt("keyboardSound", 0) == 1;
            ret.accessSound = obj.optInt("accessSound", 0) == 1;
            ret.cameraSound = obj.optInt("cameraSound", 0) == 1;
            ret.locked = obj.optInt("locked", 0) == 1;
            ret.useLocation = obj.optInt("useLocation", 0) == 1;
            ret.takePhoto = obj.optInt("takePhoto", 0) == 1;
            ret.signingWithNFC = obj.optInt("signingWithNFC", 0) == 1;
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Date parseDate(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            // parse(String) reads from the start of the text and ignores anything after the date,
            // so a value with a time appended still gives that day at midnight.
            return shiftDateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The first file with the given id, or null. Placeholders (null id) never match.
     */
    public static FileInfo findById(String id, ArrayList files) {
        // Comparing with id.equals(f.id) means a placeholder's null id never matches, and a null
        // id argument returns null at once.
        if (id == null || files == null) return null;
        for (Object o : files) {
            FileInfo f = (FileInfo) o;
            if (id.equals(f.id)) return f;
        }
        return null;
    }

    /**
     * True when the plan's last shift day is before today. A plan without a last shift date does
     * not expire.
     */
    public boolean isPlanExpired() {
        if (lastShiftDate == null) return false;
        // Today's midnight is the cutoff. A last shift date of today parses to that same midnight,
        // which is not before it, so the plan stays active all day; yesterday's date is before it,
        // so the plan has expired.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return lastShiftDate.before(today.getTime());
    }

    public boolean includesFile(Integer fileId) {
        // A null fileId, or a null list, gives false; Integer values are compared with equals.
        return fileId != null && fileIds != null && fileIds.contains(fileId);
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
        // Only the last shift date is printed, in the shift format; the other dates and the
        // options are left out.
        return "FileInfo{id='" + id + "', name='" + name + "', nextFileId='" + nextFileId
                + "', lastShiftDate=" + (lastShiftDate != null ? shiftDateFormat.format(lastShiftDate) : null)
                + ", consolPlan=" + consolPlan + ", fileIds=" + fileIds + '}';
    }

    // region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Dates go as milliseconds, -1 for null; booleans as ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in this order; readers must take the strings, the four dates,
        // consolPlan, the two lists and the seven flags in the same order.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nextFileId);
        dest.writeString(inheritFileId);
        dest.writeLong(firstShiftDate != null ? firstShiftDate.getTime() : -1);
        dest.writeLong(lastShiftDate != null ? lastShiftDate.getTime() : -1);
        dest.writeLong(nextFirstShiftDate != null ? nextFirstShiftDate.getTime() : -1);
        dest.writeLong(nextLastShiftDate != null ? nextLastShiftDate.getTime() : -1);
        dest.writeInt(consolPlan ? 1 : 0);
        // fileIds goes through writeList as generic values, while the locations use
        // writeTypedList.
        dest.writeList(fileIds);
        dest.writeTypedList(physicalLocations);
        dest.writeInt(keyboardSound ? 1 : 0);
        dest.writeInt(accessSound ? 1 : 0);
        dest.writeInt(cameraSound ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(useLocation ? 1 : 0);
        dest.writeInt(takePhoto ? 1 : 0);
        dest.writeInt(signingWithNFC ? 1 : 0);
    }

    // endregion
}
