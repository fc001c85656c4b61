/*
 * Handles the JSON replies and Volley errors of the sync requests and turns them into state on the
 * shared SyncFragment. kind picks the reply being parsed: employee codes, server time, user
 * session, station configuration, employees, or, for 2 and any other value, incidences. Results go
 * into fragment fields that SyncCallback later copies to MainActivity. Failures set retries and
 * afterDataGoTo, stop syncState and set syncing, which SyncCallback.onActionFinished reads to take
 * its error path. Messages go to the fragment's alertHost, and the syncLock and finished flag
 * limit network errors to one message.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.location.AppUtils;
import app.model.Area;
import app.model.Company;
import app.model.EmpCodeMap;
import app.model.FileInfo;
import app.model.FixedStationConfig;
import app.model.Incidence;
import app.model.Employee;
import app.model.PhysicalLocation;
import app.model.ServerTime;
import app.model.UserSession;
import app.network.ErrorCallback;
import app.network.JsonResultListener;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler implements JsonResultListener, ErrorCallback {
    /**
     * Selects the branch of onResponse; onErrorResponse treats every kind alike.
     */
    public final int kind;
    public final SyncFragment fragment;
    /**
     * Used to build and show messages; parsing calls that need a context get the fragment's own
     * context field instead.
     */
    public final Context context;

    public ResponseHandler(SyncFragment fragment, Context context, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Only a default branch exists, so every kind resets serverTime to a fresh ServerTime,
        // then reports and flags the error the same way.
        switch (kind)
        {
            default:
            {
                Context contextApp = context;
                // Got an error from an API method.
                fragment.serverTime = new ServerTime();

                // Avoid multiple error messages
                if (fragment.syncLock.tryAcquire())
                {
                    // tryAcquire does not block: if another handler holds syncLock, this one skips
                    // the message. The finished flag, set by the first reporter, also keeps later
                    // errors that do get the lock silent. The release in finally runs even if
                    // building or showing the message throws.
                    try
                    {
                        if (!fragment.finished)
                        {
                            fragment.finished = true;
                            String message = AppUtils.getErrorMessage(error, contextApp);
                            AppUtils.showMessage(contextApp, fragment.alertHost, "MainActivity", message);
                        }
                    }
                    finally
                    {
                        fragment.syncLock.release();
                    }
                }
                // Every error sets afterDataGoTo to 0 before the type test, while retries keeps
                // its earlier value. When the sync is stopped below with retries still 0,
                // onExecutionFinishedError sees no invalid-token code 1 and ends on
                // showSection(-33).
                fragment.afterDataGoTo = 0;
                // Only these four Volley error types stop the queue and set syncing, which
                // SyncCallback.onActionFinished reads as a stop by error. Any other VolleyError
                // subtype gets the message but leaves the sync running.
                if ((error instanceof NetworkError) || (error instanceof ServerError) ||
                        (error instanceof TimeoutError) || (error instanceof ParseError)) {
                    fragment.syncState.stop();
                    fragment.syncing = true;
                }
            }
            break;
        }
    }

    /**
     * Every branch reads resultado and result_str first and compares resultado case-insensitively
     * against ok, error and exception; any other value does nothing. A missing key makes getString
     * throw JSONException, which the branch's catch turns into err_main_unexpected_error. Each
     * stop by error sets retries and afterDataGoTo together with syncState.stop() and syncing =
     * true, so SyncCallback.onExecutionFinishedError can pick the next screen.
     */
    @Override
    public void onResponse(JSONObject jsonResult)
    {
        switch (kind)
        {
            case 0:
            {
                Context contextApp = context;
                SyncFragment synchDataFragment = fragment;
                Integer nTipoMensaje;
                String resultado, resultado_str;
                try
                {
                    resultado = jsonResult.getString("resultado");
                    resultado_str = jsonResult.getString("result_str");
                    if ("ok".equalsIgnoreCase(resultado))
                    {
                        if (jsonResult.has("result_data"))
                        {
                            // Parse the json of the JSONArray
                            FileInfo fileIncidents = synchDataFragment.stationConfig.file;
                            // Without a resolved station file there are no file ids to pass to
                            // EmpCodeMap.build. The sync is stopped with retries 1 and
                            // afterDataGoTo 2, and onExecutionFinishedError then finds retries 1
                            // and shows section 2.
                            if (fileIncidents == null) {
                                AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                        "MainActivity", R.string.err_main_no_file_id);

                                synchDataFragment.retries = 1;
                                synchDataFragment.afterDataGoTo = 2;
                                synchDataFragment.syncState.stop();
                                synchDataFragment.syncing = true;
                            } else {
                                final ArrayList<Integer> relevantFileIds = fileIncidents.fileIds;
                                final JSONArray jsonArray = jsonResult.getJSONArray("result_data");
                                // The whole result_data array and the file's fileIds go to
                                // EmpCodeMap.build; its result replaces any earlier employeeCodes.
                                synchDataFragment.employeeCodes = EmpCodeMap.build(jsonArray, relevantFileIds);

                                // An empty code map only warns. afterDataGoTo becomes 2 but the
                                // sync is not stopped, so the run can still end on the ok path.
                                // There SyncCallback copies that 2 to MainActivity unless a later
                                // handler changes it.
                                if (synchDataFragment.employeeCodes.codes.isEmpty()) {
                                    // No employees in this file
                                    nTipoMensaje = R.string.err_main_no_empcodes_in_file;
                                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                            "MainActivity", nTipoMensaje);

                                    synchDataFragment.afterDataGoTo = 2;
                                }
                            }
                        }
                    } else if ("error".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoCodEmpleados", "incorrecto: " + resultado_str);
                        // An invalid token ends the run with retries 0 and afterDataGoTo 1, which
                        // leads onExecutionFinishedError to call performLogout.
                        if ("INVALID_TOKEN_OR_NOT_CONFIGURED".equalsIgnoreCase(resultado_str)) {
                            nTipoMensaje = R.string.err_main_invalid_token;

                            synchDataFragment.retries = 0;
                            synchDataFragment.afterDataGoTo = 1;
                            synchDataFragment.syncState.stop();
                            synchDataFragment.syncing = true;
                        } else {
                            // Any other error code is logged and shown below but does not stop the
                            // sync.
                            nTipoMensaje = R.string.err_main_unknown_resultcode;
                            Log.d("MainActivity, consultar", "ERROR CONSULTAR 1: Recuperar códigos de empleados");
                        }
                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    } else if ("exception".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoCodEmpleados", "excepcion: " + resultado_str);
                        nTipoMensaje = R.string.err_main_exception;
                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    }
                } catch (JSONException e) {
                    Log.d("resultadoCodEmpleados", "excepcion: " + e.getMessage());
                    e.printStackTrace();
                    nTipoMensaje = R.string.err_main_unexpected_error;
                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                            "MainActivity", nTipoMensaje);
                }
            }
            break;

            // Server time reply. An error result has no branch here and is ignored; only ok and
            // exception are handled.
            case 1:
            {
                Context contextApp = context;
                SyncFragment synchDataFragment = fragment;
                Integer nTipoMensaje;
                String resultado, resultado_str;
                try
                {
                    resultado = jsonResult.getString("resultado");
                    resultado_str = jsonResult.getString("result_str");
                    if ("ok".equalsIgnoreCase(resultado))
                    {
                        if (jsonResult.has("ServerTime"))
                        {
                            // Parse the json of the JSONObject
                            JSONObject jsonParser = jsonResult.getJSONObject("ServerTime");
                            // A null from ServerTime.fromJson is reported below. A non-null one
                            // replaces serverTime even when its serverTime field is null, in which
                            // case no clock check is made.
                            ServerTime serverTime = ServerTime.fromJson(jsonParser);
                            if (serverTime != null) {
                                synchDataFragment.serverTime = serverTime;
                                if (serverTime.serverTime != null) {
                                    Date currentServerTime = serverTime.getCurrentServerTime();
                                    if (currentServerTime == null) {
                                        // This IllegalArgumentException is not a JSONException, so
                                        // the catch below does not take it and it leaves
                                        // onResponse.
                                        throw new IllegalArgumentException("ServerTime.server_time no puede ser null");
                                    }
                                    Date now = new Date();
                                    // The absolute gap is converted to whole minutes, and
                                    // TimeUnit.convert truncates. A gap of 659,000 ms (10 min 59
                                    // s) gives 10 and passes, while 660,000 ms gives 11 and trips
                                    // the check below.
                                    long difference = TimeUnit.MINUTES.convert(
                                            Math.abs(currentServerTime.getTime() - now.getTime()), TimeUnit.MILLISECONDS);
                                    if (difference > 10) {
                                        // The device clock differs from the server time by more than 10 minutes
                                        synchDataFragment.retries = 2;
                                        ((MainActivity) synchDataFragment.listener).serverTime = synchDataFragment.serverTime;
                                        synchDataFragment.syncState.stop();
                                        synchDataFragment.syncing = true;

                                        // The previous afterDataGoTo is saved in the Bundle before
                                        // it is overwritten with -50, and goToAfterSync receives
                                        // the saved value under the key afterDataGoTo. With
                                        // retries 2, onExecutionFinishedError later sets
                                        // MainActivity.afterDataGoTo to -50 and calls
                                        // showSection(-50).
                                        int afterDataGoTo = synchDataFragment.afterDataGoTo;
                                        synchDataFragment.afterDataGoTo = -50;
                                        Bundle data = new Bundle();
                                        data.putInt("afterDataGoTo", afterDataGoTo);
                                        AppUtils.goToAfterSync(contextApp, synchDataFragment.alertHost,
                                                synchDataFragment.serverTime, data);
                                    }
                                }
                            }
                            else {
                                Log.d("resultadoCheckRelok", "El parseo del JSON del objeto ServerTime devuelve null");

                                nTipoMensaje = R.string.err_main_serial_recov_fixed_service;
                                AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                        "MainActivity", nTipoMensaje);
                            }
                        }
                    } else if ("exception".equalsIgnoreCase(resultado)) {
                        // An exception result and a parse failure both reset serverTime to a fresh
                        // ServerTime, as onErrorResponse does, rather than keep an earlier value.
                        synchDataFragment.serverTime = new ServerTime();

                        Log.d("resultadoCheckReloj", "excepcion: " + resultado_str);
                        nTipoMensaje = R.string.err_main_exception;
                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    }
                } catch (JSONException e) {
                    synchDataFragment.serverTime = new ServerTime();

                    Log.d("resultadoCheckReloj", "excepcion: " + e.getMessage());
                    e.printStackTrace();
                    nTipoMensaje = R.string.err_main_unexpected_error;
                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                            "MainActivity", nTipoMensaje);
                }
            }
            break;

            // User session reply. A parsed user is stored first, so loggedUser is set even when
            // the station configuration turns out not to match it.
            case 3:
            {
                Context contextApp = context;
                SyncFragment synchDataFragment = fragment;
                Integer nTipoMensaje;
                String resultado, resultado_str;
                try
                {
                    long now = System.currentTimeMillis();
                    resultado = jsonResult.getString("resultado");
                    resultado_str = jsonResult.getString("result_str");
                    if ("ok".equalsIgnoreCase(resultado))
                    {
                        if (jsonResult.has("usuario"))
                        {
                            // Parse the json of the JSONObject
                            JSONObject jsonUserInfo = jsonResult.getJSONObject("usuario");
                            UserSession loggedUser = UserSession.fromJson(jsonUserInfo);
                            if (loggedUser != null) {
                                synchDataFragment.loggedUser = loggedUser;

                                // The configuration is only valid when it is fully configured and its company, area,
                                //  file and physical location are still available to the user
                                boolean isValidConfig = false;
                                FixedStationConfig fixedStationConfig = synchDataFragment.stationConfig;
                                // The check walks company, area, file and physical location by the
                                // configured ids, each looked up in the list of the one found
                                // before it. The first null lookup leaves isValidConfig false. An
                                // invalid or incomplete configuration causes no stop here.
                                if (fixedStationConfig.isFullyConfigured()) {
                                    Company company = Company.findById(fixedStationConfig.companyId, loggedUser.companies);
                                    if (company != null) {
                                        Area area = Area.findById(fixedStationConfig.areaId, company.areas);
                                        if (area != null) {
                                            FileInfo file = FileInfo.findById(fixedStationConfig.fileId, area.files);
                                            if (file != null) {
                                                PhysicalLocation physicalLocation = PhysicalLocation.findById(fixedStationConfig.physLocId, file.physicalLocations);
                                                if (physicalLocation != null) {
                                                    isValidConfig = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (isValidConfig) {
                                    //Reload company, area, file and physicalLocation inside the stationConfig
                                    synchDataFragment.stationConfig.reloadHierarchy(synchDataFragment.loggedUser.companies);
                                    // fixedStationConfig and stationConfig are the same object, so
                                    // reloadHierarchy has already updated the references tested
                                    // now. If any of the four is still null, a stored file id sets
                                    // retries 3 and afterDataGoTo -50. onExecutionFinishedError
                                    // handles that by copying config and user to MainActivity and
                                    // calling checkPlanExpired. Without a file id the run ends
                                    // with retries 1 and section 2.
                                    if (synchDataFragment.stationConfig.company == null || synchDataFragment.stationConfig.area == null ||
                                            synchDataFragment.stationConfig.file == null || synchDataFragment.stationConfig.physicalLocation == null) {
                                        String fileId = synchDataFragment.stationConfig.loadFileId();
                                        if (fileId != null) {
                                            synchDataFragment.retries = 3;
                                            synchDataFragment.afterDataGoTo = -50;
                                        } else {
                                            AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                                    "MainActivity", R.string.err_main_no_file_id);

                                            synchDataFragment.retries = 1;
                                            synchDataFragment.afterDataGoTo = 2;
                                        }
                                        synchDataFragment.syncState.stop();
                                        synchDataFragment.syncing = true;
                                    }
                                    else  {
                                        // Evaluated after the reload. An exceeded ticket end stops
                                        // the run with the same retries 3 and afterDataGoTo -50 as
                                        // above, leading to checkPlanExpired.
                                        boolean isTicketEndExceeded = fixedStationConfig.isTicketEndExceeded();
                                        if (isTicketEndExceeded) {
                                            synchDataFragment.retries = 3;
                                            synchDataFragment.afterDataGoTo = -50;
                                            synchDataFragment.syncState.stop();
                                            synchDataFragment.syncing = true;
                                        }
                                    }
                                }
                            }
                            else {
                                // A null from UserSession.fromJson keeps the previous loggedUser
                                // and only shows err_main_user_no_access.
                                Log.d("resultadoUsuario", "El parse del JSON del usuario devuelve null");

                                nTipoMensaje = R.string.err_main_user_no_access;
                                AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                        "MainActivity", nTipoMensaje);
                            }
                        }
                        long then = System.currentTimeMillis();
                    } else if ("error".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoUsuario", "incorrecto: " + resultado_str);
                        // A missing user for the token ends the run with retries 0 and
                        // afterDataGoTo 1, the logout path. Other error codes only show
                        // err_main_unknown_resultcode.
                        if (("USER_ASSOCIATED_WITH_TOKEN_NOT_FOUND".equalsIgnoreCase(resultado_str))) {
                            nTipoMensaje = R.string.err_main_user_not_found;

                            synchDataFragment.retries = 0;
                            synchDataFragment.afterDataGoTo = 1;
                            synchDataFragment.syncState.stop();
                            synchDataFragment.syncing = true;
                        } else {
                            nTipoMensaje = R.string.err_main_unknown_resultcode;
                        }

                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    } else if ("exception".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoUsuario", "excepcion: " + resultado_str);
                        nTipoMensaje = R.string.err_main_exception;
                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    }
                } catch (JSONException e) {
                    Log.d("resultadoUsuario", "excepcion: " + e.getMessage());
                    e.printStackTrace();
                    nTipoMensaje = R.string.err_main_unexpected_error;
                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                            "MainActivity", nTipoMensaje);
                }
            }
            break;

            // Station configuration reply. Unlike the other branches, an exception result shows no
            // message.
            case 4:
            {
                Context contextApp = context;
                SyncFragment synchDataFragment = fragment;
                Integer nTipoMensaje;
                String resultado, resultado_str;
                try
                {
                    resultado = jsonResult.getString("resultado");
                    resultado_str = jsonResult.getString("result_str");
                    if ("ok".equalsIgnoreCase(resultado))
                    {
                        if (jsonResult.has("config"))
                        {
                            // Parse the json of the JSONObject
                            JSONObject jsonConfigInfo = jsonResult.getJSONObject("config");
                            FixedStationConfig newConfig = FixedStationConfig.fromJson(jsonConfigInfo, synchDataFragment.context);

                            if (newConfig != null) {
                                // When no user has been stored yet, loggedUser is null and the new
                                // configuration is stored without reloading its hierarchy.
                                if (synchDataFragment.loggedUser != null) {
                                    newConfig.reloadHierarchy(synchDataFragment.loggedUser.companies);
                                }

                                // A successful parse replaces stationConfig, and the file the
                                // other branches read comes from this object afterwards. A null
                                // parse keeps the old one.
                                synchDataFragment.stationConfig = newConfig;
                            }
                        }
                    } else if ("error".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoUsuario", "incorrecto: " + resultado_str);
                        // Same user-not-found handling as the user reply: retries 0 and
                        // afterDataGoTo 1 send the finish to performLogout.
                        if (("USER_ASSOCIATED_WITH_TOKEN_NOT_FOUND".equalsIgnoreCase(resultado_str))){
                            nTipoMensaje = R.string.err_main_user_not_found;

                            synchDataFragment.retries = 0;
                            synchDataFragment.afterDataGoTo = 1;
                            synchDataFragment.syncState.stop();
                            synchDataFragment.syncing = true;
                        } else {
                            nTipoMensaje = R.string.err_main_unknown_resultcode;
                        }

                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    } else if ("exception".equalsIgnoreCase(resultado)) {
                        // An exception result is not reported for the configuration
                    }
                } catch (JSONException e) {
                    Log.d("resultadoUsuario", "excepcion: " + e.getMessage());
                    e.printStackTrace();
                    nTipoMensaje = R.string.err_main_unexpected_error;
                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                            "MainActivity", nTipoMensaje);
                }
            }
            break;

            // Employees reply. It follows the employee-codes branch but stores groups from
            // Employee.groupByFile instead of a code map.
            case 5:
            {
                Context contextApp = context;
                SyncFragment synchDataFragment = fragment;
                Integer nTipoMensaje;
                String resultado, resultado_str;
                try
                {
                    resultado = jsonResult.getString("resultado");
                    resultado_str = jsonResult.getString("result_str");
                    if ("ok".equalsIgnoreCase(resultado))
                    {
                        if (jsonResult.has("result_data"))
                        {
                            // Parse the json of the JSONArray
                            FileInfo employeeFile = synchDataFragment.stationConfig.file;
                            if (employeeFile == null) {
                                nTipoMensaje = R.string.err_main_no_file_id;
                                AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                        "MainActivity", nTipoMensaje);

                                synchDataFragment.retries = 1;
                                synchDataFragment.afterDataGoTo = 2;
                                synchDataFragment.syncState.stop();
                                synchDataFragment.syncing = true;
                            } else {
                                final ArrayList<Integer> relevantFileIds = employeeFile.fileIds;
                                final JSONArray jsonArray = jsonResult.getJSONArray("result_data");
                                synchDataFragment.employees = Employee.groupByFile(jsonArray, relevantFileIds);

                                // An empty group list warns and sets afterDataGoTo 2 without
                                // stopping the sync.
                                final boolean nothingFound = synchDataFragment.employees.groups.size() == 0;
                                if (nothingFound) {
                                    // No employees in this file
                                    nTipoMensaje = R.string.err_main_no_employees_in_file;
                                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                            "MainActivity", nTipoMensaje);

                                    synchDataFragment.afterDataGoTo = 2; //Show a warning and keep going
                                }
                            }
                        }
                    } else if ("error".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoEmpleados", "incorrecto: " + resultado_str);
                        if ("INVALID_TOKEN_OR_NOT_CONFIGURED".equalsIgnoreCase(resultado_str)) {
                            nTipoMensaje = R.string.err_main_invalid_token;

                            synchDataFragment.retries = 0;
                            synchDataFragment.afterDataGoTo = 1;
                            synchDataFragment.syncState.stop();
                            synchDataFragment.syncing = true;
                        } else {
                            nTipoMensaje = R.string.err_main_unknown_resultcode;
                            Log.d("MainActivity, consultar", "ERROR CONSULTAR 1: Recuperar empleados");
                        }

                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    } else if ("exception".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoEmpleados", "excepcion: " + resultado_str);
                        nTipoMensaje = R.string.err_main_exception;
                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    }
                } catch (JSONException e) {
                    Log.d("resultadoEmpleados", "excepcion: " + e.getMessage());
                    e.printStackTrace();
                    nTipoMensaje = R.string.err_main_unexpected_error;
                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                            "MainActivity", nTipoMensaje);
                }
            }
            break;

            // Incidences reply, also reached by kind 2 and by any kind above 5 or below 0. It
            // mirrors the employees branch but builds groups with Incidence.buildGroups, which
            // also gets the fragment's context.
            default:
            {
                Context contextApp = context;
                SyncFragment synchDataFragment = fragment;
                Integer nTipoMensaje;
                String resultado, resultado_str;
                try
                {
                    resultado = jsonResult.getString("resultado");
                    resultado_str = jsonResult.getString("result_str");
                    if ("ok".equalsIgnoreCase(resultado))
                    {
                        if (jsonResult.has("result_data"))
                        {
                            // Parse the json of the JSONArray
                            FileInfo fileIncidents = synchDataFragment.stationConfig.file;
                            if (fileIncidents == null) {
                                nTipoMensaje = R.string.err_main_no_file_id;
                                AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                        "MainActivity", nTipoMensaje);

                                synchDataFragment.retries = 1;
                                synchDataFragment.afterDataGoTo = 2;
                                synchDataFragment.syncState.stop();
                                synchDataFragment.syncing = true;
                            } else {
                                final ArrayList<Integer> relevantFileIds = fileIncidents.fileIds;
                                final JSONArray jsonArray = jsonResult.getJSONArray("result_data");
                                synchDataFragment.incidents = Incidence.buildGroups(jsonArray, synchDataFragment.context, relevantFileIds);

                                // An empty result warns and sets afterDataGoTo 2 while the sync
                                // keeps going.
                                final boolean nothingFound = synchDataFragment.incidents.groups.size() == 0;
                                if (nothingFound) {
                                    nTipoMensaje = R.string.err_main_no_incidences_in_file;
                                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                            "MainActivity", nTipoMensaje);

                                    synchDataFragment.afterDataGoTo = 2; //Show a warning and keep going
                                }
                            }
                        }
                    } else if ("error".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoIncidencias", "incorrecto: " + resultado_str);
                        // An invalid token ends the run on the logout path with retries 0 and
                        // afterDataGoTo 1; any other code is only logged and shown.
                        if ("INVALID_TOKEN_OR_NOT_CONFIGURED".equalsIgnoreCase(resultado_str)){
                            nTipoMensaje = R.string.err_main_invalid_token;

                            synchDataFragment.retries = 0;
                            synchDataFragment.afterDataGoTo = 1;
                            synchDataFragment.syncState.stop();
                            synchDataFragment.syncing = true;
                        } else {
                            nTipoMensaje = R.string.err_main_unknown_resultcode;
                            Log.d("MainActivity consultar", "ERROR CONSULTAR 2: Recuperar incidencias");
                        }

                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    } else if ("exception".equalsIgnoreCase(resultado)) {
                        Log.d("resultadoIncidencias", "excepcion: " + resultado_str);
                        nTipoMensaje = R.string.err_main_exception;
                        AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                                "MainActivity", nTipoMensaje);
                    }
                } catch (JSONException e) {
                    // A malformed reply, such as a missing resultado key or a result_data that is
                    // not an array, is logged and reported as err_main_unexpected_error. The catch
                    // does not stop the sync.
                    Log.d("resultadoIncidencias", "excepcion: " + e.getMessage());
                    e.printStackTrace();
                    nTipoMensaje = R.string.err_main_unexpected_error;
                    AppUtils.showMessage(contextApp, synchDataFragment.alertHost,
                            "MainActivity", nTipoMensaje);
                }
            }
            break;
        }
    }
}
