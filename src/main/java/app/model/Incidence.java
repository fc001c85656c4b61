/*
 * Models an incidence belonging to a file id and builds per-file lists of them from a JSON array.
 * buildGroups first creates one list per requested file id, seeded with a placeholder entry of id
 * 0 whose name comes from a string resource. It then appends each parsed incidence to the list for
 * its file. findById searches one file's list, and writeToParcel writes the four fields.
 */
package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;
import es.gartetix.pgplanning.pgtime.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incidence model.
 *
 */
public final class Incidence implements Parcelable, Iconified
{
	public int    file;
	public int    id;
	public String name;
	public int    selectable;

	/**
	 * Incidences built here are always marked selectable.
	 */
	public Incidence(final int file, final int id, final String name)
	{
		this.file = file;
		this.id   = id;
		this.name = name;
		this.selectable = 1;
	}

	public Incidence() {}

	// region JSON IMPLEMENTATION
	public static Incidence fromJson(JSONObject obj) {
		Incidence ret = null;

		if (obj != null) {
			ret = new Incidence();

			ret.file = -1;
			ret.id = -1;
			ret.name = "";
			ret.selectable = 1;

			try {
				ret.file = obj.getInt("file");
				ret.id = obj.getInt("id");
				ret.name = obj.getString("name");
				// selectableAS is optional and defaults to 1; the other three keys are required.
				ret.selectable = obj.optInt("selectableAS", 1);

			} catch (JSONException e) {
				// Any missing required key discards the whole object.
				ret = null;
			}
		}

		return ret;
	}

	public static IncidenceGroups buildGroups(JSONArray array, Context context, ArrayList<Integer> fileIds) {
		final IncidenceGroups ret = new IncidenceGroups(Incidence.class);

		// fileIds must be non-null. For fileIds [3, 7], an incidence for file 5 is dropped, and
		// one for file 7 is appended after the placeholder in group 7.
		for (final Integer fileId: fileIds) {
			final ArrayList<Incidence> newGroup = new ArrayList<>();
			final Incidence i = new Incidence(fileId, 0, context.getString(R.string.incidencia_definir));
			newGroup.add(i);
			ret.groups.put(fileId, newGroup);
		}

		if (array != null) {
			for (int i = 0; i < array.length(); ++i) {
				try {
					final Incidence ri = Incidence.fromJson(array.getJSONObject(i));

					if (ri != null) {
						if (ret.groups.get(ri.file) != null) {
							// add it to the collection using its file
							ret.getGroup(ri.file).add(ri);
						}
					}
				} catch (JSONException e) {
				}
			}
		}

		return ret;
	}

	public static Incidence findById(int fileId, int incId, IncidenceGroups from) {
		// Checking the map first avoids getGroup creating an empty group for an unknown file id.
		if (from.groups.get(fileId) != null) {
			final ArrayList<Incidence> incidences = from.getGroup(fileId);
			if (incidences != null) {
				for (final Incidence i : incidences) {
					if (i.id == incId) {
						return i;
					}
				}
			}
		}

		return null;
	}

	@Override
	public String toString() {
		return "Incidencia{" +
				"file=" + file +
				", id=" + id +
				", name='" + name + '\'' +
				", selectableAS='" + selectable + '\'' +
				'}';
	}
	// endregion

	// region ICONIFIED IMPLEMENTATION
	@Override
	public String getCodename() {
		return this.name;
	}

	@Override
    public Drawable getIcon( final Context context )
    { return null; }
	// endregion

	// region PARCELABLE IMPLEMENTATION
    public static final Creator<Incidence> CREATOR = new ParcelCreator(9);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is what a reader must follow.
        dest.writeInt(file);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(selectable);
    }
    // endregion
}
