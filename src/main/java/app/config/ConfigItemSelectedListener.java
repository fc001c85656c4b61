/*
 * Keeps the company selector's chained spinners consistent. Picking a company refills the area and
 * country lists, picking an area refills the file list and sets the date field, picking a file
 * refills the location list, and picking a country refills the time zones. Each step stores the
 * chosen item on the fragment, swaps the dependent adapter's items, picks a default entry and
 * moves that spinner's selection. Location and time zone picks only record the choice. One class
 * serves all six spinners, and the mode set at construction decides which branch runs.
 */
package app.config;

import app.dialogs.OptionAdapter;
import app.model.Area;
import app.model.Company;
import app.model.Country;
import app.model.FileInfo;
import app.model.PhysicalLocation;
import app.model.TimeZoneItem;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ConfigItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final CompanySelectorFragment fragment;
    /**
     * Chooses the branch in onItemSelected: 0 company, 1 area, 2 file, 3 location, 4 country, and
     * any other value the time zone spinner.
     */
    public final int mode;

    public ConfigItemSelectedListener(CompanySelectorFragment companySelectorFragment, int i2) {
        this.mode = i2;
        this.fragment = companySelectorFragment;
    }

    private final void onPrimaryAdapterEvent(AdapterView adapterView) {
    }

    private final void onQuaternaryAdapterEvent(AdapterView adapterView) {
    }

    private final void onQuinaryAdapterEvent(AdapterView adapterView) {
    }

    private final void onSecondaryAdapterEvent(AdapterView adapterView) {
    }

    private final void onSenaryAdapterEvent(AdapterView adapterView) {
    }

    private final void onTertiaryAdapterEvent(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i2, long j2) {
        // Scratch index shared by the three default-selection expressions below; it is assigned
        // only inside their conditions.
        int iIndexOf;
        switch (this.mode) {
            case 0:
                CompanySelectorFragment companySelectorFragment = this.fragment;
                // The spinner position is used directly as an index into companies, so that list
                // must be in the same order as the company spinner's items.
                Company company = (Company) companySelectorFragment.companies.get(i2);
                Log.d("configSelection", company.toString());
                companySelectorFragment.selectedCompany = company;
                ArrayList<Area> arrayListBuildAreaList = companySelectorFragment.buildAreaList(companySelectorFragment.selectedCompany);
                companySelectorFragment.areas = arrayListBuildAreaList;
                OptionAdapter optionAdapter = (OptionAdapter) companySelectorFragment.areaSpinner.getAdapter();
                optionAdapter.items = arrayListBuildAreaList;
                // Replacing the adapter's items alone does not redraw the spinner;
                // notifyDataSetChanged makes it show the new areas.
                optionAdapter.notifyDataSetChanged();
                Area areaDefaultArea = CompanySelectorFragment.defaultArea(companySelectorFragment.areas, null);
                companySelectorFragment.selectedArea = areaDefaultArea;
                // Selects the default area's index when there is one and it is in the list;
                // otherwise index 1 when the list has exactly two entries, and index 0 for any
                // other size. For example, two areas and no default give selection 1, while three
                // areas and no default give 0.
                companySelectorFragment.areaSpinner.setSelection((areaDefaultArea == null || (iIndexOf = companySelectorFragment.areas.indexOf(areaDefaultArea)) == -1) ? companySelectorFragment.areas.size() == 2 ? 1 : 0 : iIndexOf);
                // Countries also depend on the company, so they are rebuilt here alongside the
                // areas.
                ArrayList<Country> arrayListBuildCountryList = companySelectorFragment.buildCountryList(companySelectorFragment.selectedCompany);
                companySelectorFragment.countries = arrayListBuildCountryList;
                OptionAdapter optionAdapter2 = (OptionAdapter) companySelectorFragment.countrySpinner.getAdapter();
                optionAdapter2.items = arrayListBuildCountryList;
                optionAdapter2.notifyDataSetChanged();
                // Precondition: buildCountryList must return at least one entry, since get(0) on
                // an empty list throws IndexOutOfBoundsException; the first country is selected
                // without any default lookup.
                Country country = (Country) companySelectorFragment.countries.get(0);
                companySelectorFragment.selectedCountry = country;
                ArrayList arrayList = companySelectorFragment.countries;
                // A null first entry gives -1, which the next line maps to position 0.
                int iIndexOf2 = country != null ? arrayList.indexOf(country) : -1;
                companySelectorFragment.countrySpinner.setSelection(iIndexOf2 != -1 ? iIndexOf2 : 0);
                return;
            case 1:
                CompanySelectorFragment companySelectorFragment2 = this.fragment;
                Calendar calendar = companySelectorFragment2.calendar;
                // Choosing an area changes which files exist, so the file list is rebuilt and the
                // date is recomputed from the new default file; locations are not rebuilt here,
                // only in mode 2.
                Area area = (Area) companySelectorFragment2.areas.get(i2);
                Log.d("configSelection", area.toString());
                companySelectorFragment2.selectedArea = area;
                ArrayList<FileInfo> arrayListBuildFileList = companySelectorFragment2.buildFileList(companySelectorFragment2.selectedArea);
                companySelectorFragment2.files = arrayListBuildFileList;
                OptionAdapter optionAdapter3 = (OptionAdapter) companySelectorFragment2.fileSpinner.getAdapter();
                optionAdapter3.items = arrayListBuildFileList;
                optionAdapter3.notifyDataSetChanged();
                FileInfo fileInfoDefaultFile = CompanySelectorFragment.defaultFile(companySelectorFragment2.files, null);
                companySelectorFragment2.selectedFile = fileInfoDefaultFile;
                // Same rule as for areas: the default file's index, else 1 for a two-entry list,
                // else 0.
                companySelectorFragment2.fileSpinner.setSelection((fileInfoDefaultFile == null || (iIndexOf = companySelectorFragment2.files.indexOf(fileInfoDefaultFile)) == -1) ? companySelectorFragment2.files.size() == 2 ? 1 : 0 : iIndexOf);
                FileInfo fileInfo = companySelectorFragment2.selectedFile;
                // The fallback applies both when there is no default file and when the file has no
                // lastShiftDate.
                if (fileInfo == null || fileInfo.lastShiftDate == null) {
                    // No last shift date: default to 31 December of the current year
                    calendar.setTime(new Date());
                    // Fields 10, 12, 13 and 14 are Calendar.HOUR, MINUTE, SECOND and MILLISECOND,
                    // set to zero before the date is moved.
                    calendar.set(10, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    // Calendar months are zero-based, so 11 is December; field 5 is DAY_OF_MONTH.
                    // The year is left as the current one.
                    calendar.set(2, 11);
                    calendar.set(5, 31);
                    // This calendar is the fragment's own object, so the change stays visible
                    // through fragment.calendar, which the submission callback later reads as the
                    // ticket end date.
                    companySelectorFragment2.updateDateField(calendar.getTime());
                    return;
                }
                // Otherwise the file's own last shift date is shown, and the calendar is not
                // changed in this branch.
                companySelectorFragment2.updateDateField(companySelectorFragment2.selectedFile.lastShiftDate);
                return;
            case 2:
                CompanySelectorFragment companySelectorFragment3 = this.fragment;
                // Picking a file directly passes its lastShiftDate as it is, with no 31 December
                // fallback, and then rebuilds the locations that depend on the file.
                FileInfo fileInfo2 = (FileInfo) companySelectorFragment3.files.get(i2);
                Log.d("configSelection", fileInfo2.toString());
                companySelectorFragment3.selectedFile = fileInfo2;
                companySelectorFragment3.updateDateField(companySelectorFragment3.selectedFile.lastShiftDate);
                ArrayList<PhysicalLocation> arrayListBuildLocationList = companySelectorFragment3.buildLocationList(companySelectorFragment3.selectedFile);
                companySelectorFragment3.locations = arrayListBuildLocationList;
                OptionAdapter optionAdapter4 = (OptionAdapter) companySelectorFragment3.locationSpinner.getAdapter();
                optionAdapter4.items = arrayListBuildLocationList;
                optionAdapter4.notifyDataSetChanged();
                PhysicalLocation physicalLocationDefaultLocation = CompanySelectorFragment.defaultLocation(companySelectorFragment3.locations, null);
                companySelectorFragment3.selectedLocation = physicalLocationDefaultLocation;
                // Same default rule: the default location's index, else 1 for exactly two
                // locations, else 0.
                companySelectorFragment3.locationSpinner.setSelection((physicalLocationDefaultLocation == null || (iIndexOf = companySelectorFragment3.locations.indexOf(physicalLocationDefaultLocation)) == -1) ? companySelectorFragment3.locations.size() == 2 ? 1 : 0 : iIndexOf);
                return;
            case 3:
                CompanySelectorFragment companySelectorFragment4 = this.fragment;
                // A location is a final choice. It is only recorded, and nothing further down is
                // rebuilt.
                PhysicalLocation physicalLocation = (PhysicalLocation) companySelectorFragment4.locations.get(i2);
                companySelectorFragment4.selectedLocation = physicalLocation;
                Log.d("configSelection", physicalLocation.toString());
                return;
            case 4:
                CompanySelectorFragment companySelectorFragment5 = this.fragment;
                // Choosing a country rebuilds the time zone list and then selects its first entry,
                // the same way mode 0 selects the first country, so that list must not be empty.
                Country country2 = (Country) companySelectorFragment5.countries.get(i2);
                Log.d("configSelection", country2.toString());
                companySelectorFragment5.selectedCountry = country2;
                companySelectorFragment5.timeZones = companySelectorFragment5.buildTimeZoneList(companySelectorFragment5.selectedCountry);
                OptionAdapter optionAdapter5 = (OptionAdapter) companySelectorFragment5.timeZoneSpinner.getAdapter();
                optionAdapter5.items = companySelectorFragment5.timeZones;
                optionAdapter5.notifyDataSetChanged();
                TimeZoneItem timeZoneItem = (TimeZoneItem) companySelectorFragment5.timeZones.get(0);
                companySelectorFragment5.selectedTimeZone = timeZoneItem;
                ArrayList arrayList2 = companySelectorFragment5.timeZones;
                int iIndexOf3 = timeZoneItem != null ? arrayList2.indexOf(timeZoneItem) : -1;
                companySelectorFragment5.timeZoneSpinner.setSelection(iIndexOf3 != -1 ? iIndexOf3 : 0);
                return;
            // Every mode other than 0 to 4 lands here and is handled as the time zone spinner,
            // which only records the choice.
            default:
                CompanySelectorFragment companySelectorFragment6 = this.fragment;
                TimeZoneItem timeZoneItem2 = (TimeZoneItem) companySelectorFragment6.timeZones.get(i2);
                companySelectorFragment6.selectedTimeZone = timeZoneItem2;
                Log.d("configSelection", timeZoneItem2.toString());
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.mode) {
        }
    }
}
