/*
 * A header entry for the options list, built from a title alone without a Context or resources.
 */
package belrazo;

import android.os.Parcel;

public final class SeparatorItem extends MultiOptionItem {
    public SeparatorItem(String title) {
        // SEPARADOR
        this.actionId = 1;
        this.iconResId = -99;
        this.title = title;
        this.subtitle = "";
    }

    @Override
    public final int describeContents() {
        return super.describeContents();
    }

    public SeparatorItem(Parcel in) {
        super(in);
    }

    /**
     * A separate CREATOR makes a parcelled separator come back as a SeparatorItem, so the
     * adapter's instanceof checks still recognise it.
     */
    public static final Creator<SeparatorItem> CREATOR = new Creator<SeparatorItem>() {
        @Override
        public SeparatorItem createFromParcel(Parcel source) {
            return new SeparatorItem(source);
        }

        @Override
        public SeparatorItem[] newArray(int size) {
            return new SeparatorItem[size];
        }
    };
}
