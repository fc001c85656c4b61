/*
 * Backs a list or spinner from a list of Iconified items. It draws each item's codename and icon
 * into one row layout for the normal view and another for the drop-down. Both view methods reuse
 * recycled rows and keep the child views in a ViewHolder stored as the row's tag.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Iconified;
import es.gartetix.pgplanning.pgtime.R;

/**
 * A simple {@link android.widget.Adapter} for lists showing a name and an icon per item.
 */
public final class OptionAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements must be Iconified, or the casts in the view methods fail; it may be
	 * null, which getCount reports as empty.
	 */
	public ArrayList items;
	public final Context context;
	public final LayoutInflater inflater;
	public final int viewLayout;
	public final int dropDownLayout;
	
	public OptionAdapter(Context context, ArrayList items, int viewLayout, int dropDownLayout) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.viewLayout = viewLayout;
		this.dropDownLayout = dropDownLayout;
	}

	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflating with a null parent means the layout's root layout parameters are ignored.
			// A recycled row already carries its ViewHolder in the tag, so findViewById runs only
			// for new rows.
			convertView = inflater.inflate(viewLayout, null);

			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			holder.iconView = (ImageView) convertView.
					findViewById(R.id.iconimage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Iconified item = (Iconified) items.get(position);
		holder.titleView.setText(item.getCodename());
		// The icon view is optional, so a layout without iconimage shows only the title.
		if (holder.iconView != null) {
			holder.iconView.setImageDrawable(item.getIcon(context));
		}

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Same steps as getView but with dropDownLayout; recycled drop-down rows carry the
			// ViewHolder set here.
			convertView = inflater.inflate(dropDownLayout, null);

			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			holder.iconView = (ImageView) convertView.
					findViewById(R.id.iconimage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Iconified item = (Iconified) items.get(position);
		holder.titleView.setText(item.getCodename());
		if (holder.iconView != null) {
			holder.iconView.setImageDrawable(item.getIcon(context));
		}

		return convertView;
	}
}
