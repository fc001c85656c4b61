/*
 * Credential input dialog. It reads the title, message, default user and password text and button
 * labels from its arguments, inflates a layout with user and password fields, and optionally shows
 * an error message. userEdit and passwordEdit are kept on the fragment so that
 * InputDialogButtonListener and onCancel can hand them to the host, which is cast to MainActivity.
 * Calls must happen in order: onAttach stores the context and listener, onCreate loads the
 * arguments, and onCreateDialog builds the views and sets a DialogShowListener. The application's
 * dialogShowing flag tracks whether the dialog is open.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import app.dialogs.DialogShowListener;
import app.dialogs.EditorActionListener;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import app.support.CancelClickListener;

public class LoginDialogFragment extends DialogFragment {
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

    /**
     * The defaults are empty so that, with no arguments, both input fields stay blank.
     */
    public String defaultUserText = "";
    public String defaultPassText = "";

    public OnCustomFragmentAlertDialogClickListener listener;
    public Bundle extras;

    public TextView oScreen;
    public EditText userEdit;
    public EditText passwordEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBundle bundle;
        if ((bundle = getArguments()) != null) {
            fragmentTag = bundle.getString("fragment_tag");
            dialogId = getArguments().getInt("DIALOG_ID");
            iconRes = getArguments().getInt("icon");
            title = getArguments().getString("titulo");
            message = getArguments().getString("mensaje");
            defaultUserText = getArguments().getString("default_user_text");
            defaultPassText = getArguments().getString("default_pass_text");
            positiveButton = getArguments().getString("positive_button");
            negativeButton = getArguments().getString("negative_button");
            neutralButton = getArguments().getString("neutral_button");
            // Cancelability arrives as a string, and only "true", in any letter case, makes the
            // dialog cancelable.
            cancelable = Boolean.parseBoolean(getArguments().getString("cancelable"));
            extras = getArguments().getBundle("extras");
            // An empty label becomes null, so the matching button is left off the dialog.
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
        AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);

        DialogBuilder.setTitle(title);
        // Fragment and dialog cancelability are kept in step.
        setCancelable(cancelable);
        DialogBuilder.setCancelable(cancelable);

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        View depositDialogView = inflater.inflate(R.layout.dialog_credential_input, null);
        DialogBuilder.setView(depositDialogView);


        ImageView iconImageView = depositDialogView.findViewById(2131230979);
        LinearLayout messageLy = depositDialogView.findViewById(R.id.ly_message);
        // These fields are stored on the fragment because button handlers and onCancel read them
        // after this method returns.
        oScreen = depositDialogView.findViewById(R.id.tv_message);
        userEdit = depositDialogView.findViewById(R.id.dtv_user);
        passwordEdit = depositDialogView.findViewById(R.id.dtv_password);

        // A field is prefilled only when a non-empty default was given; otherwise the layout's own
        // content is kept.
        if (!defaultUserText.isEmpty())
            userEdit.setText(defaultUserText);
        if (!defaultPassText.isEmpty())
            passwordEdit.setText(defaultPassText);

        // Type 1 ties the password field's editor action to this fragment through
        // EditorActionListener.
        passwordEdit.setOnEditorActionListener(new EditorActionListener(1, this));

        // -99 means the dialog has no icon
        if (iconRes != -99)
            iconImageView.setImageResource(iconRes);

        // A non-empty message is shown through the dialog_error_format string and its container is
        // made visible. Otherwise the container is set to GONE, so it takes no space.
        if ((message) != null && !message.isEmpty()) {
            oScreen.setText(context.getString(R.string.dialog_error_format, message));
            messageLy.setVisibility(View.VISIBLE);
        } else {
            messageLy.setVisibility(View.GONE);
        }

        // The builder's buttons get CancelClickListener instances typed 9, 10 and 11 for positive,
        // neutral and negative.
        if (positiveButton != null) {
            CancelClickListener cancelClickListener = new CancelClickListener(9);
            DialogBuilder.setPositiveButton(positiveButton, cancelClickListener);
        }
        if (neutralButton != null) {
            CancelClickListener cancelClickListener = new CancelClickListener(10);
            DialogBuilder.setNeutralButton(neutralButton, cancelClickListener);
        }
        if (negativeButton != null) {
            CancelClickListener cancelClickListener = new CancelClickListener(11);
            DialogBuilder.setNegativeButton(negativeButton, cancelClickListener);
        }

        // Sets the shared flag by trying the activity's application first and the attached
        // context's application second, ignoring failures.
        try {
            ((AppContext) this.getActivity().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = true;
            } catch (Exception ignored) {
            }
        }

        Dialog dialog = DialogBuilder.create();
        // DialogShowListener receives this fragment with type 1 and runs when the dialog appears,
        // after the views above exist.
        dialog.setOnShowListener(new DialogShowListener(this, 1));

        return dialog;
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
        // Runs after the flag is cleared. The host gets a null dialog and CANCEL, together with
        // the current field views, tag, id and extras.
        OnCustomFragmentAlertDialogClickListener listener = this.listener;
        EditText user = userEdit;
        EditText password = passwordEdit;
        String fragmentTag = this.fragmentTag;
        int dialogId = this.dialogId;
        Bundle extras = this.extras;

        ((MainActivity) listener).onCustomFragmentAlertDialogClick(null, user, password, fragmentTag, dialogId, ButtonType.CANCEL, extras);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the flag on every dismissal, since closes caused by buttons do not go through
        // onCancel.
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

        // This check guarantees only the interface type; the button and cancel paths additionally
        // cast the listener to MainActivity.
        if (!(context instanceof OnCustomFragmentAlertDialogClickListener))
            throw new RuntimeException(context.toString() + " must implement OnCustomFragmentAlertDialogClickListener");
        listener = (OnCustomFragmentAlertDialogClickListener) context;
    }
}
