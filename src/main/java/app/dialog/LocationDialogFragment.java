/*
 * Shows a non-cancelable dialog built from the location check layout, with a positive button that
 * requests a location and a negative button that closes the dialog. When the dialog appears,
 * LocationDialogShowListener calls restartTimer, which schedules a ShowDialogTask after 100 ms on
 * a Timer stored in the fragment. timer and attempts are state shared with those helpers:
 * restartTimer replaces the timer on every call and can reset attempts. The application's
 * dialogShowing flag is set while the dialog is built and cleared on cancel or dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.R;

import java.util.Timer;

public class LocationDialogFragment extends DialogFragment {
    public Timer timer;
    public int attempts;
    public Context context;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the context saved in onAttach.
        AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);

        DialogBuilder.setTitle("");
        DialogBuilder.setCancelable(false);
        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // touches do not close the dialog.
        setCancelable(false);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View depositDialogView = inflater.inflate(R.layout.dialog_check_location, null);
        DialogBuilder.setView(depositDialogView);
        ImageView icono = depositDialogView.findViewById(2131231311);
        TextView txtProvider = depositDialogView.findViewById(R.id.txtProvider);
        TextView txtAccuracy = depositDialogView.findViewById(R.id.txtAccuracy);
        DialogBuilder.setPositiveButton(R.string.dialog_location_positive_button, new LocationDialogClickListener(0, this));

        LocationDialogClickListener negativeListener = new LocationDialogClickListener(1, this);
        DialogBuilder.setNegativeButton(R.string.dialog_location_negative_button, negativeListener);

        try {
            ((AppContext) this.getActivity().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = true;
            } catch (Exception ignored) {
            }
        }

        AlertDialog appAlertDialog = DialogBuilder.create();

        // The show listener starts the timer only once the dialog is on screen, passing this
        // AlertDialog so the scheduled task can reach it.
        appAlertDialog.setOnShowListener(new LocationDialogShowListener(this, appAlertDialog));

        return appAlertDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            // When the fragment has no activity, nothing throws and the flag is left as it was.
            // The attached-context fallback runs only if the cast or the lookup throws.
            if (this.getActivity() != null)
                ((AppContext) this.getActivity().getApplicationContext()).dialogShowing = false;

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
            // Same flag handling as onCancel. It runs on every dismissal, including closes caused
            // by the buttons.
            if (this.getActivity() != null)
                ((AppContext) this.getActivity().getApplicationContext()).dialogShowing = false;

        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Cancels and drops any previous timer before creating a new one, so each call leaves a single
     * scheduled ShowDialogTask on a fresh timer.
     */
    public static void restartTimer(LocationDialogFragment dialogFragment, AlertDialog alertDialog, boolean cancelTask) {
        if (dialogFragment.timer != null) {
            dialogFragment.timer.cancel();
            dialogFragment.timer = null;
        }
        dialogFragment.timer = new Timer();
        // Passing true resets attempts to 0. The show listener passes true, so each showing
        // restarts the count.
        if (cancelTask) {
            dialogFragment.attempts = 0;
        }
        dialogFragment.timer.schedule(new ShowDialogTask(dialogFragment, alertDialog), 100L);


    }
}
