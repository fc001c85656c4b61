/*
 * Shows a list of MultiOptionItem choices in a title-less dialog and reports the picked item to
 * the hosting context. The lifecycle sets the order: onAttach stores the context and listener,
 * onCreate reads the items and tag from the arguments, onCreateView finds the ListView, and
 * onActivityCreated connects the adapter to the list. While the dialog is up,
 * AppContext.dialogShowing is true, and cancel or dismiss sets it back to false.
 */
package belrazo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.R;

import java.util.ArrayList;

public class BelraZo extends DialogFragment implements AdapterView.OnItemClickListener {
    public ListView listView;

    public MultiOptionItemClickListener listener;
    public ArrayList items;
    public String fragmentTag;
    public Context context;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Obtenemos los valores que nos llegan por parametro al dialogo, si los hay
        Bundle args = getArguments();
        // Without arguments, items stays null; the adapter then counts zero rows, so the dialog
        // opens with an empty list.
        if (args != null) {
            // Cargamos los datos en la lista
            items = args.getParcelableArrayList("items");
            fragmentTag = args.getString("fragment_tag");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout._a_multi_option_dialog, null, false);

        listView = (ListView) view.findViewById(R.id.mdListView);

        // Window features must be requested before the window's content is set, so the title bar
        // is removed here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The flag lives on the application object. If the activity is gone or the cast fails, the
        // context kept from onAttach is tried instead, and a second failure is swallowed.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter disables separator rows, so only option rows arrive here. Because item ids
        // equal positions, position indexes items directly.
        dismiss();
        listener.onOptionSelected(fragmentTag, (MultiOptionItem) items.get(position), position);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cargamos los datos en la lista
        MultiOptionAdapter adapter = new MultiOptionAdapter();
        // This relies on the context stored in onAttach, so it has to run after attachment; the
        // list from the arguments backs the adapter.
        adapter.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter.items = items;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = true;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Método que sirve para cargar el <b>ListenerItemClick</b> que se tendrá que implementar
     *
     * @param context - El contexto desde donde se está llamando el Dialog
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // A host that does not implement MultiOptionItemClickListener fails at attach time, so
        // listener is set before any click can arrive.
        if (context instanceof MultiOptionItemClickListener) {
            listener = (MultiOptionItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBelraZoItemClickListener");
        }
    }
}
