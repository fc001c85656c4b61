/*
 * Contract for items shown with an optional icon and a codename text.
 */
package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface Iconified {

    @Nullable
    Drawable getIcon(Context context);

    String getCodename();
}
