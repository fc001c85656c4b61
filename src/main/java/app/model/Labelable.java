/*
 * Contract for values that render a localized label from a Context.
 */
package app.model;

import android.content.Context;

public interface Labelable {

    String getLabel(Context context);
}
