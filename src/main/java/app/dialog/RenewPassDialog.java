/*
 * Dialog fragment that lets a user replace their password. It receives the stored hashes of the
 * old password through its arguments, and three text watchers check each field as it is typed. The
 * checks use the static helpers isFormValid and isStrongPassword and turn the positive button on
 * or off. The hosting activity must implement RenewPassDialogListener; it receives every button
 * press and also a cancel. The app-wide dialogShowing flag is raised while the dialog is built and
 * cleared on cancel or dismiss.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.gartetix.pgplanning.pgtime.AppContext;
import es.gartetix.pgplanning.pgtime.R;

import app.dialogs.DialogShowListener;
import app.support.CancelClickListener;
import app.location.AppUtils;

import java.security.NoSuchAlgorithmException;

public class RenewPassDialog extends DialogFragment {

    public Context context;

    public String title;
    public String positiveText;
    public String negativeText;
    public String neutralText;
    public String fragmentTag;
    public int dialogId;
    public boolean cancelable;
    public String userEmail;
    public String oldPassHash;
    public String oldPassDigest;
    public EditText oldPassEdit;
    public EditText newPassEdit;
    public EditText confirmPassEdit;
    /**
     * The extras bundle comes from the arguments and is passed back unchanged with every result.
     */
    public Bundle extras;

    public TextView messageText;
    public ImageView oldPassIcon;
    public ImageView newPassIcon;
    public ImageView confirmPassIcon;

    public RenewPassDialogListener listener;

    public Button positiveButton;

    @Override
    public final void onAttach(Context mContext) {
        super.onAttach(mContext);

        context = mContext;

        // Every result is delivered to the host, so attaching to a context that is not a
        // RenewPassDialogListener throws at once.
        if (!(mContext instanceof RenewPassDialogListener)) {
            throw new RuntimeException(context.toString() + " must implement OnRenewPassFragmentAlertDialogClickListener");
        }

        listener = (RenewPassDialogListener) mContext;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentTag = getArguments().getString("fragment_tag");
            dialogId = getArguments().getInt("DIALOG_ID");
            title = getArguments().getString("titulo");
            userEmail = getArguments().getString("user_email");
            oldPassHash = getArguments().getString("old_pass");
            oldPassDigest = getArguments().getString("old_pass2");
            positiveText = getArguments().getString("positive_button");
            negativeText = getArguments().getString("negative_button");
            neutralText = getArguments().getString("neutral_button");
            // Only the string "true", in any letter case, makes the dialog cancelable; a missing
            // value leaves it non-cancelable.
            cancelable = Boolean.parseBoolean(getArguments().getString("cancelable"));
            extras = getArguments().getBundle("extras");

            // An empty label is turned into null so no button of that kind is added in
            // onCreateDialog.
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
        // super.onStart() has already shown the dialog, so the positive button exists and starts
        // disabled until the watchers find the form valid.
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
        setCancelable(cancelable);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.renewal_pass, null);
        builder.setView(layout);

        //Getting layout views
        messageText = layout.findViewById(R.id.message);
        oldPassIcon = layout.findViewById(R.id.oldPassIcon);
        newPassIcon = layout.findViewById(R.id.newPassIcon);
        confirmPassIcon = layout.findViewById(R.id.confirmNewPassIcon);
        oldPassEdit = layout.findViewById(R.id.oldPass);
        newPassEdit = layout.findViewById(R.id.newPass);
        confirmPassEdit = layout.findViewById(R.id.confirmNewPass);

        // The message string is formatted with the user's email as its argument.
        messageText.setText(getResources().getString(R.string.renewal_dialog_message_text, userEmail));

        /**
         * Añadimos los textwatcher
         */

        oldPassEdit.addTextChangedListener(new RenewPassTextWatcher(this, RenewPassTextWatcher.OLD_PASS));
        // Each field gets its own watcher with a field code, so a change re-checks that field's
        // icon and then the whole form.
        newPassEdit.addTextChangedListener(new RenewPassTextWatcher(this, RenewPassTextWatcher.NEW_PASS));
        confirmPassEdit.addTextChangedListener(new RenewPassTextWatcher(this, RenewPassTextWatcher.CONFIRM_PASS));

        if (positiveText != null) {
            //Setting positive button
            CancelClickListener positiveListener = new CancelClickListener(15);
            builder.setPositiveButton(positiveText, positiveListener);
        }

        if (neutralText != null) {
            //Setting neutral button
            CancelClickListener neutralListener = new CancelClickListener(16);
            builder.setNeutralButton(neutralText, neutralListener);
        }

        if (negativeText != null) {
            // Setting negative button
            CancelClickListener negativeListener = new CancelClickListener(17);
            builder.setNegativeButton(negativeText, negativeListener);
        }

        // The flag is set through the activity's application object, falling back to the attached
        // context; if both fail the flag is left unchanged.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = true;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = true;
            } catch (Exception e2) {
            }
        }

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(this, 3));

        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        // A cancel clears the flag and reports ButtonType.CANCEL with a null AlertDialog and the
        // current field values.
        try {
            ((AppContext) getActivity().getApplicationContext()).dialogShowing = false;
        } catch (Exception e) {
            try {
                ((AppContext) context.getApplicationContext()).dialogShowing = false;
            } catch (Exception e2) {
            }
        }

        // The same listener method handles cancel and button presses, so the host tells them apart
        // by buttonType and a null alertDialog.
        listener.onDialogButtonClick(null, userEmail, oldPassEdit, newPassEdit, confirmPassEdit, fragmentTag, dialogId, ButtonType.CANCEL, extras);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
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

    /**
     * Checks the whole form; the watchers call it after every keystroke to decide whether the
     * positive button is enabled.
     */
    public static boolean isFormValid(RenewPassDialog dialog) {
        String oldPassword = "";
        String oldPassword2 = "";

        // The old password is prefixed with "PGP" and hashed two ways; if an algorithm is missing,
        // the value stays empty and the form is invalid.
        try {
            oldPassword = AppUtils.hashPassword("PGP" + dialog.oldPassEdit.getText().toString());
            oldPassword2 = AppUtils.hashPasswordAlt("PGP" + dialog.oldPassEdit.getText().toString());
        } catch (NoSuchAlgorithmException e) {
        }

        String newPassword = dialog.newPassEdit.getText().toString();
        String confirmNewPassword = dialog.confirmPassEdit.getText().toString();

        // Any empty field, or a failed hash, makes the form invalid before any comparison.
        if (!oldPassword.isEmpty() && !newPassword.isEmpty() && !confirmNewPassword.isEmpty()) {
            // Both hashes of the typed old password must equal the two stored values passed in the
            // arguments.
            if (dialog.oldPassHash.equals(oldPassword) && dialog.oldPassDigest.equals(oldPassword2)) {
                // The new password needs at least eight characters and must pass isStrongPassword:
                // "Abcdefg1" passes, while "Abc1" is too short.
                if (newPassword.length() >= 8 && isStrongPassword(newPassword)) {
                    if (newPassword.equals(confirmNewPassword)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true once the text holds at least one digit, one uppercase and one lowercase letter;
     * other characters are ignored and an empty string is false.
     */
    public static boolean isStrongPassword(String password) {
        boolean hasDigit = false;
        boolean hasUpperCaseLetter = false;
        boolean hasLowerCaseLetterLetter = false;

        // Each character counts toward only one class, checked in the order digit, then upper,
        // then lower.
        for (int i = 0; i < password.length(); i++) {
            char currentChar = password.charAt(i);
            if (Character.isDigit(currentChar)) {
                hasDigit = true;
            } else if (Character.isUpperCase(currentChar)) {
                hasUpperCaseLetter = true;
            } else if (Character.isLowerCase(currentChar)) {
                hasLowerCaseLetterLetter = true;
            }

            // It returns early once all three are seen, so "aB1xxxx" is accepted at its third
            // character.
            if (hasDigit && hasUpperCaseLetter && hasLowerCaseLetterLetter) {
                return true;
            }
        }

        // Reaching the end means a class is missing; for example "abcdefg1" has no uppercase
        // letter.
        return false;
    }
}
