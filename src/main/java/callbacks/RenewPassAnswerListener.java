/*
 * Turns the renewal request's JSON answer into dialog and message actions. Every message uses the
 * fragment's context and parent fragment manager under the LoginFragment tag. The kind value is
 * stored but not read here.
 */
package callbacks;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.LoginFragment;
import app.location.AppUtils;
import app.network.JsonResultListener;

import es.gartetix.pgplanning.pgtime.R;

/**
 * Answer of a request sent from a dialog (kind 9: changeAdminPassword from the renewal dialog).
 * On ok the dialog closes and the user is told to log in with the new password; a refusal is
 * shown and the dialog stays open, unless dismissOnError.
 */
public final class RenewPassAnswerListener implements JsonResultListener {
    public final int kind;
    public final LoginFragment fragment;
    public final AlertDialog dialog;
    public final boolean dismissOnError;

    public RenewPassAnswerListener(LoginFragment fragment, AlertDialog dialog, int kind, boolean dismissOnError) {
        this.kind = kind;
        this.fragment = fragment;
        this.dialog = dialog;
        this.dismissOnError = dismissOnError;
    }

    @Override
    public final void onResponse(JSONObject jsonResult) {
        LoginFragment loginFragment = fragment;
        try {
            String resultado = jsonResult.getString("resultado");
            // result_str is required even on ok. An ok answer without it is treated as malformed,
            // and the dialog stays open.
            String resultado_str = jsonResult.getString("result_str");
            if ("ok".equalsIgnoreCase(resultado)) {
                dialog.dismiss();
                AppUtils.showMessage(loginFragment.context, loginFragment.getParentFragmentManager(), "LoginFragment",
                        R.string.renewal_pass_changed);
                return;
            }
            Log.d("changeAdminPassword", resultado + ": " + resultado_str);
            if (dismissOnError)
                dialog.dismiss();
            // result_str fills the placeholder in the not-changed text.
            AppUtils.showMessage(loginFragment.context, loginFragment.getParentFragmentManager(), "LoginFragment",
                    loginFragment.context.getString(R.string.renewal_pass_not_changed, resultado_str));
        } catch (JSONException e) {
            // On unreadable JSON the dialog is left as it is, whatever dismissOnError says, and
            // only the generic error is shown.
            e.printStackTrace();
            AppUtils.showMessage(loginFragment.context, loginFragment.getParentFragmentManager(), "LoginFragment",
                    R.string.err_main_unexpected_error);
        }
    }
}
