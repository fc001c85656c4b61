/*
 * Handles the lifecycle of the configuration request sent from the company selector. An
 * indeterminate progress dialog is shown when the action starts and is dismissed when it finishes
 * or when a response arrives. An ok reply copies every selection from the fragment into its
 * fixed-station configuration, hands that configuration and the user to MainActivity, and switches
 * section; error, exception and unparsable replies show a message instead. Network failures become
 * an error dialog. One instance implements all four callback interfaces, so every path shares the
 * fragment's progressDialog field and submitLock.
 */
package app.config;

import app.location.AppUtils;
import app.model.Area;
import app.model.Company;
import app.model.Country;
import app.model.FileInfo;
import app.model.FixedStationConfig;
import app.model.PhysicalLocation;
import app.model.TimeZoneItem;
import app.model.UserSession;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import es.gartetix.pgplanning.pgtime.MainActivity;

import app.network.ActionListener;
import app.network.ErrorCallback;
import app.network.JsonResultListener;
import app.network.ProgressCallback;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;
import es.gartetix.pgplanning.pgtime.R;

public final class ConfigSelectorCallbacks implements JsonResultListener, ProgressCallback, ActionListener, ErrorCallback {
    public final CompanySelectorFragment fragment;

    public ConfigSelectorCallbacks(CompanySelectorFragment companySelectorFragment) {
        this.fragment = companySelectorFragment;
    }

    @Override
    public void onActionFinished() {
        CompanySelectorFragment companySelectorFragment = this.fragment;
        ProgressDialog progressDialog = companySelectorFragment.progressDialog;
        // Only an indeterminate dialog is dismissed, which is the kind onActionStarted creates.
        // The field is then nulled so a later check cannot dismiss it a second time.
        if (progressDialog != null && progressDialog.isIndeterminate()) {
            companySelectorFragment.progressDialog.dismiss();
            companySelectorFragment.progressDialog = null;
        }
        // submitLock is released on every finished action, whether or not a dialog was open.
        companySelectorFragment.submitLock.release();
    }

    @Override
    public void onErrorResponse(VolleyError errorInfo) {
        CompanySelectorFragment companySelectorFragment = this.fragment;
        Context context = companySelectorFragment.context;
        // The Volley error is turned into readable text using the fragment's context and shown
        // under the error title with a single OK button.
        String errorMessage = AppUtils.getErrorMessage(errorInfo, context);
        Context context2 = companySelectorFragment.context;
        AppUtils.showDialog(1, null, companySelectorFragment.getParentFragmentManager(), "CompanySelector", context2.getResources().getString(R.string.error_dialog_title), errorMessage, null, context2.getResources().getString(R.string.button_ok), null);
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        CompanySelectorFragment companySelectorFragment = this.fragment;
        try {
            // The dialog is closed before parsing, so it is gone even when parsing throws or the
            // result is not ok.
            ProgressDialog progressDialog = companySelectorFragment.progressDialog;
            if (progressDialog != null && progressDialog.isIndeterminate()) {
                companySelectorFragment.progressDialog.dismiss();
                companySelectorFragment.progressDialog = null;
            }
            // getString throws JSONException when either key is missing, and the catch below
            // reports that as a bad answer.
            String string = jSONObject.getString("resultado");
            String string2 = jSONObject.getString("result_str");
            // Result values are compared ignoring case; any value other than ok, error or
            // exception shows nothing.
            if ("ok".equalsIgnoreCase(string)) {
                FixedStationConfig fixedStationConfig = companySelectorFragment.fixedConfig;
                Company company = companySelectorFragment.selectedCompany;
                fixedStationConfig.company = company;
                // A missing selection is stored as -99 for the numeric ids and as null for the
                // others, and a missing company or area also clears the console plan flag.
                if (company != null) {
                    fixedStationConfig.setCompanyId(company.id);
                } else {
                    fixedStationConfig.setCompanyId(-99);
                    fixedStationConfig.setConsolePlan(false);
                }
                Area area = companySelectorFragment.selectedArea;
                fixedStationConfig.area = area;
                if (area != null) {
                    fixedStationConfig.setAreaId(area.id);
                } else {
                    fixedStationConfig.setAreaId(-99);
                    fixedStationConfig.setConsolePlan(false);
                }
                FileInfo fileInfo = companySelectorFragment.selectedFile;
                fixedStationConfig.file = fileInfo;
                // The file is applied after the company and area, so its consolPlan decides the
                // final flag. With no company but a file whose consolPlan is true, the flag is
                // first set false and then ends true.
                if (fileInfo != null) {
                    fixedStationConfig.setFileId(fileInfo.id);
                    fixedStationConfig.setConsolePlan(fileInfo.consolPlan);
                } else {
                    fixedStationConfig.setFileId(null);
                    fixedStationConfig.setConsolePlan(false);
                }
                PhysicalLocation physicalLocation = companySelectorFragment.selectedLocation;
                fixedStationConfig.physicalLocation = physicalLocation;
                if (physicalLocation != null) {
                    fixedStationConfig.setPhysLocId(physicalLocation.id);
                } else {
                    fixedStationConfig.setPhysLocId(null);
                }
                Country country = companySelectorFragment.selectedCountry;
                fixedStationConfig.country = country;
                if (country != null) {
                    fixedStationConfig.setCountryId(country.id);
                } else {
                    // A missing country only sets id -99 and leaves the console plan flag as the
                    // earlier steps set it.
                    fixedStationConfig.setCountryId(-99);
                }
                TimeZoneItem timeZoneItem = companySelectorFragment.selectedTimeZone;
                fixedStationConfig.timeZone = timeZoneItem;
                if (timeZoneItem != null) {
                    fixedStationConfig.setTimeZoneId(timeZoneItem.code);
                } else {
                    fixedStationConfig.setTimeZoneId(null);
                }
                fixedStationConfig.setOperationMode(companySelectorFragment.operationMode);
                // The ticket end date is whatever time the fragment's calendar holds at this
                // moment, such as the 31 December fallback set when an area is chosen.
                fixedStationConfig.setTicketEndDate(companySelectorFragment.calendar.getTime());
                ActivityHolder activityHolder = companySelectorFragment.listener;
                UserSession userSession = companySelectorFragment.user;
                // Assumes the fragment's listener is MainActivity; the cast throws
                // ClassCastException otherwise.
                MainActivity mainActivity2 = (MainActivity) activityHolder;
                mainActivity2.loggedUser = userSession;
                mainActivity2.config = fixedStationConfig;
                // Lists held from the previous configuration are dropped so they are not reused
                // with the new one.
                mainActivity2.employees = null;
                mainActivity2.empCodes = null;
                mainActivity2.incidences = null;
                mainActivity2.extraList = null;
                // The section switch and the next-day reset run only after the new config and user
                // are in place.
                mainActivity2.showSection(3);
                mainActivity2.scheduleNextDayReset();
                Log.d("CompanySelectorFragment", "ok");
                return;
            }
            if ("error".equalsIgnoreCase(string)) {
                Log.d("resultadoConfigurar", "incorrecto: " + string2);
                // NO_ROW_UPDATED in result_str, matched in any case, gets its own message; any
                // other error text gets the generic one.
                AppUtils.showMessage(companySelectorFragment.context, companySelectorFragment.getParentFragmentManager(), "CompanySelector", "NO_ROW_UPDATED".equalsIgnoreCase(string2) ? R.string.config_error_no_row_updated : R.string.config_error_generic);
                return;
            }
            if ("exception".equalsIgnoreCase(string)) {
                Log.d("resultadoConfigurar", "excepcion: " + string2);
                AppUtils.showMessage(companySelectorFragment.context, companySelectorFragment.getParentFragmentManager(), "CompanySelector", R.string.server_exception);
            }
        } catch (JSONException e2) {
            Log.d("resultadoConfigurar", "excepcion: " + e2.getMessage());
            e2.printStackTrace();
            AppUtils.showMessage(companySelectorFragment.context, companySelectorFragment.getParentFragmentManager(), "CompanySelector", R.string.config_error_bad_answer);
        }
    }

    @Override
    public void onActionStarted() {
        CompanySelectorFragment companySelectorFragment = this.fragment;
        ProgressDialog progressDialog = companySelectorFragment.progressDialog;
        // Any indeterminate dialog still open is closed first, so two dialogs are never stacked.
        if (progressDialog != null && progressDialog.isIndeterminate()) {
            companySelectorFragment.progressDialog.dismiss();
            companySelectorFragment.progressDialog = null;
        }
        // The new dialog is indeterminate and not cancelable, so the user cannot dismiss it while
        // the action runs; its message comes from a string resource.
        companySelectorFragment.progressDialog = ProgressDialog.show(companySelectorFragment.context, "", companySelectorFragment.getString(2131821047), true, false);
    }
}
