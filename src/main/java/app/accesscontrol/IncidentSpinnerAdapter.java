/*
 * Feeds a spinner from a list that mixes Incidence entries, LabelItem headings and other objects,
 * building closed rows and drop-down rows with one shared method. Only Incidence entries can be
 * selected and carry their own id; every other entry reports id -2, which ItemSelectedListener
 * treats as a non-incidence choice. The public context and inflater fields are read without
 * checks, so they must be set before any row is built. A null items list gives a count of zero.
 */
package app.accesscontrol;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.location.AppUtils;
import app.model.Iconified;
import app.model.Incidence;

import es.gartetix.pgplanning.pgtime.R;

public final class IncidentSpinnerAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList items;

    /**
     * Mode 1 picks the closed-view layout pair and any other mode picks the drop-down pair. A
     * LabelItem inflates the second layout of the pair and gets custom fonts on its title and
     * icon. Other Iconified entries inflate the first layout. Both ignore the recycled view.
     * Non-Iconified entries keep the passed view and show their toString, or an empty string for
     * null.
     */
    public final View createItemView(LayoutInflater layoutInflater, int i, View view, ViewGroup viewGroup, int i2) {
        String str;
        int i3;
        int i4;
        Context context = this.context;
        if (i2 != 1) {
            i3 = 2131427458;
            i4 = 2131427459;
        } else {
            i3 = 2131427460;
            i4 = 2131427461;
        }
        if (this.items.get(i) instanceof Iconified) {
            Iconified iconified = (Iconified) this.items.get(i);
            String codename = iconified.getCodename();
            if (iconified instanceof LabelItem) {
                view = layoutInflater.inflate(i4, viewGroup, false);
                TextView textView = (TextView) view.findViewById(R.id.title);
                TextView textView2 = (TextView) view.findViewById(R.id.icono);
                textView.setTypeface(AppUtils.getTypeface(context));
                // The icon TextView gets the FontAwesome font from assets on each call, so its
                // text renders as glyphs from that font.
                textView2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
            } else {
                view = layoutInflater.inflate(i3, viewGroup, false);
            }
            str = codename;
        } else {
            Object obj = this.items.get(i);
            str = obj != null ? obj.toString() : "";
        }
        // A non-Iconified entry with no recycled view reaches this point with null, which is
        // returned unchanged.
        if (view == null) {
            return view;
        }
        // Every row layout needs a TextView with id text1. A missing view raises a
        // RuntimeException naming the id, and that exception is not caught here. A view of another
        // type fails the cast and is rethrown as IllegalStateException.
        try {
            TextView textView3 = (TextView) view.findViewById(R.id.text1);
            if (textView3 != null) {
                textView3.setText(str);
                return view;
            }
            throw new RuntimeException("Failed to find view with ID " + context.getResources().getResourceName(R.id.text1) + " in item layout");
        } catch (ClassCastException e) {
            Log.e("SpinnerAdapterInc", "The supplied resource ID must be of TextView type");
            throw new IllegalStateException("SpinnerAdapterIncidencies requires the resource ID to be a TextView", e);
        }
    }

    @Override // android.widget.Adapter, android.widget.BaseAdapter
    public final int getCount() {
        ArrayList arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override // android.widget.BaseAdapter
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return createItemView(this.inflater, i, view, viewGroup, 2);
    }

    @Override // android.widget.Adapter, android.widget.BaseAdapter
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter, android.widget.BaseAdapter
    public final long getItemId(int i) {
        // Labels and any other entries report -2, so the selection listener skips the incidence
        // lookup for them.
        Object obj = this.items.get(i);
        if (obj instanceof Incidence) {
            return ((Incidence) obj).id;
        }
        return -2;
    }

    @Override // android.widget.Adapter, android.widget.BaseAdapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        return createItemView(this.inflater, i, view, viewGroup, 1);
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter, android.widget.ListAdapter
    public final boolean isEnabled(int i) {
        // Every non-Incidence row is disabled, so headings cannot be picked in the drop-down.
        if (this.items.get(i) instanceof Incidence) {
            return super.isEnabled(i);
        }
        return false;
    }
}
