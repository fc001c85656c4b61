/*
 * Maps keys to raw lists of items and records the item class so the groups can be written to a
 * parcel. getGroup creates and stores an empty list for a missing key, so reading through it can
 * add entries. writeToParcel writes the class, then the key list, then each group in the same key
 * order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists of items grouped by key.
 *
 */
public final class IncidenceGroups implements Parcelable
{
	public final HashMap<Object, ArrayList> groups;

	public Class itemClass;

	public IncidenceGroups() {
		groups = new HashMap<>();
	}

	public IncidenceGroups(Class itemClass) {
		this ();
		this.itemClass = itemClass;
	}

	public ArrayList getGroup(Object groupId) {
		return groups.computeIfAbsent(groupId, k -> new ArrayList());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		HashMap grps = this.groups;
		dest.writeValue(this.itemClass);
		ArrayList keys = new ArrayList<>();
		try {
			keys.addAll(grps.keySet());
			dest.writeList(keys);
			for (Object o : keys) {
				dest.writeTypedList((ArrayList) grps.get(o));
			}
		} catch (ClassCastException e) {
			dest.writeList(keys);
		}
	}

	public static final Creator<IncidenceGroups> CREATOR = new ParcelCreator(11);

}
