/*
 * Drives a cascading configuration form in which the company list feeds the area and country
 * lists, each area feeds its file list, each file feeds its location list and each country feeds
 * its time zone list. Every list starts with a placeholder entry. onCreate reads the session and
 * the fixed-station settings from the arguments. onCreateView builds the lists and picks a
 * starting choice for each from those settings or, where a setting is null, from ids kept in
 * shared preferences, then positions the spinners. Spinner and click events go to listener objects
 * that hold this fragment and an index. submitConfiguration checks the choices and, under a
 * one-permit semaphore, posts them to the server.
 */
package app.config;

import app.accesscontrol.ClickHandler2;
import app.accesscontrol.UiTask;
import app.dialog.AlertDialogClickListener;
import app.dialog.ButtonType;
import app.dialogs.DelayedTask;
import app.dialogs.OptionAdapter;
import app.location.ApduCommands;
import app.location.AppUtils;
import app.model.Area;
import app.model.Company;
import app.model.Country;
import app.model.FileInfo;
import app.model.FixedStationConfig;
import app.model.OperationMode;
import app.model.PhysicalLocation;
import app.model.TimeZoneItem;
import app.model.UserSession;
import app.network.ApiRequest;
import app.support.MainActivityTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;
import es.gartetix.pgplanning.pgtime.views.SpinnerPlus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.Semaphore;

// Configuration wizard that lets the user pick a company, work area, file,
// physical location, country and time zone before configuring the device as fixed station
public class CompanySelectorFragment extends Fragment implements AlertDialogClickListener {
    /**
     * Host activity, cast in onAttach and cleared in onDetach; onDetach casts it to MainActivity
     * before clearing it.
     */
    public ActivityHolder listener;
    /**
     * At most one timer is held: onResume cancels any existing one before making another, and
     * onPause cancels it and sets this to null.
     */
    public Timer refreshTimer;

    /**
     * When null, the company list holds only a placeholder, so no real company can be chosen.
     */
    public UserSession user;
    public FixedStationConfig fixedConfig;
    /**
     * When true, onCreateView posts UiTask 8 to the UI thread instead of showing messageToShow.
     */
    public boolean inheritConfig;
    /**
     * Read with isEmpty() whenever inheritConfig is false, so it must be non-null in that case.
     */
    public String messageToShow;

    /**
     * Set in onAttach; the adapters, the device id lookup and the request all use it.
     */
    public Context context;
    public ProgressDialog progressDialog = null;

    /**
     * Hidden when at least one real company is listed, and shown only when the company list is
     * just a placeholder.
     */
    public ViewGroup configGroup;

    public ImageView logoImage;
    public TextView companyLabel;
    public TextView areaLabel;
    public TextView fileLabel;
    public TextView countryLabel;
    public TextView timeZoneLabel;
    public TextView dateLabel;

    public SpinnerPlus companySpinner;
    public SpinnerPlus areaSpinner;
    public SpinnerPlus fileSpinner;
    public SpinnerPlus locationSpinner;
    public SpinnerPlus countrySpinner;
    public SpinnerPlus timeZoneSpinner;

    public LinearLayout toggleLayout;

    public EditText dateField;
    public Button confirmButton;

    /**
     * Calendario para configurar el POST de despliegue.
     * */
    public final Calendar calendar = Calendar.getInstance();

    /**
     * Store selections
     * */
    public Company selectedCompany = null;
    /**
     * These are always elements of the matching lists below, so a placeholder can end up selected.
     * submitConfiguration treats a company or area id of -99, or a null file or location id, as no
     * choice.
     */
    public Area selectedArea = null;
    public FileInfo selectedFile = null;
    public PhysicalLocation selectedLocation = null;
    public Country selectedCountry = null;
    public TimeZoneItem selectedTimeZone = null;

    /**
     * Sent as the "modoOP" parameter; onCreateView sets it back to ENTRADAS_SALIDAS on every view
     * build.
     */
    public OperationMode operationMode = OperationMode.ENTRADAS_SALIDAS;

    /**
     * Store selection lists
     * */
    public ArrayList companies = null;
    /**
     * Raw lists built by the build*List methods. Index 0 always holds a placeholder, so a list of
     * exactly two entries holds a single real choice, which the default rules pick on their own.
     */
    public ArrayList areas = null;
    public ArrayList files = null;
    public ArrayList locations = null;
    public ArrayList countries = null;
    public ArrayList timeZones = null;

    /**
     * Evitar envíos concurrentes de despliegue
     * */
    public final Semaphore submitLock = new Semaphore(1, true);

    // Reads the user session and the fixed-station configuration from the arguments
    @Override
    public final void onCreate(Bundle c) {
        super.onCreate(c);

        // Keys read: "usuario", "configPFijo", "configForInherit" and "configMsgToShow".
        if (getArguments() != null) {
            user = getArguments().getParcelable("usuario");
            fixedConfig = getArguments().getParcelable("configPFijo");
            inheritConfig = getArguments().getBoolean("configForInherit");
            messageToShow = getArguments().getString("configMsgToShow");
        }
    }

    // Inflates the wizard views and resolves the cascade by hydrating objects from persistent preferences before computing spinner selections
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_config_electiva, container, false);

        Activity activity = getActivity();

        // Lets the screen rotate freely while the form is shown.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        confirmButton = (Button) view.findViewById(R.id.confirmButton);

        logoImage = (ImageView) view.findViewById(R.id.logoImage);

        companySpinner = (SpinnerPlus) view.findViewById(R.id.companySpinner);

        areaSpinner = (SpinnerPlus) view.findViewById(R.id.areaSpinner);
        fileSpinner = (SpinnerPlus) view.findViewById(R.id.fileSpinner);
        locationSpinner = (SpinnerPlus) view.findViewById(R.id.locationSpinner);
        countrySpinner = (SpinnerPlus) view.findViewById(R.id.countrySpinner);
        timeZoneSpinner = (SpinnerPlus) view.findViewById(R.id.timeZoneSpinner);

        dateField = (EditText) view.findViewById(R.id.dateField);

        companyLabel = (TextView) view.findViewById(R.id.companyLabel);
        areaLabel = (TextView) view.findViewById(R.id.areaLabel);
        fileLabel = (TextView) view.findViewById(R.id.fileLabel);
        TextView locationLabel = (TextView) view.findViewById(R.id.locationLabel);
        countryLabel = (TextView) view.findViewById(R.id.countryLabel);
        timeZoneLabel = (TextView) view.findViewById(R.id.timeZoneLabel);
        dateLabel = (TextView) view.findViewById(R.id.dateLabel);

        configGroup = (ViewGroup) view.findViewById(R.id.configGroup);

        toggleLayout = (LinearLayout) view.findViewById(R.id.configToggleLayout);

        // Index 0 marks the confirm button and index 1 the toggle row, so both share one listener
        // class.
        confirmButton.setOnClickListener(new ConfigClickListener(this, 0));

        toggleLayout.setOnClickListener(new ConfigClickListener(this, 1));

        // These locals hide the fields of the same names, so from here on the fields must be
        // written as this.x. A null local is what triggers the lookup of a stored id in shared
        // preferences below.
        Company selectedCompany = fixedConfig.company;
        Area selectedArea = fixedConfig.area;
        FileInfo selectedFile = fixedConfig.file;
        PhysicalLocation selectedLocation = fixedConfig.physicalLocation;
        Country selectedCountry = fixedConfig.country;

        // Initialize company spinner, offering only companies with active areas
        ArrayList companyList = new ArrayList();

        // With no session, a single placeholder is listed and every list below it falls back to a
        // placeholder too.
        if (user == null) {
            companyList.add(new Company(getString(R.string.labelerPrevioEmpresa)));
        } else {
            ArrayList companiesWithAreas = new ArrayList();
            ArrayList userCompanies = user.companies;

            if (userCompanies != null) {
                for (Object o : userCompanies) {
                    Company uc = (Company) o;

                    // A company with no active areas could never pass the area check on submit, so
                    // it is left out.
                    if (!uc.getActiveAreas().isEmpty()) {
                        companiesWithAreas.add(uc);
                    }
                }
            }

            if (!companiesWithAreas.isEmpty()) {
                companyList.add(new Company(getString(R.string.labelerEmpresaSelecciona)));
                companyList.addAll(companiesWithAreas);
            } else {
                companyList.add(new Company(getString(R.string.labelerNoEmpresas)));
            }
        }

        companies = companyList;

        // When the settings have no company but "idEmpresa" is stored (-99 means absent),
        // companyId is refreshed from preferences and looked up in the list. If that id is not
        // listed, the fallback applies: for example, a list [placeholder, A] yields A, and any
        // other size yields the placeholder.
        if ((selectedCompany == null) && ((fixedConfig.companyId = fixedConfig.prefs.sharedPreferences.getInt("idEmpresa", -99)) != -99)) {
            Company c = Company.findById(fixedConfig.companyId = fixedConfig.prefs.sharedPreferences.getInt("idEmpresa", -99), companies);

            this.selectedCompany = ((c != null) && companies.contains(c))
                    ? c
                    : ((companies.size() == 2) ? (Company) companies.get(1) : (Company) companies.get(0));
        } else {
            this.selectedCompany = ((fixedConfig.company != null) && companies.contains(fixedConfig.company))
                    ? fixedConfig.company
                    : ((companies.size() == 2) ? (Company) companies.get(1) : (Company) companies.get(0));
        }

        // Initialize area spinner
        areas = buildAreaList(this.selectedCompany);

        // The same rule as for the company, using the stored "idArea" and defaultArea.
        if ((selectedArea == null) && ((fixedConfig.areaId = fixedConfig.prefs.sharedPreferences.getInt("idArea", -99)) != -99)) {
            Area a = Area.findById(fixedConfig.areaId = fixedConfig.prefs.sharedPreferences.getInt("idArea", -99), areas);

            this.selectedArea = defaultArea(areas, a);
        } else {
            this.selectedArea = defaultArea(areas, fixedConfig.area);
        }

        // Initialize file spinner
        files = buildFileList(this.selectedArea);

        // The stored file id is used only when the settings carry no file and loadFileId() returns
        // a value; otherwise the settings' file goes through defaultFile.
        if ((selectedFile != null) || (fixedConfig.loadFileId() == null)) {
            this.selectedFile = defaultFile(files, fixedConfig.file);
        } else {
            FileInfo f = FileInfo.findById(fixedConfig.loadFileId(), files);

            this.selectedFile = defaultFile(files, f);
        }

        // Initialize locations spinner
        locations = buildLocationList(this.selectedFile);

        // getPhysLocId() returns null when nothing is stored, in which case the settings' location
        // is used.
        if ((selectedLocation == null) && ((fixedConfig.physLocId = fixedConfig.prefs.getPhysLocId()) != null)) {
            PhysicalLocation l = PhysicalLocation.findById(fixedConfig.physLocId = fixedConfig.prefs.getPhysLocId(), locations);

            this.selectedLocation = defaultLocation(locations, l);
        } else {
            this.selectedLocation = defaultLocation(locations, fixedConfig.physicalLocation);
        }

        // Initialize country spinner
        countries = buildCountryList(this.selectedCompany);

        // The stored "idCountryTZ" is matched by a linear scan on id. Countries have no size-two
        // rule: any miss falls back to index 0.
        if ((selectedCountry == null) && ((fixedConfig.countryId = fixedConfig.prefs.sharedPreferences.getInt("idCountryTZ", -99)) != -99)) {
            int countryId = fixedConfig.countryId = fixedConfig.prefs.sharedPreferences.getInt("idCountryTZ", -99);
            Country c = null;

            if (countries != null) {
                for (Object o : countries) {
                    Country candidate = (Country) o;

                    if (candidate.id == countryId) {
                        c = candidate;

                        break;
                    }
                }
            }

            this.selectedCountry = ((c != null) && countries.contains(c))
                    ? c
                    : (Country) countries.get(0);
        } else {
            this.selectedCountry = ((fixedConfig.country != null) && countries.contains(fixedConfig.country))
                    ? fixedConfig.country
                    : (Country) countries.get(0);
        }

        // Initialize Time Zone spinner
        timeZones = buildTimeZoneList(this.selectedCountry);

        // This branch runs when the settings' country is null and an "idTimeZone" code is stored.
        // The code is matched with equals against each entry, and any miss falls back to index 0.
        if ((selectedCountry == null) && ((fixedConfig.timeZoneId = fixedConfig.prefs.sharedPreferences.getString("idTimeZone", null)) != null)) {
            String timeZoneId = fixedConfig.timeZoneId = fixedConfig.prefs.sharedPreferences.getString("idTimeZone", null);
            TimeZoneItem tz = null;

            if (timeZones != null) {
                for (Object o : timeZones) {
                    TimeZoneItem t = (TimeZoneItem) o;

                    if (t.code.equals(timeZoneId)) {
                        tz = t;

                        break;
                    }
                }
            }

            this.selectedTimeZone = ((tz != null) && timeZones.contains(tz))
                    ? tz
                    : (TimeZoneItem) timeZones.get(0);
        } else {
            this.selectedTimeZone = ((fixedConfig.timeZone != null) && timeZones.contains(fixedConfig.timeZone))
                    ? fixedConfig.timeZone
                    : (TimeZoneItem) timeZones.get(0);
        }

        // The mode is reset here and not read from the settings or preferences.
        operationMode = OperationMode.ENTRADAS_SALIDAS;

        // Set adapters and item listeners
        companySpinner.setAdapter(new OptionAdapter(context, companies, R.layout.layout_empresaarea_list_item, R.layout.layout_empresaarea_list_item));
        // Listener index 0 to 5 tells the listener class which spinner fired; because this variant
        // fires even when the item is unchanged, the setSelection calls below also reach it.
        companySpinner.setOnItemSelectedEvenIfUnchangedListener(new ConfigItemSelectedListener(this, 0));

        areaSpinner.setAdapter(new OptionAdapter(context, areas, R.layout.layout_empresaarea_list_item, R.layout.layout_empresaarea_list_item));
        areaSpinner.setOnItemSelectedEvenIfUnchangedListener(new ConfigItemSelectedListener(this, 1));

        fileSpinner.setAdapter(new OptionAdapter(context, files, R.layout.layout_empresaarea_list_item, R.layout.layout_empresaarea_list_item));
        fileSpinner.setOnItemSelectedEvenIfUnchangedListener(new ConfigItemSelectedListener(this, 2));

        locationSpinner.setAdapter(new OptionAdapter(context, locations, R.layout.layout_empresaarea_list_item, R.layout.layout_empresaarea_list_item));
        locationSpinner.setOnItemSelectedEvenIfUnchangedListener(new ConfigItemSelectedListener(this, 3));

        countrySpinner.setAdapter(new OptionAdapter(context, countries, R.layout.layout_empresaarea_list_item, R.layout.layout_empresaarea_list_item));
        countrySpinner.setOnItemSelectedEvenIfUnchangedListener(new ConfigItemSelectedListener(this, 4));

        timeZoneSpinner.setAdapter(new OptionAdapter(context, timeZones, R.layout.layout_empresaarea_list_item, R.layout.layout_empresaarea_list_item));
        timeZoneSpinner.setOnItemSelectedEvenIfUnchangedListener(new ConfigItemSelectedListener(this, 5));

        // Debug
        Log.d("configSelectionDeseada", (this.fixedConfig.company != null ? this.fixedConfig.company.toString() : "null") + "\n" + (this.fixedConfig.area != null ? this.fixedConfig.area.toString() : "null") + "\n" + (this.fixedConfig.file != null ? this.fixedConfig.file.toString() : "null") + "\n" + (this.fixedConfig.physicalLocation != null ? this.fixedConfig.physicalLocation.toString() : "null") + "\n" + (this.fixedConfig.country != null ? this.fixedConfig.country.toString() : "null") + "\n" + (this.fixedConfig.timeZone != null ? this.fixedConfig.timeZone.toString() : "null"));
        // Every selected field is non-null here because each was taken from a non-empty list
        // above.
        Log.d("configSelectionCorreg", this.selectedCompany.toString() + "\n" + this.selectedArea.toString() + "\n" + this.selectedFile.toString() + "\n" + this.selectedLocation.toString() + "\n" + this.selectedCountry.toString() + "\n" + this.selectedTimeZone.toString());

        // Set spinner initial positions
        int ndx;

        Company c = this.selectedCompany;
        Area a = this.selectedArea;
        FileInfo f = this.selectedFile;
        PhysicalLocation l = this.selectedLocation;
        Country co = this.selectedCountry;
        TimeZoneItem tz = this.selectedTimeZone;

        // The same fallback as the selection step, so the spinner shows the chosen object. If the
        // object is not found, a two-entry list shows index 1 and any other size shows index 0.
        // Countries and time zones always fall back to 0.
        ndx = ((c != null) && ((ndx = companies.indexOf(c)) != -1)) ? ndx : ((companies.size() == 2) ? 1 : 0);

        companySpinner.setSelection(ndx);

        ndx = ((a != null) && ((ndx = areas.indexOf(a)) != -1)) ? ndx : ((areas.size() == 2) ? 1 : 0);

        areaSpinner.setSelection(ndx);

        ndx = ((f != null) && ((ndx = files.indexOf(f)) != -1)) ? ndx : ((files.size() == 2) ? 1 : 0);

        fileSpinner.setSelection(ndx);

        ndx = ((l != null) && ((ndx = locations.indexOf(l)) != -1)) ? ndx : ((locations.size() == 2) ? 1 : 0);

        locationSpinner.setSelection(ndx);

        ndx = ((co != null) && ((ndx = countries.indexOf(co)) != -1)) ? ndx : 0;

        countrySpinner.setSelection(ndx);

        ndx = ((tz != null) && ((ndx = timeZones.indexOf(tz)) != -1)) ? ndx : 0;

        timeZoneSpinner.setSelection(ndx);

        // Set date to the selected file's last shift date, or to the current date
        Date d;

        // The last shift date goes through updateDateField, which also sets the shared calendar;
        // the fallback is the current date.
        if ((this.selectedFile != null) && ((d = this.selectedFile.lastShiftDate) != null)) {
            updateDateField(d);
        } else {
            d = AppUtils.currentDate();

            calendar.setTime(d);

            updateDateField(calendar.getTime());
        }

        dateField.setOnClickListener(new ClickHandler2(1));

        // Inherited configuration is handled on the UI thread, otherwise the given message is shown
        if (inheritConfig) {
            ((Activity) context).runOnUiThread(new UiTask(8, this));
        } else if (!messageToShow.isEmpty()) {
            // Shown only when no inherited configuration is being handled.
            AppUtils.showMessage(context, getParentFragmentManager(), "CompanySelector", messageToShow);
        }

        // More than one entry means at least one real company, so the group and toggle stay
        // hidden. Otherwise the group and toggle show, while every input, label and the confirm
        // button are hidden.
        if (companies.size() > 1) {
            configGroup.setVisibility(View.GONE);
            toggleLayout.setVisibility(View.GONE);
        } else {
            configGroup.setVisibility(View.VISIBLE);
            toggleLayout.setVisibility(View.VISIBLE);

            companySpinner.setVisibility(View.GONE);
            areaSpinner.setVisibility(View.GONE);
            fileSpinner.setVisibility(View.GONE);
            locationSpinner.setVisibility(View.GONE);
            countrySpinner.setVisibility(View.GONE);
            timeZoneSpinner.setVisibility(View.GONE);

            dateField.setVisibility(View.GONE);

            companyLabel.setVisibility(View.GONE);
            areaLabel.setVisibility(View.GONE);
            fileLabel.setVisibility(View.GONE);
            countryLabel.setVisibility(View.GONE);
            timeZoneLabel.setVisibility(View.GONE);
            dateLabel.setVisibility(View.GONE);

            confirmButton.setVisibility(View.GONE);
        }

        return view;
    }

    // Checks selections then assembles and POSTs the configureFixedStation request
    public static void submitConfiguration(CompanySelectorFragment fragment) {
        // Checks stop at the first failure and show a toast; country and time zone are not checked
        // here.
        if (fragment.selectedCompany.id == -99) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.config_nocompaniesandunicompany), Toast.LENGTH_LONG).show();

            return;
        }

        if (fragment.selectedArea.id == -99) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.config_noareas), Toast.LENGTH_LONG).show();

            return;
        }

        if (fragment.selectedFile.id == null) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.config_nofiles), Toast.LENGTH_LONG).show();

            return;
        }

        if (fragment.selectedLocation.id == null) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.config_nolocations), Toast.LENGTH_LONG).show();

            return;
        }

        Calendar cal = fragment.calendar;
        Semaphore lock = fragment.submitLock;

        // A second tap while the permit is held returns with no feedback. This method releases the
        // permit only on IOException; once the request starts, it stays held here.
        if (lock.tryAcquire()) {
            if (fragment.selectedFile.id != null) {
                try {
                    String token;
                    String antenna;
                    String timeZone;

                    token = fragment.user.loginToken;
                    // The device id is sent as "idDevice"; the token comes from the session, so
                    // user must be non-null to get here.
                    antenna = ApduCommands.getDeviceId(fragment.context, false);
                    timeZone = fragment.selectedTimeZone.code;

                    HashMap<String,String> parameters = new HashMap<String,String>();

                    parameters.put("idDevice", antenna);
                    parameters.put("token", token);
                    parameters.put("idEmpresa", fragment.selectedCompany.id + "");
                    parameters.put("idArea", fragment.selectedArea.id + "");
                    parameters.put("idFile", fragment.selectedFile.id);
                    parameters.put("idPhysicalLocation", fragment.selectedLocation.id);
                    parameters.put("idCountry", fragment.selectedCountry.id + "");
                    parameters.put("idTimeZone", timeZone);
                    parameters.put("modoOP", fragment.operationMode.code);

                    Date date0 = fragment.selectedFile.firstShiftDate;
                    Date date1 = fragment.selectedFile.lastShiftDate;
                    // validez_desde is the file's first shift date or now, validez_hasta is its
                    // last shift date or the calendar date, and fechaFinFich is always the
                    // calendar date. If the file has no shift dates, both the "hasta" and
                    // "fechaFinFich" values come from the date field's calendar.
                    String d0 = ((date0 != null) ? FileInfo.shiftDateFormat.format(((Date) date0)) : FileInfo.shiftDateFormat.format(new Date()));
                    String d1 = ((date1 != null) ? FileInfo.shiftDateFormat.format(((Date) date1)) : FileInfo.shiftDateFormat.format(cal.getTime()));
                    String d2 = FileInfo.shiftDateFormat.format(cal.getTime());

                    parameters.put("validez_desde", d0);
                    parameters.put("validez_hasta", d1);
                    parameters.put("fechaFinFich", d2);

                    String url = "https://api.example/androidPost_v5.php?function=configureFixedStation";
                    // Each listener role gets its own callbacks object wrapping this fragment.
                    ApiRequest req = ApduCommands.postRequest(url, parameters, new ConfigSelectorCallbacks(fragment), new ConfigSelectorCallbacks(fragment));

                    req.startListener = new ConfigSelectorCallbacks(fragment);
                    req.finishListener = new ConfigSelectorCallbacks(fragment);

                    req.execute(fragment.context);
                } catch (IOException e) {
                    // The permit is freed first so that a later tap can retry. An indeterminate
                    // progress dialog is dismissed, and then a server error dialog is shown.
                    lock.release();

                    if ((fragment.progressDialog != null) && (fragment.progressDialog.isIndeterminate())) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }

                    Resources r = fragment.context.getResources();
                    String title = r.getString(R.string.serverErrorTitle);
                    String message = r.getString(R.string.config_configureFixedStationFail);
                    String submessage = null;
                    String positiveButton = r.getString(R.string.okay);

                    AppUtils.showDialog(1, null, fragment.getParentFragmentManager(), "CompanySelector", title, message, submessage, positiveButton, null);
                }
            } else {
                AppUtils.showMessage(fragment.context, fragment.getParentFragmentManager(), "CompanySelector", R.string.selectFile);
            }
        }
    }

    // Returns the given area if listed, else the only real area (list of two) or the first entry
    public static Area defaultArea(ArrayList areas, Area area) {
        // For example, a null area with [placeholder, X] gives X, while a null area with
        // [placeholder, X, Y] gives the placeholder.
        if ((area != null) && areas.contains(area)) {
            return area;
        }

        if (areas.size() == 2) {
            return ((Area) areas.get(1));
        }

        return ((Area) areas.get(0));
    }

    // Returns the given file if listed, else the only real file (list of two) or the first entry
    public static FileInfo defaultFile(ArrayList files, FileInfo file) {
        if ((file != null) && files.contains(file)) {
            return file;
        }

        if (files.size() == 2) {
            return ((FileInfo) files.get(1));
        }

        return ((FileInfo) files.get(0));
    }

    // Returns the given location if listed, else the only real location (list of two) or the first entry
    public static PhysicalLocation defaultLocation(ArrayList locations, PhysicalLocation location) {
        if ((location != null) && locations.contains(location)) {
            return location;
        }

        if (locations.size() == 2) {
            return ((PhysicalLocation) locations.get(1));
        }

        return ((PhysicalLocation) locations.get(0));
    }

    // Saves the host callback on attach and starts the host's background task
    @Override
    public final void onAttach(Context c) {
        super.onAttach(c);

        // Stored before the type check, so context is set even when the exception is thrown.
        context = c;

        if (c instanceof ActivityHolder) {
            listener = (ActivityHolder) c;
        } else {
            throw new RuntimeException(c.toString() + " must implement OnCompanySelectorFragmentInteractionListener");
        }

        // The host must also be a MainActivity or this cast fails; task 3 runs on a new thread,
        // not on the UI thread.
        MainActivity mainActivity = (MainActivity) listener;

        Thread thread = new Thread(new MainActivityTask(mainActivity, 3));

        thread.start();
    }

    /**
     * Dialog results are ignored: the body is empty.
     */
    @Override
    public final void onDialogResult(String s1, int c, ButtonType t, Bundle bundle) {

    }

    // Starts the host's background task and detaches the host listener
    @Override
    public final void onDetach() {
        super.onDetach();

        // The cast happens before listener is cleared, since task 4 needs the host.
        MainActivity mainActivity = (MainActivity) listener;

        Thread thread = new Thread(new MainActivityTask(mainActivity, 4));

        thread.start();

        listener = null;
    }

    // Cancels the refresh timer
    @Override
    public final void onPause() {
        // Cancelling the timer drops its pending task. The field is cleared so that onResume starts from
        // a fresh timer.
        Timer timer = refreshTimer;

        if (timer != null) {
            timer.cancel();
        }

        refreshTimer = null;

        super.onPause();
    }

    // Re-schedules the delayed refresh task
    @Override
    public final void onResume() {
        super.onResume();

        // A leftover timer is cancelled so that repeated resumes never leave two timers running.
        Timer timer = refreshTimer;

        if (timer != null) {
            timer.cancel();
        }

        refreshTimer = null;

        // [Re-]schedule
        timer = new Timer();

        refreshTimer = timer;

        // DelayedTask 3 runs once after 100 ms on the timer's own thread, not on the UI thread.
        timer.schedule(new DelayedTask(3, this), 100);
    }

    // Builds the list of active areas of the chosen company, headed by a placeholder
    public final ArrayList buildAreaList(Company company) {
        // There are three cases. A real company with active areas gives [select, areas...]. A real
        // company without active areas gives [no areas]. A null company or id -99 gives [choose
        // company first].
        ArrayList areas = new ArrayList();

        if ((company != null) && (company.id != -99)) {
            ArrayList<Area> areaList = company.getActiveAreas();

            boolean areaListEmpty = areaList.isEmpty();

            if (!areaListEmpty) {
                Area a = new Area(getString(R.string.labelerSelecciona));

                areas.add(a);
                areas.addAll(areaList);
            } else {
                Area a = new Area(getString(R.string.labelerNoAreas));

                areas.add(a);
            }
        } else {
            Area a = new Area(getString(R.string.labelerPrevioEmpresa));

            areas.add(a);
        }

        return areas;
    }

    // Builds the list of active files of the chosen area, headed by a placeholder
    public final ArrayList buildFileList(Area area) {
        // This follows the same three cases as buildAreaList, using the area's active files and
        // the file placeholders.
        ArrayList files = new ArrayList();

        if ((area != null) && (area.id != -99)) {
            ArrayList<FileInfo> fileList = area.getActiveFiles();

            boolean fileListEmpty = fileList.isEmpty();

            if (!fileListEmpty) {
                FileInfo f = new FileInfo(getString(R.string.labelerFileSelecciona));

                files.add(f);
                files.addAll(fileList);
            } else {
                FileInfo f = new FileInfo(getString(R.string.labelerNoFileExistsMessage));

                files.add(f);
            }
        } else {
            FileInfo f = new FileInfo(getString(R.string.labelerPrevioArea));

            files.add(f);
        }

        return files;
    }

    // Builds the list of physical locations of the chosen file, headed by a placeholder
    public final ArrayList buildLocationList(FileInfo file) {
        // A file with no locations gives [empty location, select]; its size of two makes
        // defaultLocation pick the "select" placeholder. A file with locations gives [select,
        // locations...]. No file, or a null file id, gives [choose file first].
        ArrayList locations = new ArrayList();

        if ((file != null) && (file.id != null)) {
            ArrayList<PhysicalLocation> locationList = file.physicalLocations;

            boolean locationsEmpty = ((locationList == null) || locationList.isEmpty());

            PhysicalLocation pl;

            if (locationsEmpty) {
                pl = new PhysicalLocation();

                locations.add(pl);
            }

            pl = new PhysicalLocation(getString(R.string.labelerLocationSelecciona));

            locations.add(pl);

            if (locationList != null) {
                locations.addAll(locationList);
            }
        } else {
            // No file selected
            PhysicalLocation pl = new PhysicalLocation(getString(R.string.labelerPrevioFichero));

            locations.add(pl);
        }

        return locations;
    }

    // Builds the country list belonging to the chosen company, defaulting to a placeholder
    public final ArrayList buildCountryList(Company company) {
        // Countries come from the company's tzs list. The "select" and "no countries" placeholders
        // get id 0, while "choose company first" gets -99, and buildTimeZoneList checks that -99
        // before reading time zones.
        ArrayList countries = new ArrayList();

        if ((company != null) && (company.id != -99)) {
            ArrayList<Country> countryList = company.tzs;

            boolean countryListEmpty = countryList.isEmpty();

            if (!countryListEmpty) {
                Country c = new Country(getString(R.string.labelerCountrySelecciona), 0);

                countries.add(c);
                countries.addAll(countryList);
            } else {
                // No countries exists for company
                Country c = new Country(getString(R.string.labelerCountryNoCountries), 0);

                countries.add(c);
            }
        } else {
            Country c = new Country(getString(R.string.labelerCountryPrevioEmpresa), -99);

            countries.add(c);
        }

        return countries;
    }

    // Builds the time zone list belonging to the chosen country, defaulting to a placeholder
    public final ArrayList buildTimeZoneList(Country country) {
        // Only id -99 counts as no country, so a country placeholder with id 0 has its timeZones
        // list read.
        ArrayList timeZones = new ArrayList();

        if ((country != null) && (country.id != -99)) {
            ArrayList<TimeZoneItem> timeZoneList = country.timeZones;

            boolean timeZoneListEmpty = timeZoneList.isEmpty();

            if (!timeZoneListEmpty) {
                TimeZoneItem t = new TimeZoneItem(getString(R.string.labelerTimeZoneSelecciona));

                timeZones.add(t);
                timeZones.addAll(timeZoneList);
            } else {
                TimeZoneItem t = new TimeZoneItem(getString(R.string.labelerCountryNoTimeZones));

                timeZones.add(t);
            }
        } else {
            TimeZoneItem t = new TimeZoneItem(getString(R.string.labelerPrevioPais));

            timeZones.add(t);
        }

        return timeZones;
    }

    // Updates the date field, capped at the selected file's last shift date
    public final void updateDateField(Date date) {
        // Writes to the shared calendar that submitConfiguration reads for fechaFinFich.
        Calendar c = calendar;

        if (date != null) {
            c.setTime(date);

            // The date is capped at the last shift date: if that date is five days before the
            // requested one, the field shows the last shift date.
            if ((selectedFile != null) && (selectedFile.lastShiftDate != null) && ((selectedFile.lastShiftDate).before(date))) {
                c.setTime(selectedFile.lastShiftDate);
            }
        } else {
            c.setTime(AppUtils.currentDate());
        }

        dateField.setText(FileInfo.dmyDateFormat.format(c.getTime()));
    }
}
