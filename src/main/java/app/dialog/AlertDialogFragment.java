/*
 * Builds a simple alert dialog from strings and flags passed in its arguments bundle and reports
 * the outcome to the host. onAttach must run first: it stores the context and casts it to
 * AlertDialogClickListener, and onCreateDialog and the button listeners both rely on that
 * listener. onCreate copies the arguments into fields, and onCreateDialog turns them into an
 * AlertDialog whose buttons each get an AlertButtonListener. onCancel sends a CANCEL result. A
 * shared dialogShowing flag on the application object is set when the dialog is built and cleared
 * on cancel or dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.R;

public class AlertDialogFragment extends DialogFragment {
    public Context context;
    public String fragmentTag;
    public int dialogId;

    public int iconRes;

    public String title;
    public String message;
    public String positiveButton;
    public String negativeButton;
    public String neutralButton;
    public boolean cancelable;

    public AlertDialogClickListener listener;
    public Bundle extras;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null strings, id and icon 0, not
        // cancelable.
        BaseBundle b = getArguments();
        if (b != null) {
            fragmentTag = b.getString("fragment_tag");
            dialogId = getArguments().getInt("DIALOG_ID");
            iconRes = getArguments().getInt("icon");
            title = getArguments().getString("titulo");
            message = getArguments().getString("mesnaje");
            positiveButton = getArguments().getString("positive_button");
            negativeButton = getArguments().getString("negative_button");
            neutralButton = getArguments().getString("neutral_button");
            // Cancelability arrives as a string, and parseBoolean gives true only for "true" in
            // any letter case, so any other value leaves the dialog non-cancelable.
            cancelable = Boolean.parseBoolean(getArguments().getString("cancelable"));
            extras = getArguments().getBundle("extras");
            // An empty label becomes null, so onCreateDialog leaves that button out.
            if (positiveButton.isEmpty())
                positiveButton = null;
            if (negativeButton.isEmpty())
                negativeButton = null;
            if (neutralButton.isEmpty())
                neutralButton = null;
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the context saved in onAttach, so this runs only correctly after the fragment is
        // attached.
        AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        DialogBuilder.setTitle(title);
        DialogBuilder.setMessage(message);
        // A DialogFragment's own cancelable flag governs back-press and outside-touch cancelling,
        // and the builder flag is set to match it.
        setCancelable(cancelable);
        DialogBuilder.setCancelable(cancelable);
        // -99 means the dialog has no icon
        if (iconRes != -99) {
            DialogBuilder.setIcon(iconRes);
        }

        // The integers 0, 1 and 2 select POSITIVE, NEUTRAL and NEGATIVE inside
        // AlertButtonListener.
        if (positiveButton != null) {
            AlertButtonListener alertButtonListener = new AlertButtonListener(this, 0);
            DialogBuilder.setPositiveButton(positiveButton, alertButtonListener);
        }
        if (neutralButton != null) {
            AlertButtonListener alertButtonListener = new AlertButtonListener(this, 1);
            DialogBuilder.setNeutralButton(neutralButton, alertButtonListener);
        }
        if (negativeButton != null) {
            AlertButtonListener alertButtonListener = new AlertButtonListener(this, 2);
            DialogBuilder.setNegativeButton(negativeButton, alertButtonListener);
        }
        // Marks a dialog as showing. The activity's application is tried first, then the attached
        // context's application, and any failure, such as a null activity or a cast that fails, is
        // swallowed.
        try {
            ((AppContext) this.getActivity().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = true;
            } catch (Exception ignored) {
            }
        }

        return DialogBuilder.create();
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        // The tag argument is ignored, and the fragment is always added under the same fixed tag.
        // Committing with state loss allows showing after the host has saved its state, but the
        // add may then be lost on restore.
        manager.beginTransaction().add(this, "dialogo").commitAllowingStateLoss();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            ((AppContext) this.getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception ignored) {
            }
        }
        // Runs after the flag is cleared. A cancel reports CANCEL with the same tag, id and extras
        // that the buttons would send.
        listener.onDialogResult(fragmentTag, dialogId, ButtonType.CANCEL, extras);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Clears the flag on every dismissal, including closes caused by buttons, which do not
        // pass through onCancel.
        super.onDismiss(dialog);
        try {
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

        // Failing here means the listener is set and non-null for every later callback.
        if (!(context instanceof AlertDialogClickListener))
            throw new RuntimeException(context.toString() + " must implement OnFragmentAlertDialogClickListener");
        listener = (AlertDialogClickListener) context;
    }
}
