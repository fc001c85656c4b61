/*
 * Receives the JSON reply to an administrator credentials check and routes the login flow from it.
 * The resultado field picks the branch: ok closes the dialog and runs the requested action, error
 * reports the message through MainActivity.showLoginError, and exception or a failed request shows
 * a message. One instance serves as both the response listener and the error listener, and its
 * action code is passed on to whichever MainActivity step comes next.
 */
package app.support;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import app.location.AppUtils;
import app.network.ErrorCallback;
import app.network.JsonResultListener;

import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the admin credentials check.
 * Handles ok, error and exception results as well as request failures.
 * Actions 106 and 102 continue without credentials when the check cannot be completed.
 */
public final class AdminCheckCallback implements JsonResultListener, ErrorCallback {

    public final MainActivity activity;
    public final AlertDialog dialog;
    public final int action;

    public AdminCheckCallback(MainActivity activity, AlertDialog dialog, int action) {
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    /**
     * Sets the same fields as the constructor above with the last two arguments swapped; both
     * leave the instance in the same state.
     */
    public AdminCheckCallback(MainActivity activity, int action, AlertDialog dialog) {
        this.activity = activity;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // getString throws JSONException when a key is missing, so a reply without result_str
            // lands in the catch block even when resultado is ok.
            String resultado   = response.getString("resultado");
            String resultStrEs = response.getString("result_str");
            // Matching ignores case. A resultado other than ok, error or exception does nothing
            // and leaves the dialog open.
            if ("ok".equalsIgnoreCase(resultado)) {
                Log.d("resultadoCheckAdmin", "Las credenciales de administrador son correctas");
                dialog.dismiss();
                MainActivity.performUnlockedAction(activity, action);
            } else if ("error".equalsIgnoreCase(resultado)) {
                Log.d("resultadoCheckAdmin", "incorrecto: " + resultStrEs);
                String defaultStr = "";
                String resultStrEn = response.optString("result_str_detail", defaultStr);
                String litTimeoutPass = "PGTIME_USER_EXPIRED_PASS";
                // When the detail equals this literal, the detail itself is shown instead of
                // result_str. A missing detail becomes the empty string and never matches.
                if (litTimeoutPass.equalsIgnoreCase(resultStrEn)) {
                    MainActivity.showLoginError(activity, resultStrEn, dialog, action);
                } else {
                    MainActivity.showLoginError(activity, resultStrEs, dialog, action);
                }
            } else if ("exception".equalsIgnoreCase(resultado)) {
                if (action == 106 || action == 102) {
                    dialog.dismiss();
                    MainActivity.showUnlockDialog(activity, action);
                } else {
                    Log.d("resultadoCheckAdmin", "excepcion: " + resultStrEs);
                    AppUtils.showMessage(activity.activityContext, activity.getSupportFragmentManager(), "MainActivity", R.string.error_exception_info);
                }
            }
        } catch (JSONException e) {
            Log.d("resultadoCheckAdmin", "excepcion: " + e.getMessage());
            e.printStackTrace();
            // A parse failure follows the same split as an exception result, but for actions other
            // than 106 and 102 it shows the internal-exception message.
            if (action == 106 || action == 102) {
                dialog.dismiss();
                MainActivity.showUnlockDialog(activity, action);
            } else {
                AppUtils.showMessage(activity.activityContext, activity.getSupportFragmentManager(), "MainActivity", R.string.error_internal_exception);
            }
        }
    }

    /**
     * Shows the request error message, except for actions 106 and 102, which continue directly.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (action == 106 || action == 102) {
            dialog.dismiss();
            MainActivity.showUnlockDialog(activity, action);
            return;
        }
        // AppUtils builds the message text from the Volley error; the dialog stays showing.
        String errorMessage = AppUtils.getErrorMessage(error, activity.activityContext);
        AppUtils.showMessage(activity.activityContext, activity.getSupportFragmentManager(), "MainActivity", errorMessage);
    }
}
