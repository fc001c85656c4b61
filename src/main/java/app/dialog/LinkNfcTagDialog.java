/*
 * Dialog fragment for linking an NFC tag to an employee with a PIN. onAttach requires the host to
 * implement LinkNfcTagListener, onCreate reads labels and settings from the arguments bundle, and
 * onCreateDialog inflates the form and wires its buttons. onStart then disables the positive
 * button; a watcher on the PIN field can re-enable it through isFormValid. The app-wide
 * dialogShowing flag is set true when the dialog is built and false again on cancel or dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import app.dialogs.DialogShowListener;
import app.support.CancelClickListener;
import app.model.EmpCodeMap;
import app.accesscontrol.TextChangeWatcher;

import java.util.regex.Pattern;

public class LinkNfcTagDialog extends DialogFragment {

    public Context context;

    public String title;
    public String positiveText;
    public String negativeText;
    public String neutralText;
    public String fragmentTag;
    public int dialogId;
    public boolean cancelable;
    public EmpCodeMap empCodes;
    public EditText pinEdit;
    public Integer empCodeId;
    public EditText tagIdEdit;

    public TextView serialStatusText;
    public LinearLayout serialStatusLayout;
    public ImageView pinIcon;
    public LinearLayout pinLayout;
    public TextView pinErrorText;
    public TextView tagHintText;
    public TextView pinHintText;
    public ImageView confirmImage;

    public LinkNfcTagListener listener;

    public Button positiveButton;

    @Override
    public final void onAttach(Context mContext) {
        super.onAttach(mContext);

        context = mContext;

        // The host activity is the only route for results, so attaching to any other context fails
        // at once instead of later on a click.
        if (!(mContext instanceof LinkNfcTagListener)) {
            throw new RuntimeException(context.toString() + " must implement OnLinkNFCTagFragmentAlertDialogClickListener");
        }

        listener = (LinkNfcTagListener) mContext;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: null labels, dialog id 0 and not
        // cancelable.
        if (getArguments() != null) {
            fragmentTag = getArguments().getString("fragment_tag");
            dialogId = getArguments().getInt("DIALOG_ID");
            title = getArguments().getString("titulo");
            positiveText = getArguments().getString("positive_button");
            negativeText = getArguments().getString("negative_button");
            neutralText = getArguments().getString("neutral_button");
            empCodes = getArguments().getParcelable("empcodes_list");
            // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
            // other value makes the dialog non-cancelable.
            cancelable = Boolean.parseBoolean(getArguments().getString("cancelable"));

            // An empty label is turned into null so that onCreateDialog adds no button for it.
            if (positiveText.isEmpty()) {
                positiveText = null;
            }

            if (negativeText.isEmpty()) {
                negativeText = null;
            }

            if (neutralText.isEmpty()) {
                neutralText = null;
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The positive button stays disabled until the form is valid
        AlertDialog d = (AlertDialog) getDialog();
        // super.onStart() has just shown the dialog, so its buttons exist here and the positive
        // one can be disabled before the user types.
        if (d != null) {
            positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.generalDialogTheme);
        builder.setTitle(title);
        builder.setCancelable(cancelable);
        // Cancelability is set on both the builder and the fragment because the fragment's own
        // flag governs whether back and outside touches cancel it.
        setCancelable(cancelable);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.link_nfc_tag, null);
        builder.setView(layout);

        ImageView icon = layout.findViewById(R.id.icon);
        TextView title = layout.findViewById(R.id.title);
        LinearLayout positiveButtonLayout = layout.findViewById(R.id.positiveLayout);
        TextView positiveButtonText = layout.findViewById(R.id.positiveText);

        pinEdit = layout.findViewById(R.id.pin);
        pinIcon = layout.findViewById(R.id.pinIcon);
        pinLayout = layout.findViewById(R.id.pinLayout);
        pinErrorText = layout.findViewById(R.id.pinError);
        serialStatusText = layout.findViewById(R.id.serial_status);
        serialStatusLayout = layout.findViewById(R.id.serialStatusLayout);
        tagHintText = layout.findViewById(R.id.tagHint);
        pinHintText = layout.findViewById(R.id.pinHint);
        tagIdEdit = layout.findViewById(R.id.tagID);
        confirmImage = layout.findViewById(R.id.confirm_icon);

        // The status, error and hint views start hidden; only the form fields are visible at
        // first.
        pinLayout.setVisibility(View.GONE);
        serialStatusLayout.setVisibility(View.GONE);
        pinErrorText.setVisibility(View.GONE);
        serialStatusText.setVisibility(View.GONE);
        tagHintText.setVisibility(View.GONE);
        pinHintText.setVisibility(View.GONE);

        // Edits to the PIN go through this watcher, which holds a reference to the fragment and
        // can re-evaluate the form.
        pinEdit.addTextChangedListener(new TextChangeWatcher(1, this));

        // Each button is added only when its label survived onCreate; the results come back
        // through onCancel and the host rather than these builder callbacks.
        if (positiveText != null) {
            //Setting positive button
            CancelClickListener positiveListener = new CancelClickListener(12);
            builder.setPositiveButton(positiveText, positiveListener);
        }

        if (neutralText != null) {
            //Setting neutral button
            CancelClickListener neutralListener = new CancelClickListener(13);
            builder.setNeutralButton(neutralText, neutralListener);
        }

        if (negativeText != null) {
            // Setting negative button
            CancelClickListener negativeListener = new CancelClickListener(14);
            builder.setNegativeButton(negativeText, negativeListener);
        }

        // The flag is set on the application object reached through the activity; if that fails,
        // for example with no activity, the attached context is tried, and a second failure is
        // ignored.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = true;
            } catch (Exception e2) {
            }
        }

        Dialog dialog = builder.create();
        // The show listener gets this fragment so it can act on the dialog once it is visible.
        dialog.setOnShowListener(new DialogShowListener(this, 2));

        return dialog;
    }

    public final boolean isFormValid() {
        String numpin = pinEdit.getText().toString();
        String tagID = tagIdEdit.getText().toString();

        // The PIN must be exactly four ASCII digits, so "0123" passes and "123" or "12345" fails.
        Pattern numpinPattern = Pattern.compile("^([0-9]){4}$");
        // The tag ID is four to eight lowercase hex pairs joined by dashes: "04-a1-b2-c3" matches,
        // "04-A1-B2-C3" fails on case and "04-a1-b2" has too few pairs.
        Pattern tagIDPattern = Pattern.compile("^(([a-f0-9]){2}(-){1}){3,7}(([a-f0-9]){2}){1}$");

        // Both patterns and a non-null employee code id are required; nothing in this file assigns
        // empCodeId, so the form stays invalid until other code sets it.
        if (!numpin.isEmpty() && !tagID.isEmpty() && numpinPattern.matcher(numpin).matches() && tagIDPattern.matcher(tagID).matches() && empCodeId != null) {
            return true;
        }

        return false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        // A cancel clears the flag and then reports ButtonType.CANCEL to the host with a null
        // AlertDialog, passing the current field values.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception e2) {
            }
        }
        ((MainActivity) listener).onLinkNfcTagDialogClick(null, pinEdit, empCodeId, tagIdEdit, fragmentTag, dialogId, ButtonType.CANCEL);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Dismissal also follows a cancel, so the flag can be cleared twice; clearing it again has
        // no further effect.
        super.onDismiss(dialog);

        //Marcamos el diálogo como no-visible.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception e2) {
            }
        }
    }
}
