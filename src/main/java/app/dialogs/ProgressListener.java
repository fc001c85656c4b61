/*
 * Callback for LoginFragment's network actions. When an action starts it replaces any
 * indeterminate progress dialog with a new non-cancelable one, and when the action finishes it
 * dismisses that dialog. On a Volley error it shows a message built from the error. Kind 0 shows
 * the password-change text and any other kind the login text; onActionFinished and onErrorResponse
 * act the same for every kind. The dialog lives in loginFragment.progressDialog, shared by all
 * listeners of that fragment.
 */
package app.dialogs;

import android.app.ProgressDialog;

import app.location.AppUtils;
import app.network.ActionListener;
import app.network.ErrorCallback;
import app.network.ProgressCallback;
import com.android.volley.VolleyError;
import es.gartetix.pgplanning.pgtime.R;

public final class ProgressListener implements ProgressCallback, ActionListener, ErrorCallback {
    public final int kind;
    public final LoginFragment owner;

    private void onCancelStub() {
    }

    private void onHideStub() {
    }

    private void onDoneStub() {
    }

    private void onErrorStub() {
    }

    public ProgressListener(LoginFragment loginFragment, int i) {
        this.kind = i;
        this.owner = loginFragment;
    }

    @Override
    public void onActionStarted() {
        int i = this.kind;
        LoginFragment loginFragment = this.owner;
        switch (i) {
            case 0:
                ProgressDialog progressDialog = loginFragment.progressDialog;
                // An existing indeterminate dialog is dismissed first so that only one stays on
                // screen; a determinate one is left showing, and only the field is overwritten.
                if (progressDialog != null && progressDialog.isIndeterminate()) {
                    loginFragment.progressDialog.dismiss();
                    loginFragment.progressDialog = null;
                }
                // Arguments are an empty title, indeterminate true and cancelable false, so the
                // user cannot dismiss it with back.
                loginFragment.progressDialog = ProgressDialog.show(loginFragment.context, "", loginFragment.getString(R.string.progress_changing_password), true, false);
                return;
            default:
                ProgressDialog progressDialog2 = loginFragment.progressDialog;
                if (progressDialog2 != null && progressDialog2.isIndeterminate()) {
                    loginFragment.progressDialog.dismiss();
                    loginFragment.progressDialog = null;
                }
                loginFragment.progressDialog = ProgressDialog.show(loginFragment.context, "", loginFragment.getString(R.string.progress_login), true, false);
                return;
        }
    }

    /**
     * Does nothing for any kind.
     */
    public void onActionCancelled() {
        int i = this.kind;
    }

    public void onActionProgress() {
        int i = this.kind;
    }

    @Override
    public void onActionFinished() {
        int i = this.kind;
        LoginFragment loginFragment = this.owner;
        switch (i) {
            case 1:
                ProgressDialog progressDialog = loginFragment.progressDialog;
                // Only an indeterminate dialog is dismissed and the field cleared; a null or
                // determinate dialog leaves everything unchanged.
                if (progressDialog != null && progressDialog.isIndeterminate()) {
                    loginFragment.progressDialog.dismiss();
                    loginFragment.progressDialog = null;
                    return;
                }
                return;
            default:
                ProgressDialog progressDialog2 = loginFragment.progressDialog;
                if (progressDialog2 != null && progressDialog2.isIndeterminate()) {
                    loginFragment.progressDialog.dismiss();
                    loginFragment.progressDialog = null;
                    return;
                }
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError errorInfo) {
        int i = this.kind;
        LoginFragment loginFragment = this.owner;
        switch (i) {
            case 4:
                // The text from AppUtils.getErrorMessage is shown through the parent fragment
                // manager under the LoginFragment tag.
                String message = AppUtils.getErrorMessage(errorInfo, loginFragment.context);
                AppUtils.showMessage(loginFragment.context, loginFragment.getParentFragmentManager(), "LoginFragment", message);
                return;
            default:
                String message2 = AppUtils.getErrorMessage(errorInfo, loginFragment.context);
                AppUtils.showMessage(loginFragment.context, loginFragment.getParentFragmentManager(), "LoginFragment", message2);
                return;
        }
    }
}
