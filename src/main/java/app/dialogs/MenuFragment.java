/*
 * Menu screen with three entries, each a LinearLayout holding an icon and a label under the same
 * two child ids, wired to ActionClickListener with actions 0, 1 and 2. The second entry is hidden
 * when the host MainActivity's second-option preference is off or its online check has expired.
 * onAttach must store the listener before onCreateView, which casts it to MainActivity.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.gartetix.pgplanning.pgtime.MainActivity;

public class MenuFragment extends Fragment {
    /**
     * onCreateView dereferences this field, so the view must not be created while the fragment is
     * detached.
     */
    public OnErrorFragmentInteractionListener listener;
    public LinearLayout f1Layout;
    public ImageView f1btn;
    public TextView f1name;
    public LinearLayout f2Layout;
    public ImageView f2btn;
    public TextView f2name;
    public LinearLayout f3Layout;
    public ImageView f3btn;
    public TextView f3name;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(2131427383, viewGroup, false);
        this.f1Layout = (LinearLayout) inflate.findViewById(2131230914);
        this.f2Layout = (LinearLayout) inflate.findViewById(2131230910);
        this.f3Layout = (LinearLayout) inflate.findViewById(2131230911);
        // The children are looked up inside each entry's layout, so the shared ids resolve to that
        // entry's own icon and label.
        this.f1btn = (ImageView) this.f1Layout.findViewById(2131230916);
        this.f1name = (TextView) this.f1Layout.findViewById(2131230917);
        this.f1btn.setImageResource(2131165478);
        this.f1name.setText(2131820627);
        this.f2btn = (ImageView) this.f2Layout.findViewById(2131230916);
        this.f2name = (TextView) this.f2Layout.findViewById(2131230917);
        this.f2btn.setImageResource(2131165486);
        this.f2name.setText(2131820625);
        this.f3btn = (ImageView) this.f3Layout.findViewById(2131230916);
        this.f3name = (TextView) this.f3Layout.findViewById(2131230917);
        this.f3btn.setImageResource(2131165398);
        this.f3name.setText(2131820626);
        this.f1Layout.setOnClickListener(new ActionClickListener(this, 0));
        this.f2Layout.setOnClickListener(new ActionClickListener(this, 1));
        this.f3Layout.setOnClickListener(new ActionClickListener(this, 2));
        LinearLayout linearLayout = this.f2Layout;
        MainActivity mainActivity = (MainActivity) this.listener;
        // Set to GONE (8) when either condition holds; otherwise the entry keeps its inflated
        // visibility.
        if (!mainActivity.config.prefs.isSecondOptionEnabled() || mainActivity.config.isOnlineCheckExpired()) {
            linearLayout.setVisibility(8);
        }
        return inflate;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // listener is cleared here, and onAttach sets it again when a context is supplied.
        this.listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement OnErrorFragmentInteractionListener makes onAttach throw a RuntimeException.
        if (context instanceof OnErrorFragmentInteractionListener) {
            this.listener = (OnErrorFragmentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnErrorFragmentInteractionListener");
    }
}
