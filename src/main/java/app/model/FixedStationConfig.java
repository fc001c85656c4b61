/*
 * Holds the settings of a fixed station, keeping each value both in a public field and in shared
 * preferences through AppPreferences. The constructor reads every stored value. reloadHierarchy
 * turns the stored ids into company, area, file, physical location, country and time zone objects
 * by walking the companies list. fromJson overwrites the ids and flags from a server response,
 * persists them and reloads. Every setter writes its field and applies the preference at once, and
 * several getters re-read preferences before answering, so values written through another instance
 * are picked up. isFullyConfigured, isFileOpen, isTicketEndExceeded and isOnlineCheckExpired
 * decide from this state whether the station can operate.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.preferences.AppPreferences;
import app.parcel.ParcelCreator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class FixedStationConfig implements Parcelable {

	/**
	 * -99 is the sentinel for an unset id here and in companyId, areaId and countryId; the
	 * configuration checks compare against it.
	 */
	public int userId;
	public String token;
	public boolean logged;
	public OperationMode operationMode;
	public boolean buttonSeparate;
	public boolean kioskMode;
	public int screenSaverTime;
	public Date ticketEndDate;
	public boolean consolePlan;

	public int companyId;
	public int areaId;
	public String fileId;
	public String physLocId;
	public ArrayList<Company> companies;

	public int countryId;
	public String timeZoneId;
	public Company company;
	public Area area;
	public FileInfo file;
	public PhysicalLocation physicalLocation;
	public Country country;
	public TimeZoneItem timeZone;

	/**
	 * Null means no check is recorded, and isOnlineCheckExpired then reports expired.
	 */
	public Date lastOnlineCheck = null;

	public AppPreferences prefs;

	public FixedStationConfig(Context context, int flags) {

		prefs = new AppPreferences(context);
		prefs.load();

		// Passing null leaves the companies list empty, so only the ids are read back and every
		// resolved object stays null until reloadHierarchy is called with a list.
		reloadHierarchy(null);

		this.userId = ((SharedPreferences) prefs.sharedPreferences).getInt("idUser", -99);
		this.token = ((SharedPreferences) prefs.sharedPreferences).getString("token", "");
		this.logged = ((SharedPreferences) prefs.sharedPreferences).getBoolean("isLogged", false);
		// A missing mode falls back to the IN_OUT code.
		this.operationMode = OperationMode.fromCode(((SharedPreferences) prefs.sharedPreferences).getString("modoOP", OperationMode.ENTRADAS_SALIDAS.code));
		this.buttonSeparate = ((SharedPreferences) prefs.sharedPreferences).getBoolean("botonESseparado", false);
		this.kioskMode = ((SharedPreferences) prefs.sharedPreferences).getBoolean("modoKiosko", false);
		this.screenSaverTime = ((SharedPreferences) prefs.sharedPreferences).getInt("screenSaverTime", 30000);
		this.ticketEndDate = prefs.getTicketEndDate();
		this.lastOnlineCheck = prefs.getLastOnlineCheck();
		this.consolePlan = ((SharedPreferences) prefs.sharedPreferences).getBoolean("isConsolPlan", false);
	}

	// region FIXED STATION IMPLEMENTATION

	public static FixedStationConfig fromJson(JSONObject json, Context context) {

		FixedStationConfig ret = null;

		if (json == null) return null;

		try {
			// All keys are read before the instance is built, so a missing or mistyped key throws
			// JSONException and returns null before any preference is written.
			int userId = json.getInt("usuarioID");
			String token = json.getString("token");
			int companyId = json.getInt("empresaID");
			int areaId = json.getInt("areaID");
			String fileId = json.getString("fileID");
			String physLocId = json.getString("physicalLocationID");
			int countryId = json.getInt("idCountry");
			String timeZoneId = json.getString("idTimeZone");
			String opMode = json.getString("modoOP");
			int buttonSeparate = json.getInt("botonESseparado");
			int kioskMode = json.getInt("modoKiosko");
			int screenSaverTime = json.getInt("screenSaverTime");
			String ticketEndDate = json.getString("fechaFinFichajes");

			ret = new FixedStationConfig(context, 0);

			// A successful parse counts as an online check, which restarts the eight-hour window
			// used by isOnlineCheckExpired.
			ret.setLastOnlineCheck(new Date());

			ret.userId = userId;
			((SharedPreferences.Editor) ret.prefs.editor).putInt("idUser", userId).apply();

			ret.token = token;
			((SharedPreferences.Editor) ret.prefs.editor).putString("token", token).apply();

			// These setters persist the ids, and reloadHierarchy reads them back from preferences,
			// so they must run before the reload.
			ret.setCompanyId(companyId);
			ret.setAreaId(areaId);
			ret.setFileId(fileId);
			ret.setPhysLocId(physLocId);
			ret.setCountryId(countryId);
			ret.setTimeZoneId(timeZoneId);

			ret.reloadHierarchy(null);

			ret.setOperationMode(OperationMode.fromCode(opMode));

			// Only the value 1 counts as true; 0 or any other number stores false.
			boolean bSeparate = buttonSeparate == 1;
			ret.buttonSeparate = bSeparate;
			((SharedPreferences.Editor) ret.prefs.editor).putBoolean("botonESseparado", bSeparate).apply();

			// The server value only permits kiosk mode. When it is 1, the flag already stored on
			// the device decides; otherwise false is forced and persisted.
			if (kioskMode == 1) {
				// kiosk mode is active, read from local preferences if it's activated in current phone/tablet
				AppPreferences localPrefs = new AppPreferences(context);
				localPrefs.load();
				ret.setKioskMode(((SharedPreferences) localPrefs.sharedPreferences).getBoolean("modoKiosko", false));
			} else {
				ret.setKioskMode(false);
			}

			ret.screenSaverTime = screenSaverTime;
			((SharedPreferences.Editor) ret.prefs.editor).putInt("screenSaverTime", screenSaverTime).apply();

			// An empty or unparseable end date falls back to the last day of the current year.
			if (ticketEndDate != null && !ticketEndDate.isEmpty()) {
				try {
					Date fechaFin = FileInfo.shiftDateFormat.parse(ticketEndDate);
					ret.setTicketEndDate(fechaFin);
				} catch (ParseException e) {
					ret.setTicketEndDate(endOfYear());
				}
			} else {
				ret.setTicketEndDate(endOfYear());
			}
		} catch (JSONException e) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Each requirement is checked and logged separately rather than stopping at the first failure,
	 * so the log lists every missing piece. Login state and token are re-read from preferences.
	 * The result is true only when login, a non-empty token, area and company ids other than -99,
	 * and non-null file and physical location ids are all present.
	 */
	public boolean isFullyConfigured() {
		boolean ret = true;
		if (!isLogged()) {
			ret = false;
			Log.d("Totalmente configurado", "logged: falso");
		}
		this.token = ((SharedPreferences) prefs.sharedPreferences).getString("token", "");
		if (this.token.isEmpty()) {
			ret = false;
			Log.d("Totalmente configurado", "token: falso");
		}
		if (areaId == -99) {
			ret = false;
			Log.d("Totalmente configurado", "areaID: falso");
		}
		if (companyId == -99) {
			ret = false;
			Log.d("Totalmente configurado", "empresaID: falso");
		}
		if (fileId == null) {
			ret = false;
			Log.d("Totalmente configurado", "fileID: falso");
		}
		if (physLocId == null) {
			ret = false;
			Log.d("Totalmente configurado", "PhysLocID: falso");
			return ret;
		}

		return ret;
	}

	/**
	 * Same checks as isFullyConfigured, except that a physical location id is not required.
	 */
	public boolean isConfiguredWithoutPhysLoc() {
		boolean ret = true;
		if (!isLogged()) {
			ret = false;
			Log.d("Totalmente configurado", "logged: falso");
		}
		this.token = ((SharedPreferences) prefs.sharedPreferences).getString("token", "");
		if (this.token.isEmpty()) {
			ret = false;
			Log.d("Totalmente configurado", "token: falso");
		}
		if (areaId == -99) {
			ret = false;
			Log.d("Totalmente configurado", "areaID: falso");
		}
		if (companyId == -99) {
			ret = false;
			Log.d("Totalmente configurado", "empresaID: falso");
		}
		if (fileId == null) {
			ret = false;
			Log.d("Totalmente configurado", "fileID: falso");
			return ret;
		}

		return ret;
	}

	/**
	 * True when a next file is found and is not expired. A resolved file needs its next id and
	 * both next shift dates set. Without one, the stored file id must resolve through the area's
	 * inherit ids.
	 */
	public boolean isFileOpen() {

		if (file != null) {
			if (file.nextFileId == null
					|| file.nextFirstShiftDate == null
					|| file.nextLastShiftDate == null
			) return false;
		} else {
			// loads fileId from preferences
			String fileId = loadFileId();
			Area configArea = this.area;

			if (configArea == null || fileId == null) return false;

			FileInfo configFile = configArea.findFileByInheritId(fileId);

			if (configFile == null) return false;
		}

		// Second phase: with a resolved file, the next file is looked up by nextFileId in the
		// area's files. Without one, the stored file id is matched through the area's inherit ids.
		// For example, a file whose nextFileId is found in the area yields open unless that next
		// file's plan has expired; a next file that cannot be found gives false.
		FileInfo configFile = this.file;
		Area configArea = this.area;
		String fileId = loadFileId();
		FileInfo nextFile = null;
		if (configArea != null && configFile != null) {
			nextFile = FileInfo.findById(configFile.nextFileId, configArea.files);
		} else if (configArea != null && fileId != null) {
			nextFile = configArea.findFileByInheritId(fileId);
		}
		if (nextFile != null) {
			// is file open?
			return !nextFile.isPlanExpired();
		} else return false;
	}

	/**
	 * Requires a non-null ticketEndDate; setTicketEndDate never leaves it null.
	 */
	public boolean isTicketEndExceeded() {

		// the start of today
		Calendar hoy = Calendar.getInstance();
		hoy.setTime(new Date());
		hoy.set(Calendar.HOUR, 0);
		hoy.set(Calendar.MINUTE, 0);
		hoy.set(Calendar.SECOND, 0);
		hoy.set(Calendar.MILLISECOND, 0);
		Date now = hoy.getTime();

		// the day after the end date
		hoy.setTime(this.ticketEndDate);
		hoy.add(Calendar.DAY_OF_MONTH, 1);
		Date tomorrow = hoy.getTime();

		Log.d("FixedStationConfig", "fecha fin fichaje: " + FileInfo.shiftDateFormat.format(tomorrow));
		Log.d("FixedStationConfig", "fecha actual: " + FileInfo.shiftDateFormat.format(now));

		// Because the test is not after, the end day itself is still allowed and the limit counts
		// as exceeded from the start of the following day. For an end date on day D, tomorrow is
		// D+1, and the result becomes true once the start of today is no longer before D+1.
		boolean ret = !tomorrow.after(now);

		Log.d("Totalmente configurado", "isFechaFinFichajesSobrepasada(): " + ret);

		return ret;
	}

	// end region

	// region CHANGING INDIVIDUAL SETTINGS

	public boolean isLogged() {

		// The cached field is refreshed from preferences on every call, so a login state written
		// elsewhere is seen.
		this.logged = ((SharedPreferences) prefs.sharedPreferences).getBoolean("isLogged", false);
		return this.logged;
	}

	public boolean isKioskMode() {
		this.kioskMode = ((SharedPreferences) prefs.sharedPreferences).getBoolean("modoKiosko", false);
		// Both the device flag and the kiosk management setting from AppPreferences must be on.
		return prefs.isKioskManagementEnabled() && this.kioskMode;
	}

	public boolean isOnlineCheckExpired() {
		if (lastOnlineCheck == null) return true;

		// the check expires eight hours after the last one
		Calendar now = Calendar.getInstance();
		Date nowDate = new Date();
		now.setTime(lastOnlineCheck);
		// Eight hours is 28,800,000 ms. A last check at hour 9 expires only once the current time
		// is strictly after hour 17.
		now.add(Calendar.MILLISECOND, 1000 * 60 * 60 * 8);
		Date nowPlus8Hours = now.getTime();

		boolean ret = nowPlus8Hours.before(nowDate);
		return ret;
	}

	/**
	 * True only when the resolved file has consolPlan set and lists more than one id in fileIds.
	 */
	public boolean hasMultipleEntries() {
		if (this.file == null) return false;
		if (!this.file.consolPlan) return false;
		if (this.file.fileIds == null) return false;
		if (this.file.fileIds.size() <= 1) return false;
		return true;
	}

	public boolean isIdAllowed(Integer id) {
		// With no resolved file, every id is rejected.
		return this.file != null && this.file.includesFile(id);
	}

	/**
	 * Also refreshes the cached fileId field as a side effect.
	 */
	public String loadFileId() {
		this.fileId = prefs.getFileId();
		return this.fileId;
	}

	/**
	 * A null date is replaced by endOfYear in both the field and preferences. The stored text uses
	 * the shift date format.
	 */
	public void setTicketEndDate(Date ticketEndDate) {
		this.ticketEndDate = ticketEndDate;

		if (ticketEndDate == null) {
			this.ticketEndDate = endOfYear();
		}

		if (ticketEndDate == null) {
			((SharedPreferences.Editor) prefs.editor).putString("fechaFinFichaje", FileInfo.shiftDateFormat.format(endOfYear())).apply();
		} else {
			((SharedPreferences.Editor) prefs.editor).putString("fechaFinFichaje", FileInfo.shiftDateFormat.format(ticketEndDate)).apply();
		}
	}

	public void setConsolePlan(boolean consolePlan) {
		this.consolePlan = consolePlan;
		((SharedPreferences.Editor) prefs.editor).putBoolean("isConsolPlan", consolePlan).apply();
	}

	/**
	 * A null date is stored as an empty string, and a non-null date uses the date-time format.
	 */
	public void setLastOnlineCheck(Date lastOnlineCheck) {
		this.lastOnlineCheck = lastOnlineCheck;

		if (lastOnlineCheck == null) {
			((SharedPreferences.Editor) prefs.editor).putString("lastOnlineCheck", "").apply();
		} else {
			((SharedPreferences.Editor) prefs.editor).putString("lastOnlineCheck", FileInfo.dateTimeFormat.format(lastOnlineCheck)).apply();
		}
	}

	/**
	 * The ids are always re-read from preferences, and every resolved object and consolePlan is
	 * cleared before lookup. Each level is searched only inside its parent's collection and only
	 * when the parent was found and the id is not the sentinel. For example, a stored company id
	 * of 5 that is absent from the list leaves company, area, file, physical location, country and
	 * time zone all null.
	 */
	public void reloadHierarchy(ArrayList<Company> companies) {
		if (companies != null) {
			this.companies = companies;
		} else {
			this.companies = new ArrayList<>();
		}

		this.companyId = ((SharedPreferences) prefs.sharedPreferences).getInt("idEmpresa", -99);
		this.areaId = ((SharedPreferences) prefs.sharedPreferences).getInt("idArea", -99);
		this.fileId = prefs.getFileId();
		this.physLocId = prefs.getPhysLocId();
		this.countryId = ((SharedPreferences) prefs.sharedPreferences).getInt("idCountryTZ", -99);
		this.timeZoneId = ((SharedPreferences) prefs.sharedPreferences).getString("idTimeZone", null);

		this.company = null;
		this.area = null;
		this.file = null;
		this.physicalLocation = null;
		this.country = null;
		this.timeZone = null;
		this.consolePlan = false;

		// settings hierarchy
		if (this.companies != null && !this.companies.isEmpty() && this.companyId != -99) {
			this.company = Company.findById(this.companyId, this.companies);
			if (this.company != null && this.areaId != -99) {
				this.area = Area.findById(this.areaId, this.company.areas);
				if (this.area != null && this.fileId != null) {
					this.file = FileInfo.findById(this.fileId, this.area.files);
					if (this.file != null) {
						this.consolePlan = file.consolPlan;
						if (this.physLocId != null) {
							this.physicalLocation = PhysicalLocation.findById(this.physLocId, this.file.physicalLocations);
						}
					}
				}

				// timezones hierarchy
				if (company != null) {
					// Country and time zone are searched only within the resolved company's tzs
					// list; the time zone is matched by its code against timeZoneId.
					this.country = null;
					if (company.tzs != null) {
						for (Country c : company.tzs) {
							if (c.id == this.countryId) {
								this.country = c;
								break;
							}
						}
					}

					if (country != null && timeZoneId != null) {
						this.timeZone = null;
						if (country.timeZones != null) {
							for (TimeZoneItem z : country.timeZones) {
								if (z.code.equals(timeZoneId)) {
									this.timeZone = z;
									break;
								}
							}
						}

						if (timeZone != null && file != null) {
							this.consolePlan = file.consolPlan;
						}
					}
				}
			}
		}
	}

	/**
	 * The id setters below only store values. The resolved objects stay stale until
	 * reloadHierarchy runs.
	 */
	public void setKioskMode(boolean kioskMode) {
		this.kioskMode = kioskMode;
		((SharedPreferences.Editor) prefs.editor).putBoolean("modoKiosko", kioskMode).apply();
	}

	public void setOperationMode(OperationMode operationMode) {
		// A null mode becomes IN_OUT in both the field and preferences.
		if (operationMode == null) {
			this.operationMode = OperationMode.ENTRADAS_SALIDAS;
		} else {
			this.operationMode = operationMode;
		}

		if (operationMode != null) {
			((SharedPreferences.Editor) prefs.editor).putString("modoOP", operationMode.code).apply();
		} else {
			((SharedPreferences.Editor) prefs.editor).putString("modoOP", OperationMode.ENTRADAS_SALIDAS.code).apply();
		}
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
		((SharedPreferences.Editor) prefs.editor).putInt("idArea", areaId).apply();
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
		((SharedPreferences.Editor) prefs.editor).putInt("idCountryTZ", countryId).apply();
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
		((SharedPreferences.Editor) prefs.editor).putString("idTimeZone", timeZoneId).apply();
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
		((SharedPreferences.Editor) prefs.editor).putInt("idEmpresa", companyId).apply();
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
		((SharedPreferences.Editor) prefs.editor).putString("idFile", fileId).apply();
	}

	public void setPhysLocId(String physLocId) {
		this.physLocId = physLocId;
		((SharedPreferences.Editor) prefs.editor).putString("idPhysLoc", physLocId).apply();
	}
	// end region

	public static Date endOfYear() {

		// Returns 31 December of the current year, with minutes, seconds and milliseconds set to
		// zero.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.MONTH, 11);
		cal.set(Calendar.DAY_OF_MONTH, 31);

		return cal.getTime();
	}

	// region PARCELABLE IMPLEMENTATION

	public static final Creator<FixedStationConfig> CREATOR = new ParcelCreator(8);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any reader must consume values in exactly this order. Booleans are written as the
		// strings true or false, ticketEndDate must be non-null, and a null lastOnlineCheck is
		// written as an empty string.
		dest.writeInt(this.userId);
		dest.writeString(this.token);
		dest.writeString(new Boolean(this.logged).toString());
		dest.writeInt(this.companyId);
		dest.writeInt(this.areaId);
		dest.writeString(this.fileId);
		dest.writeString(this.physLocId);
		dest.writeInt(this.countryId);
		dest.writeString(this.timeZoneId);
		dest.writeString(new Boolean(this.consolePlan).toString());
		dest.writeParcelable(this.company, flags);
		dest.writeParcelable(this.area, flags);
		dest.writeParcelable(this.file, flags);
		dest.writeParcelable(this.physicalLocation, flags);
		dest.writeParcelable(this.country, flags);
		dest.writeParcelable(this.timeZone, flags);
		dest.writeParcelable(this.operationMode, flags);
		dest.writeString(new Boolean(this.buttonSeparate).toString());
		dest.writeString(new Boolean(this.kioskMode).toString());
		dest.writeInt(this.screenSaverTime);
		dest.writeString(FileInfo.shiftDateFormat.format(this.ticketEndDate));
		if (this.lastOnlineCheck == null) {
			dest.writeString("");
		} else {
			dest.writeString(FileInfo.dateTimeFormat.format(this.lastOnlineCheck));
		}
		dest.writeTypedList(this.companies);
	}

	// endregion

	public FixedStationConfig() {}

}
