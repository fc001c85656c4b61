/*
 * Handles the replies of an online access-code validation for an AccessControlFragment, along with
 * the start, finish and error events around that request. onResponse turns the JSON reply into an
 * AccessValidation and an optional message resource, then hands both to the fragment.
 * onErrorResponse shows the network error text and a null result. onActionFinished and, outside
 * mode 3, onErrorResponse give the fragment's semaphore back. UI work from these callbacks is
 * posted through the activity's runOnUiThread as numbered TaskRunnable actions.
 */
package app.accesscontrol;

import app.access.AccessValidation;
import app.dialogs.SpinnerEventsListener;
import app.dispatch.TaskRunnable;
import app.network.ActionListener;
import app.network.ErrorCallback;
import app.network.JsonResultListener;
import app.network.ProgressCallback;
import app.location.AppUtils;
import es.gartetix.pgplanning.pgtime.R;
import com.android.volley.VolleyError;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several callback interfaces. The mode is fixed at construction and picks the
 * behaviour: mode 1 in onActionStarted, mode 3 in onErrorResponse.
 */
public final class AccessCodeCallback implements JsonResultListener, ProgressCallback, ActionListener, ErrorCallback, SpinnerEventsListener {
    /**
     * Set once by the creator and never changed, so one instance keeps one behaviour for its whole
     * life.
     */
    public final int mode;
    public final AccessControlFragment owner;

    public AccessCodeCallback(AccessControlFragment context, int type) { this.mode = type; this.owner = context; }

    @Override
    public void onActionStarted() {
        AccessControlFragment context;
        // Mode 1 posts action 23 and every other mode posts action 28, both on the UI thread with
        // this callback passed in, so getActivity() must be non-null when the request starts.
        switch (mode) {
            case 1:
                context = owner;
                TaskRunnable action1 = new TaskRunnable(23, this);
                context.getActivity().runOnUiThread(action1);
                return;
            default:
                context = owner;
                TaskRunnable action = new TaskRunnable(28, this);
                context.getActivity().runOnUiThread(action);
                return;
        }
    }

    public void onProgressStart() {
    }

    public void onProgressEnd() {
    }

    @Override
    public void onResponse(final JSONObject response) {
        try {
            // Both keys are read with getString before any branch. A reply lacking either one,
            // even an "ok" reply, goes to the JSONException handler and shows the bad-answer
            // message.
            final String resultado = response.getString("resultado");
            final String errorCode = response.getString("result_str");
            // A null message id means no dialog is shown, and a null result is what
            // showValidationResult receives.
            Integer messageResId = null;
            AccessValidation result = null;
            if ("ok".equalsIgnoreCase(resultado)) {
                Log.d("resultadoAcceso", "correcto");
                // An "ok" reply either carries the validation object, which is shown without a
                // message, or carries nothing, in which case only the saved-correctly message
                // appears and the result stays null.
                if (response.has("validacion")) {
                    result = AccessValidation.fromJson(response.getJSONObject("validacion"));
                } else {
                    // Si no ha devuelto los datos del acceso se muestra el mensaje
                    messageResId = R.string.microactions_control_acceso_acceso_guardado_correctamente;
                }
            } else if ("error".equalsIgnoreCase(resultado)) {
                Log.d("resultadoAcceso", "incorrecto: " + errorCode);
                // The code string is turned into an AccessValidation before the switch, so known
                // error codes still reach showValidationResult with a result. Uppercasing lets
                // lower-case codes match the case labels.
                result = AccessValidation.fromCode(errorCode);
                if (errorCode == null) {
                    messageResId = R.string.microactions_control_acceso_resputa_no_prevista;
                } else switch (errorCode.toUpperCase()) {
                    // Los códigos conocidos no muestran mensaje salvo estos dos
                    case "INVALID_DATE_FORMAT":
                    case "NFC_CODE_INVALID":
                    case "INVALID_TOKEN_OR_NOT_CONFIGURED":
                    case "NFC_CODE_NOT_MATCH_PFIJO":
                    case "NOT_EXPECTED_RESPONSE":
                    case "NFC_CODE_NOT_FOUND":
                    case "NFC_CODE_WITHOUT_EMP_PIN":
                    case "NFC_CODE_UNKNOWN":
                        // The token code also posts action 22 on the UI thread besides setting its
                        // message. equalsIgnoreCase accepts the same spellings that the uppercased
                        // switch let through.
                        if ("INVALID_TOKEN_OR_NOT_CONFIGURED".equalsIgnoreCase(errorCode)) {
                            messageResId = R.string.microactions_control_acceso_token_no_valido_o_no_configurado;
                            TaskRunnable action = new TaskRunnable(22, this);
                            owner.getActivity().runOnUiThread(action);
                        } else if ("NOT_EXPECTED_RESPONSE".equalsIgnoreCase(errorCode)) {
                            messageResId = R.string.microactions_control_acceso_resputa_recibida_no_esperada;
                        }
                        break;
                    default:
                        // Any code outside the list, for example "FOO", gets the
                        // unexpected-response message while its fromCode result is still passed
                        // on.
                        messageResId = R.string.microactions_control_acceso_resputa_no_prevista;
                        break;
                }
            } else if ("exception".equalsIgnoreCase(resultado)) {
                Log.d("resultadoAcceso", "excepcion: " + errorCode);
                // An "exception" reply leaves result null and sets only a message id. Any other
                // resultado value sets neither, so the fragment gets a null result and no dialog
                // appears.
                messageResId = 2131820710;
            }

            // Runs for every parsed reply, always with true as the second argument, before the
            // optional message dialog.
            owner.showValidationResult(result, true);
            if (messageResId != null) AppUtils.showMessage(owner.activityContext, owner.getParentFragmentManager(), "AccessControl", messageResId);

            if (result != null) Log.d("resultadoAcceso", result.toString());
            else Log.d("resultadoAcceso", "No devuelve objeto validacion");

        } catch (JSONException ex) {
            // A malformed reply still reports a null result to the fragment, then shows the
            // bad-answer message.
            owner.showValidationResult(null, true);
            Log.d("resultadoAcceso", "excepcion: " + ex.getMessage());
            ex.printStackTrace();
            AppUtils.showMessage(owner.activityContext, owner.getParentFragmentManager(), "AccessControl", R.string.access_bad_answer);

        }
    }

    @Override
    public void onActionFinished() {
        Log.d("validarCodigoOnline", "Semaforo liberado");
        AccessControlFragment context = owner;
        // The semaphore is released before action 25 is posted, so the next validation can acquire
        // it even if the posted UI work is delayed.
        context.validationSemaphore.release();
        context.getActivity().runOnUiThread(new TaskRunnable(25, this));
    }

    /*
     * Callback del error de las peticiones
     */
    @Override
    public void onErrorResponse(VolleyError errorInfo) {
        // Mode 3 only shows the error and a null result. Every other mode first calls
        // releaseSemaphore on the fragment, then does the same.
        switch (mode) {
            case 3:
                // getErrorMessage builds display text from the VolleyError using the activity
                // context, and showMessage displays it under the "AccessControl" tag.
                String errorDesc = AppUtils.getErrorMessage(errorInfo, owner.activityContext);
                AppUtils.showMessage(owner.activityContext, owner.getParentFragmentManager(), "AccessControl", errorDesc);
                owner.showValidationResult(null, true);
                return;
            default:
                owner.releaseSemaphore();
                errorDesc = AppUtils.getErrorMessage(errorInfo, owner.activityContext);
                AppUtils.showMessage(owner.activityContext, owner.getParentFragmentManager(), "AccessControl", errorDesc);
                owner.showValidationResult(null, true);
                return;
        }
    }
}
