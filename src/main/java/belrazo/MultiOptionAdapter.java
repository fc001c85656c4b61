/*
 * Turns the items list into dialog rows. Separators become a disabled row that shows only the
 * title, and every other MultiOptionItem becomes a row with an icon, title and subtitle. The
 * inflater and items must be assigned before the list asks for views.
 */
package belrazo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.gartetix.pgplanning.pgtime.R;

import java.util.ArrayList;

public final class MultiOptionAdapter extends BaseAdapter {
    public ArrayList items;
    public LayoutInflater inflater = null;

    public final int getCount() {
        // A null list counts as zero rows instead of failing.
        return items != null ? items.size() : 0;
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.inflater;
        MultiOptionItem item = (MultiOptionItem) items.get(position);

        if (item instanceof SeparatorItem) {
            View vi = inflater.inflate(R.layout._a_multi_option_dialog_separator_line, null);

            TextView title = (TextView) vi.findViewById(R.id.mdRowMainTextView);
            title.setText(item.title);

            return vi;
        } else {
            View vi = inflater.inflate(R.layout._a_multi_option_dialog_row, null);

            ImageView icon = (ImageView) vi.findViewById(R.id.mdRowIconImageView);

            TextView title = (TextView) vi.findViewById(R.id.mdRowMainTextView);

            TextView subText = (TextView) vi.findViewById(R.id.mdRowSubTextView);

            // An iconResId of -99 clears the image instead of loading a resource, so the row shows
            // no icon.
            if (item.iconResId != -99) {
                icon.setImageResource(item.iconResId);
            } else {
                icon.setImageDrawable(null);
            }
            title.setText(item.title);
            subText.setText(item.subtitle);

            return vi;
        }
    }

    public final boolean isEnabled(int position) {
        // Returning false for separators keeps ListView from treating them as clickable, so
        // BelraZo's click handler only receives option rows.
        if (items.get(position) instanceof SeparatorItem) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }
}
