/*
 * Reacts to a spinner selection on the object held in target, switching on a fixed type code; only
 * code 0 does any work. For code 0 it records user activity on the AccessControlFragment and
 * resolves the row id to an Incidence from the fragment's loaded list. It then stores the result
 * as selectedIncidence and, when the incidence layout is visible, relabels the confirm button.
 */
package app.accesscontrol;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.text.SimpleDateFormat;

import app.model.Incidence;
import es.gartetix.pgplanning.pgtime.R;

/**
 * Type 0 handles the incidence spinner of AccessControlFragment.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int type;
    public final Object target;

    public ItemSelectedListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int i2 = this.type;
        Object obj = this.target;
        switch (i2) {
            case 0:
                AccessControlFragment accessFragment = (AccessControlFragment) obj;
                accessFragment.onUserActivity();
                Incidence incidence = null;
                // Non-negative ids come from Incidence rows. With consolPlan set, the lookup uses
                // the fragment's selectedFile, but only if the configured file includes it;
                // otherwise it uses the first entry of fileIds. Example: with consolPlan true and
                // selectedFile not included, incidence stays null and the toast below is shown.
                if (j >= 0) {
                    if (accessFragment.config.file.consolPlan) {
                        if (accessFragment.config.file.includesFile(accessFragment.selectedFile)) {
                            incidence = Incidence.findById(accessFragment.selectedFile, (int) j, accessFragment.incidences);
                        }
                    } else {
                        incidence = Incidence.findById(accessFragment.config.file.fileIds.get(0), (int) j, accessFragment.incidences);
                    }
                    // A non-negative id that matches no incidence shows a long toast, and the
                    // selection is still cleared below.
                    if (incidence == null) {
                        Context context = accessFragment.activityContext;
                        Toast.makeText(context, context.getString(2131820564), 1).show();
                    }
                } else {
                    accessFragment.getClass();
                    // -2 is the id IncidentSpinnerAdapter gives to non-Incidence rows, and any
                    // negative id leaves incidence null.
                    if (j == -2) {
                        Log.d("AccessControl S.Inc", "Incidencia seleccionada : INTRODUCIR PIN");
                    }
                }
                String str = "Incidencia seleccionada : ";
                if (incidence != null) {
                    str = str + incidence.toString();
                } else {
                    str = str + "null";
                }
                Log.d("AccessControl S.Inc", str);
                // The value is stored even when null, so a failed lookup or a heading row replaces
                // any earlier choice.
                accessFragment.selectedIncidence = incidence;
                if (accessFragment.incidenceLayout.getVisibility() == View.VISIBLE) {
                    Incidence incidence2 = accessFragment.selectedIncidence;
                    // Only an incidence with a positive id gets the "with" confirm text. Null, or
                    // an id of zero or below, gets the "without" text.
                    if (incidence2 != null && incidence2.id > 0) {
                        accessFragment.confirmButton.setText(R.string.incidence_confirm_with);
                        return;
                    } else {
                        accessFragment.confirmButton.setText(R.string.incidence_confirm_without);
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        // The type is read but no type takes any action, so the previous selection stays stored.
        int i = this.type;
    }
}
