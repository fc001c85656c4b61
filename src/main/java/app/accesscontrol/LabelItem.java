/*
 * Heading entry for the incidence spinner whose label is returned as its codename. It has no icon,
 * so getIcon always returns null.
 */
package app.accesscontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.model.Iconified;

public final class LabelItem implements Iconified {
    public final String label;

    public LabelItem(String str) {
        this.label = str;
    }

    @Override // app.model.Iconified
    public final String getCodename() {
        return this.label;
    }

    @Override // app.model.Iconified
    public final Drawable getIcon(Context context) {
        return null;
    }
}
