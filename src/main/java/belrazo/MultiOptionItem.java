/*
 * Holds one dialog option and carries it through a Parcel so it can travel in fragment arguments.
 * The Context constructor resolves string resources into title and subtitle. writeToParcel stores
 * the action as a name from MultiOptionActions, and the Parcel constructor reads the fields back
 * in the same order, turning that name into an integer through a fixed table.
 */
package belrazo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class MultiOptionItem implements Parcelable {
    public int actionId;
    public int iconResId;

    public String title;
    public String subtitle;

    public int extra;

    public MultiOptionItem(Context context, int ACTION_ID, int iconResourceID, int titleRes, int subTitleRes) {
        this.actionId = ACTION_ID;
        this.iconResId = iconResourceID;

        // A resource id of -99 gives an empty string instead of a lookup. For example, titleRes
        // -99 with a real subTitleRes gives a blank title and a resolved subtitle.
        if (titleRes != -99) title = context.getString(titleRes);
        else title = "";

        if (subTitleRes != -99) this.subtitle = context.getString(subTitleRes);
        else this.subtitle = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "MultiOptionItem{" + "ACTION_ID=" + MultiOptionActions.name(actionId) +
                ", iconResourceID=" + iconResId +
                ", title='" + title + '\'' +
                ", subText='" + subtitle + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in MultiOptionItem(Parcel): action name, icon,
        // title, subtitle, extra.
        dest.writeString(MultiOptionActions.name(actionId));
        dest.writeInt(iconResId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(extra);
    }

    public MultiOptionItem(Parcel in) {
        // Convertimos el nombre de la acción a su identificador
        String name = in.readString();
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        // For example, the name CAMBIAR_CODIGO gives actionId 3. A null name throws
        // NullPointerException, and a name outside the eleven listed throws
        // IllegalArgumentException before any other field is read.
        int action;
        if (name.equals("SEPARADOR")) {
            action = 1;
        } else if (name.equals("LISTAR_INICIDENCIAS")) {
            action = 2;
        } else if (name.equals("CAMBIAR_CODIGO")) {
            action = 3;
        } else if (name.equals("HABILITAR_MODO_KIOSKO")) {
            action = 4;
        } else if (name.equals("DESHABILITAR_MODO_KIOSKO")) {
            action = 5;
        } else if (name.equals("CREAR_CODIGO")) {
            action = 6;
        } else if (name.equals("SELECCIONAR_INCIDENCIA")) {
            action = 7;
        } else if (name.equals("SALIR_APP_MODO_KIOSKO")) {
            action = 8;
        } else if (name.equals("SALIR_APP")) {
            action = 9;
        } else if (name.equals("REFRESH_SYNC")) {
            action = 10;
        } else {
            if (!name.equals("EMP_LINK_NFC_TAG")) {
                throw new IllegalArgumentException("No enum constant es.gartetix.pgplanning.pgtime.views.AccessControl.BelraZo.MultiOptionActions."
                        .concat(name));
            }
            action = 11;
        }
        actionId = action;
        iconResId = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        extra = in.readInt();
    }

    /**
     * Rebuilds items from a parcel, which lets BelraZo read them back with getParcelableArrayList.
     */
    public static final Creator<MultiOptionItem> CREATOR = new Creator<MultiOptionItem>() {
        @Override
        public MultiOptionItem createFromParcel(Parcel in) {
            return new MultiOptionItem(in);
        }

        @Override
        public MultiOptionItem[] newArray(int size) {
            return new MultiOptionItem[size];
        }
    };

    public MultiOptionItem() {
    }
}
