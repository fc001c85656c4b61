/*
 * Live validation for one of the three password fields of a RenewPassDialog. On each text change
 * it checks its own field and sets that field's status icon. It then re-runs
 * RenewPassDialog.isFormValid to enable or disable the positive button. Only onTextChanged does
 * any work; the other two callbacks are empty.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import es.gartetix.pgplanning.pgtime.R;

import app.location.AppUtils;

import java.security.NoSuchAlgorithmException;

public final class RenewPassTextWatcher implements TextWatcher {

    /**
     * Field codes passed in by RenewPassDialog; any value other than 0 or 1 is treated as the
     * confirmation field.
     */
    static final int OLD_PASS = 0;
    static final int NEW_PASS = 1;
    static final int CONFIRM_PASS = 2;

    public final int field;
    public final RenewPassDialog dialog;

    public RenewPassTextWatcher(RenewPassDialog dialog, int field) {
        this.field = field;
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The dialog and its views are shared by all three watchers, so each one reads the other
        // fields directly from the dialog.
        switch (field) {
            case OLD_PASS:
                checkOldPassword();
                break;
            case NEW_PASS:
                checkNewPassword();
                break;
            default:
                checkConfirmPassword();
                break;
        }
    }

    private void checkOldPassword() {
        String loginPassword = "";
        String loginPassword2 = "";

        // The same "PGP" prefix and both hash functions are used as in isFormValid, so the icon
        // and the form check agree on the input.
        try {
            loginPassword = AppUtils.hashPassword("PGP" +
                    dialog.oldPassEdit.getText().toString());
            loginPassword2 = AppUtils.hashPasswordAlt("PGP" +
                    dialog.oldPassEdit.getText().toString());
        } catch (NoSuchAlgorithmException e) {
        }

        // The empty case covers only a failed hash here, since hashing an empty field still yields
        // a value.
        if (loginPassword.isEmpty() || loginPassword2.isEmpty()) {
            // Neutral icon while nothing can be checked
            dialog.oldPassIcon.setImageResource(2131165474);
        } else {
            // The icon compares only the first hash; the second is required only by isFormValid
            // for the button.
            if (!dialog.oldPassHash.equals(loginPassword)) {
                dialog.oldPassIcon.setImageResource(R.drawable.ic_error_warning);
            } else {
                dialog.oldPassIcon.setImageResource(R.drawable.ic_confirm);
            }
        }

        // positiveButton is null until onStart runs, so edits made before then change icons but
        // not the button.
        if (dialog.positiveButton != null) {
            if (RenewPassDialog.isFormValid(dialog)) {
                dialog.positiveButton.setEnabled(true);
            } else {
                dialog.positiveButton.setEnabled(false);
            }
        }
    }

    private void checkNewPassword() {

        String newPassword = dialog.newPassEdit.getText().toString();

        if (newPassword.isEmpty()) {
            // Neutral icon while the field is empty
            dialog.newPassIcon.setImageResource(2131165474);
        } else {
            // The icon uses the same rule as isFormValid: eight or more characters plus a digit,
            // an uppercase and a lowercase letter.
            if (newPassword.length() < 8 || !RenewPassDialog.isStrongPassword(newPassword)) {
                dialog.newPassIcon.setImageResource(R.drawable.ic_error_warning);
            } else {
                dialog.newPassIcon.setImageResource(R.drawable.ic_confirm);
            }
        }

        if (dialog.positiveButton != null) {
            if (RenewPassDialog.isFormValid(dialog)) {
                dialog.positiveButton.setEnabled(true);
            } else {
                dialog.positiveButton.setEnabled(false);
            }
        }
    }

    private void checkConfirmPassword() {

        String newPassword = dialog.newPassEdit.getText().toString();
        String confirmPassword = dialog.confirmPassEdit.getText().toString();

        if (confirmPassword.isEmpty()) {
            // Neutral icon while the field is empty
            dialog.confirmPassIcon.setImageResource(2131165474);
        } else {
            // Only the confirmation field's own edits refresh this icon, so later changes to the
            // new password leave it as it was.
            if (!newPassword.equals(confirmPassword)) {
                dialog.confirmPassIcon.setImageResource(R.drawable.ic_error_warning);
            } else {
                dialog.confirmPassIcon.setImageResource(R.drawable.ic_confirm);
            }
        }

        if (dialog.positiveButton != null) {
            if (RenewPassDialog.isFormValid(dialog)) {
                dialog.positiveButton.setEnabled(true);
            } else {
                dialog.positiveButton.setEnabled(false);
            }
        }
    }
}
