/*
 * Keeps a row's title and icon views, stored as the row's tag.
 */
package app.dialogs;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	public TextView titleView;
	public ImageView iconView;
}
