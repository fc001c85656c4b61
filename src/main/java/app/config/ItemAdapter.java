/*
 * A list adapter that shows each item's label in a single-text row, taking the label from each
 * item's getLabel(context).
 */
package app.config;

import app.model.Labelable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.gartetix.pgplanning.pgtime.R;

import java.util.List;

// Adapter showing the label of each item in a simple list row
public final class ItemAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List items;

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return ((items != null) ? items.size() : 0);
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view is never reused.
        View v = inflater.inflate(R.layout.layout_empresaarea_list_item, null);
        TextView txt = (TextView) v.findViewById(R.id.txt);
        Object item = items.get(i);

        // Each item must implement Labelable, or this cast fails.
        txt.setText(((Labelable) item).getLabel(context));

        return v;
    }
}
