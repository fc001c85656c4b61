/*
 * Handles the JSON answer of one of two requests, choosing the branch from kind and casting owner
 * and first to what that branch expects. The login branch hands a valid user to MainActivity,
 * offers a password renewal when the password has expired, or shows the refusal. The plan branch
 * takes the file of an accepted NFC tag, reloads that file's incidences, and continues the access
 * through a countdown or straight to online validation. On a refusal or unreadable JSON, the plan
 * branch shows the result and releases the validation semaphore.
 */
package callbacks;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.access.AccessValidation;
import app.accesscontrol.AccessControlFragment;
import app.accesscontrol.PendingShowTask;
import app.dialogs.LoginFragment;
import app.dispatch.TaskRunnable;
import app.location.AppUtils;
import app.model.OperationMode;
import app.model.UserSession;
import app.network.JsonResultListener;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

/**
 * JSON answer listener of two app requests.
 * Kind 3 is LoginFragment's checkLogin answer: owner is the LoginFragment, first/second/third the
 * email and the two password hashes. Kind 4 is the pfijo_get_plan_NFCTAG answer: owner is the
 * AccessControlFragment, first the OperationMode, second the NFC tag and third what
 * getPlanFromNfcTagOnline received as its fourth argument (ValidationTask passes the photo there).
 */
public final class AnswerListener implements JsonResultListener {
    /**
     * Every value other than 3 runs the plan branch.
     */
    public final int kind;
    public final Object owner;
    public final Object first;
    public final String second;
    public final String third;

    public AnswerListener(Object owner, Object first, String second, String third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onResponse(JSONObject answer) {
        switch (kind) {
            case 3:
                onLoginAnswer(answer);
                return;
            default:
                onPlanAnswer(answer);
                return;
        }
    }

    private void onLoginAnswer(JSONObject answer) {
        LoginFragment fragment = (LoginFragment) owner;
        MainActivity activity = (MainActivity) fragment.getActivity();
        // A fragment that is no longer attached has no activity, so a late answer is dropped
        // without any feedback.
        if (activity == null) {
            return;
        }
        // It is read before the try so the catch can still pass it to showLoginError; a missing
        // key gives an empty string.
        String resultStr = answer.optString("result_str", "");
        try {
            // getString throws JSONException when resultado is missing, and that goes to the catch
            // like a refusal.
            String resultado = answer.getString("resultado");
            // The comparisons ignore case, so "OK" also counts as ok.
            if ("ok".equalsIgnoreCase(resultado)) {
                Log.d("resultadoLogin", "correcto");
                // getJSONObject throws when usuario is missing, so an ok answer without a user
                // still ends in the error message.
                activity.onSuccessLogin(UserSession.fromJson(answer.getJSONObject("usuario")));
            } else if ("PGTIME_USER_EXPIRED_PASS".equalsIgnoreCase(resultStr)) {
                // Dialog 7 offers the renewal; LoginFragment.onDialogResult reads these extras.
                Log.d("resultadoLogin", "incorrecto: " + resultStr);
                Bundle extras = new Bundle();
                // first is cast to String here, so kind 3 requires the email in first.
                extras.putString("usermail", (String) first);
                extras.putString("usercred", second);
                extras.putString("usercred2", third);
                AppUtils.showDialog(7, extras, fragment.getParentFragmentManager(), "LoginFragment",
                        activity.getString(R.string.password_expired_title), activity.getString(R.string.password_expired_msg),
                        activity.getString(R.string.label_accept), null, activity.getString(R.string.label_cancel));
            } else {
                // USER_OR_PASS_NOT_VALID, INVALID_TOKEN_OR_NOT_CONFIGURED or any other refusal.
                Log.d("resultadoLogin", resultado + ": " + resultStr);
                MainActivity.showLoginError(activity, resultStr, null, 0);
            }
        } catch (JSONException e) {
            Log.d("resultadoLogin", "excepcion: " + e.getMessage());
            MainActivity.showLoginError(activity, resultStr, null, 0);
        }
    }

    private void onPlanAnswer(JSONObject answer) {
        AccessControlFragment fragment = (AccessControlFragment) owner;
        OperationMode mode = (OperationMode) first;
        AccessValidation result = null;
        try {
            String resultado = answer.getString("resultado");
            // It is read with a default, so only a missing resultado lands in the catch.
            String errorCode = answer.optString("result_str", "");
            if ("ok".equalsIgnoreCase(resultado)) {
                // getInt throws when file is missing or not numeric, so an ok answer without it
                // ends as unparsable.
                Integer fileId = answer.getInt("file");
                Log.d("resultadoPlanFromNFCTag", "plan: " + fileId);
                // The spinner is reloaded for the plan's file, then the access goes on as a PIN
                // access does: the incidence countdown when the plan has a choice, else at once.
                fragment.selectedFile = fileId;
                fragment.fillIncidenceSpinner(fileId);
                ArrayList incidences = fragment.getIncidencesForEmployee(fileId);
                // More than one incidence means the employee must choose, so a PendingShowTask is
                // posted to the UI thread instead of validating now. It carries type 2, the same
                // type used for direct validation below.
                if (incidences != null && incidences.size() > 1) {
                    fragment.continueListener = null;
                    fragment.getActivity().runOnUiThread(new PendingShowTask(fragment, mode, fileId, second, third, 2));
                } else {
                    // With one incidence or none, validation starts at once with no incidence
                    // selected.
                    AccessControlFragment.validateCodeOnline(2, null, mode, fragment, fileId, second, third);
                }
                // The early return skips releaseSemaphore and leaves the permit to the validation
                // path just started.
                return;
            }
            Log.d("resultadoPlanFromNFCTag", resultado + ": " + errorCode);
            // A token or configuration refusal also runs TaskRunnable 27 on the UI thread and then
            // falls through to show the result.
            if ("INVALID_TOKEN_OR_NOT_CONFIGURED".equalsIgnoreCase(errorCode)) {
                fragment.getActivity().runOnUiThread(new TaskRunnable(27, this));
            }
            // fromCode turns the server's result_str into the validation result that is shown.
            result = AccessValidation.fromCode(errorCode);
        } catch (JSONException e) {
            Log.d("resultadoPlanFromNFCTag", "excepcion: " + e.getMessage());
        }
        // A refused tag ends the access here, so the permit is returned.
        fragment.showValidationResult(result, true);
        // Reached on every non-ok answer and every parse failure. In the parse case, result is
        // still null when it is shown.
        fragment.releaseSemaphore();
    }
}
