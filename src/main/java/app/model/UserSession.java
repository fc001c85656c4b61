/*
 * Holds the signed-in user's profile, login token and companies. fromJson builds it from a login
 * JSON reply, and it is passed around as a Parcelable. Its fields are public and are filled here
 * only by fromJson.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parcel.ParcelCreator;

public final class UserSession implements Parcelable {

    // --------------------------------------------------------------------------------------
    // region CONSTANTS

    public static final Parcelable.Creator<UserSession> CREATOR = new ParcelCreator(17);

    // endregion

    // --------------------------------------------------------------------------------------
    // region PROPERTIES

    public int id;

    public int lang;

    public String user;

    public boolean superUser;

    public String name;

    public String description;

    public String email;

    public String loginToken;

    public ArrayList companies;

    // endregion

    // --------------------------------------------------------------------------------------
    // region FACTORY

    /**
     * Crea una instancia de USER_SESSION a partir de un objeto JsonObject.
     *      "id": 1,
     *      "user": "4",
     *      "superUser": "1",
     *      "name": "Empleado 4",
     *      "description": "asd",
     *      "companys": [
     *              {"id": 1, "name": "Empresa 1", "ld_server": "....", "nube": "demo", "title": "Empresa 1"}
     *      ]
     * @param jsonObj Objeto JSON que se quierer convertir a USER_SESSION
     * @return USER_SESSION correspondiente al JSON
     */
    @Nullable
    public static UserSession fromJson(JSONObject jsonObj) {
        UserSession rlt;

        if (jsonObj != null) {
            // Defaults are set before parsing, but any JSONException during parsing discards the
            // object, and fromJson returns null.
            rlt = new UserSession();
            rlt.id = -1;
            rlt.lang = 2;
            rlt.user = "";
            rlt.superUser = false;
            rlt.name = "";
            rlt.description = "";
            rlt.email = "";
            rlt.loginToken = "";
            rlt.companies = new ArrayList();

            try {
                // id, user, superUser, email and loginToken are required: if any is absent, getInt
                // or getString throws and the result is null. lang defaults to 2, and name and
                // description default to empty.
                rlt.id = jsonObj.getInt("id");
                rlt.lang = jsonObj.optInt("lang", 2);
                rlt.user = jsonObj.getString("user");
                // superUser is true only when the value's string form is exactly "1". Values such
                // as "0", "true" or "yes" all give false.
                rlt.superUser = "1".equals(jsonObj.getString("superUser"));
                rlt.name = jsonObj.optString("name", "");
                rlt.description = jsonObj.optString("description", "");
                rlt.email = jsonObj.getString("email");
                rlt.loginToken = jsonObj.getString("loginToken");
                rlt.companies.clear();
                // The key is spelled "companys". Entries that Company.fromJson turns into null are
                // skipped. A non-object entry makes getJSONObject throw, and then the whole
                // session becomes null.
                if (jsonObj.has("companys")) {
                    JSONArray coms = jsonObj.getJSONArray("companys");
                    for (int i = 0; i < coms.length(); i++) {
                        Company item = Company.fromJson(coms.getJSONObject(i));
                        if (item != null) {
                            rlt.companies.add(item);
                        }
                    }
                }

            } catch (JSONException ign) {
                rlt = null;
            }
        } else {
            rlt = null;
        }

        return rlt;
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
        dest.writeInt(this.id);
        dest.writeInt(this.lang);
        dest.writeString(this.user);
        // superUser travels as the text "true" or "false", and the companies go last as a typed
        // list. A reader must parse the boolean string and read the list after the token.
        dest.writeString(Boolean.valueOf(this.superUser).toString());
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.email);
        dest.writeString(this.loginToken);
        dest.writeTypedList(this.companies);
    }

    // endregion
}
