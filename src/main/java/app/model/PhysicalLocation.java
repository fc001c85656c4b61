/*
 * Describes a physical location by id, short code, name and combined codename. fromJsonArray turns
 * server data into a list of these objects, findById picks one back out of such a list by id, and
 * writeToParcel stores the four strings. It implements Iconified without providing an icon.
 */
package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parcel.ParcelCreator;

public final class PhysicalLocation implements Parcelable, Iconified {

    // --------------------------------------------------------------------------------------
    // region CONSTANTS

    public static final Parcelable.Creator<PhysicalLocation> CREATOR = new ParcelCreator(14);

    // endregion

    // --------------------------------------------------------------------------------------
    // region PROPERTIES

    public String id;

    public String code;

    public String name;

    public String codename;

    // endregion

    // --------------------------------------------------------------------------------------
    // region CONSTRUCTORS

    public PhysicalLocation() {
        this.id = "0";
        this.code = "G";
        this.name = "Genérica";
        this.codename = this.code + "-" + this.name;
    }

    /**
     * For a location known only by name. The id stays null, so findById never returns it, and the
     * codename becomes "-" plus the name; for example, "Hall" gives "-Hall".
     */
    public PhysicalLocation(String name) {
        this.id = null;
        this.code = "";
        this.name = name;
        this.codename = this.code + "-" + this.name;
    }

    public PhysicalLocation(int i) {
    }

    // endregion

    // --------------------------------------------------------------------------------------
    // region FACTORY

    /**
     * Convierte un objeto JSONArray en un listado de PhysicalLocation
     * @param jsonArray JSONArray con formato
     *                      [{"id":"1","code":"A","name": "........","codename": "A-......."},
     *                       {"id":"2","code":"B","name": ".......","codename": "B-........."}]
     * @return ArrayList de PhysicalLocation
     */
    @NonNull
    public static ArrayList fromJsonArray(@Nullable JSONArray jsonArray) {
        // Always returns a list, empty for a null array. Entries that are not objects, or that
        // lack any of id, code, name or codename, are dropped without stopping the loop. For
        // example, [{all four keys}, 5, {"id":"2"}] yields one location. The list is raw but holds
        // only PhysicalLocation.
        ArrayList locations = new ArrayList();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // getJSONObject throws for an entry that is not an object; the outer catch
                    // then skips that index.
                    JSONObject item = jsonArray.getJSONObject(i);
                    PhysicalLocation tmpLocation = null;
                    if (item != null) {
                        tmpLocation = new PhysicalLocation();
                        try {
                            tmpLocation.id = item.getString("id");
                            tmpLocation.code = item.getString("code");
                            tmpLocation.name = item.getString("name");
                            // The JSON codename is kept as given and is not rebuilt from code and
                            // name.
                            tmpLocation.codename = item.getString("codename");

                        } catch (JSONException ign) {
                            tmpLocation = null;
                        }
                    }
                    if (tmpLocation != null) {
                        locations.add(tmpLocation);
                    }
                } catch (JSONException ign) { }
            }
        }
        return locations;
    }

    @Nullable
    public static PhysicalLocation findById(String id, @NonNull ArrayList collection) {
        PhysicalLocation rlt = null;
        if (collection != null && !collection.isEmpty()) {
            for (PhysicalLocation item: (ArrayList<PhysicalLocation>) collection) {
                if (item.id != null && (item.id.equals(id) || item.id == id)) {
                    rlt = item;
                    break;
                }
            }
        }
        return rlt;
    }

    // endregion

    // --------------------------------------------------------------------------------------
    // region GETTER / SETTER

    @Override
    public String getCodename() {
        return this.codename;
    }

    // endregion

    // --------------------------------------------------------------------------------------
    // region DIEABLE

    /**
     * Esta clase no dispone de un icono. Devuelve null.
     */
    @Override
    @Nullable
    public Drawable getIcon(Context context) {
        return null;
    }

    // endregion

    // --------------------------------------------------------------------------------------
    // region STRING

    @Override
    public String toString() {
        return "PhysicalLocation{" +
                "id='" + this.id + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", codename='" + codename + '\'' +
                '}';
    }

    // endregion

    // --------------------------------------------------------------------------------------
    // region PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, code, name and codename in this order; a reader must follow the same order.
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.codename);
    }

    // endregion

}
