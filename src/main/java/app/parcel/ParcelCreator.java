/*
 * Rebuilds the app's model objects from a Parcel. createFromParcel switches on kind and reads
 * fields strictly in sequence, so each branch must match its writer field for field; one read out
 * of place shifts every later value. Nested objects come back through another class's CREATOR for
 * typed lists, or through readParcelable with the shared class loader. Dates travel either as
 * longs with -1 for null or as formatted text. Booleans travel as ints in some classes and as
 * strings in others. newArray uses the same kind to build typed arrays.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import app.access.AccessError;
import app.access.AccessResponse;
import app.access.AccessValidation;
import app.access.PunchType;
import app.location.Position;
import app.model.Area;
import app.model.Company;
import app.model.Country;
import app.model.DeviceSettings;
import app.model.EmpCodeMap;
import app.model.Employee;
import app.model.FileInfo;
import app.model.FixedStationConfig;
import app.model.Incidence;
import app.model.IncidenceGroups;
import app.model.LocaleItem;
import app.model.OperationMode;
import app.model.PhysicalLocation;
import app.model.ServerTime;
import app.model.TimeZoneItem;
import app.model.UserSession;

/**
 * The one Parcelable.Creator of the app's Parcelables. The kind names the class; each kind reads
 * the fields back in the order its class's writeToParcel writes them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ParcelCreator implements Parcelable.Creator {

    // The same number selects the branch in both createFromParcel and newArray, so each kind must
    // name the same class in both switches.
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    // Passed to readParcelable, readArrayList and readValue so that the app's own classes can be
    // resolved while reading.
    private static final ClassLoader LOADER = ParcelCreator.class.getClassLoader();

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 1: {
                Position p = new Position();
                p.latitude = in.readFloat();
                p.longitude = in.readFloat();
                p.accuracy = in.readFloat();
                return p;
            }
            case 2: {
                FileInfo f = new FileInfo();
                f.id = in.readString();
                f.name = in.readString();
                f.nextFileId = in.readString();
                f.inheritFileId = in.readString();
                // Four dates in fixed order, each a long in which -1 means null (see readDate).
                f.firstShiftDate = readDate(in);
                f.lastShiftDate = readDate(in);
                f.nextFirstShiftDate = readDate(in);
                f.nextLastShiftDate = readDate(in);
                // Int-coded booleans are true only for exactly 1; any other value reads as false.
                f.consolPlan = in.readInt() == 1;
                // readArrayList returns a raw list of whatever values were written; its element
                // type is never checked here.
                f.fileIds = in.readArrayList(LOADER);
                // createTypedArrayList gives null when the writer wrote a null list, so these list
                // fields may be null.
                f.physicalLocations = in.createTypedArrayList(PhysicalLocation.CREATOR);
                f.keyboardSound = in.readInt() == 1;
                f.accessSound = in.readInt() == 1;
                f.cameraSound = in.readInt() == 1;
                f.locked = in.readInt() == 1;
                f.useLocation = in.readInt() == 1;
                f.takePhoto = in.readInt() == 1;
                f.signingWithNFC = in.readInt() == 1;
                return f;
            }
            case 3: {
                Area a = new Area();
                a.id = in.readInt();
                a.name = in.readString();
                a.files = in.createTypedArrayList(FileInfo.CREATOR);
                return a;
            }
            case 4: {
                Company c = new Company();
                c.id = in.readInt();
                c.name = in.readString();
                c.title = in.readString();
                c.areas = in.createTypedArrayList(Area.CREATOR);
                c.tzs = in.createTypedArrayList(Country.CREATOR);
                return c;
            }
            case 5: {
                Country c = new Country();
                c.id = in.readInt();
                c.name = in.readString();
                c.timeZones = in.createTypedArrayList(TimeZoneItem.CREATOR);
                return c;
            }
            case 6: {
                Employee e = new Employee();
                e.id = in.readInt();
                e.name = in.readString();
                e.photoUrl = in.readString();
                return e;
            }
            case 7: {
                EmpCodeMap m = new EmpCodeMap();
                // The count comes first, then that many pin/code pairs. A zero or negative count
                // gives an empty map, and a repeated pin keeps the later code.
                for (int n = in.readInt(); n > 0; n--) {
                    // The pin is read before its code; both are strings, so swapping the reads
                    // would silently invert the map.
                    String pin = in.readString();
                    m.codes.put(pin, in.readString());
                }
                return m;
            }
            case 8:
                return readFixedStationConfig(in);
            case 9: {
                Incidence i = new Incidence();
                i.file = in.readInt();
                i.id = in.readInt();
                i.name = in.readString();
                i.selectable = in.readInt();
                return i;
            }
            case 10: {
                LocaleItem l = new LocaleItem();
                l.displayName = in.readString();
                l.localeTag = in.readString();
                l.languageTag = in.readString();
                l.languageCode = in.readString();
                l.flagResId = in.readInt();
                return l;
            }
            case 11: {
                // The item class is read first because it decides the creator used for every group
                // list.
                Class itemClass = (Class) in.readValue(LOADER);
                IncidenceGroups g = new IncidenceGroups(itemClass);
                ArrayList keys = in.readArrayList(LOADER);
                // creatorOf is looked up only when there is at least one key; then itemClass must
                // have a public static CREATOR or the read fails.
                Parcelable.Creator creator = keys.isEmpty() ? null : creatorOf(itemClass);
                for (Object key : keys) {
                    // One typed list per key, read in key order, so the lists must follow the key
                    // list in the parcel.
                    g.groups.put(key, in.createTypedArrayList(creator));
                }
                return g;
            }
            case 12:
                // Travels as its code string, which fromCode maps back.
                return OperationMode.fromCode(in.readString());
            case 13: {
                TimeZoneItem t = new TimeZoneItem();
                t.code = in.readString();
                t.name = in.readString();
                return t;
            }
            case 14: {
                PhysicalLocation l = new PhysicalLocation(0);
                l.id = in.readString();
                l.code = in.readString();
                l.name = in.readString();
                l.codename = in.readString();
                return l;
            }
            case 15:
                return readServerTime(in);
            case 16: {
                DeviceSettings d = new DeviceSettings();
                d.maxRetries = in.readInt();
                d.timeoutSeconds = in.readInt();
                d.title = in.readString();
                d.subtitle = in.readString();
                // Here booleans are strings: parseBoolean is true only for "true" in any case, so
                // null or other text reads as false.
                d.enabled = Boolean.parseBoolean(in.readString());
                d.serverUrl = in.readString();
                d.apiKey = in.readString();
                d.active = Boolean.parseBoolean(in.readString());
                d.region = in.readString();
                d.contact = in.readString();
                d.note = in.readString();
                return d;
            }
            case 17: {
                UserSession u = new UserSession();
                u.id = in.readInt();
                u.lang = in.readInt();
                u.user = in.readString();
                u.superUser = Boolean.parseBoolean(in.readString());
                u.name = in.readString();
                u.description = in.readString();
                u.email = in.readString();
                u.loginToken = in.readString();
                u.companies = in.createTypedArrayList(Company.CREATOR);
                return u;
            }
            case 18: {
                // by code over all values: fromCode knows only the PIN-access codes
                String code = in.readString();
                for (AccessError e : AccessError.values()) {
                    // An unknown or null code matches nothing and falls through to ERROR.
                    if (e.code.equals(code)) return e;
                }
                return AccessError.ERROR;
            }
            case 19: {
                int value = in.readInt();
                for (PunchType p : PunchType.values()) {
                    // An unknown number falls back to MARCAJE_CORRECTO instead of failing the
                    // read.
                    if (p.value == value) return p;
                }
                return PunchType.MARCAJE_CORRECTO;
            }
            case 20:
                return AccessResponse.fromCode(in.readString());
            case 21: {
                AccessValidation v = new AccessValidation(0);
                // Nested values are read with readParcelable, so each must have been written with
                // writeParcelable at this exact position.
                v.response = in.readParcelable(LOADER);
                String file = in.readString();
                // fileId travels as text: null stays null, "42" becomes 42, and non-numeric text
                // throws NumberFormatException.
                v.fileId = file != null ? Integer.valueOf(file) : null;
                v.punch = in.readParcelable(LOADER);
                v.shiftId = in.readInt();
                v.employeeId = in.readInt();
                // Empty date and time texts become null.
                v.date = emptyToNull(in.readString());
                v.time = emptyToNull(in.readString());
                v.incidence = in.readInt();
                v.greetingMsg = in.readString();
                v.error = in.readParcelable(LOADER);
                v.code = in.readInt();
                return v;
            }
            default:
                // A kind without a branch fails at once instead of returning a half-read object.
                throw new IllegalStateException("ParcelCreator: unknown kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 1: return new Position[size];
            case 2: return new FileInfo[size];
            case 3: return new Area[size];
            case 4: return new Company[size];
            case 5: return new Country[size];
            case 6: return new Employee[size];
            case 7: return new EmpCodeMap[size];
            case 8: return new FixedStationConfig[size];
            case 9: return new Incidence[size];
            case 10: return new LocaleItem[size];
            case 11: return new IncidenceGroups[size];
            case 12: return new OperationMode[size];
            case 13: return new TimeZoneItem[size];
            case 14: return new PhysicalLocation[size];
            case 15: return new ServerTime[size];
            case 16: return new DeviceSettings[size];
            case 17: return new UserSession[size];
            case 18: return new AccessError[size];
            case 19: return new PunchType[size];
            case 20: return new AccessResponse[size];
            case 21: return new AccessValidation[size];
            default:
                throw new IllegalStateException("ParcelCreator: unknown kind " + kind);
        }
    }

    /**
     * In FixedStationConfig's write order. The preferences are not parcelled (prefs stays null).
     */
    private static FixedStationConfig readFixedStationConfig(Parcel in) {
        FixedStationConfig c = new FixedStationConfig();
        c.userId = in.readInt();
        c.token = in.readString();
        c.logged = Boolean.parseBoolean(in.readString());
        c.companyId = in.readInt();
        c.areaId = in.readInt();
        c.fileId = in.readString();
        c.physLocId = in.readString();
        c.countryId = in.readInt();
        c.timeZoneId = in.readString();
        c.consolePlan = Boolean.parseBoolean(in.readString());
        c.company = in.readParcelable(LOADER);
        c.area = in.readParcelable(LOADER);
        c.file = in.readParcelable(LOADER);
        c.physicalLocation = in.readParcelable(LOADER);
        c.country = in.readParcelable(LOADER);
        c.timeZone = in.readParcelable(LOADER);
        c.operationMode = in.readParcelable(LOADER);
        c.buttonSeparate = Boolean.parseBoolean(in.readString());
        c.kioskMode = Boolean.parseBoolean(in.readString());
        c.screenSaverTime = in.readInt();
        try {
            // Text that does not parse falls back to the end of the year, the same default that
            // AppPreferences.getTicketEndDate uses.
            c.ticketEndDate = FileInfo.shiftDateFormat.parse(in.readString());
        } catch (ParseException e) {
            c.ticketEndDate = FixedStationConfig.endOfYear();
        }
        String last = in.readString();
        try {
            // Null, empty and unparsable text all give null.
            c.lastOnlineCheck = last == null || last.isEmpty() ? null : FileInfo.dateTimeFormat.parse(last);
        } catch (ParseException e) {
            c.lastOnlineCheck = null;
        }
        c.companies = in.createTypedArrayList(Company.CREATOR);
        return c;
    }

    /**
     * In ServerTime's write order. The zone is applied before the time text is parsed, since the
     * text was formatted in it; the elapsed base restarts now.
     */
    private static ServerTime readServerTime(Parcel in) {
        ServerTime t = new ServerTime(0);
        String format = in.readString();
        // The flags are held in locals because they are applied only after setFormat and
        // setServerTime have run.
        boolean hasServerTime = in.readInt() == 1;
        boolean wasSynced = in.readInt() == 1;
        String time = in.readString();
        String zoneId = in.readString();
        String zoneName = in.readString();
        // An empty zone name is passed on as null.
        t.setTimeZoneName(zoneName == null || zoneName.isEmpty() ? null : zoneName);
        t.setFormat(format);
        Date date = null;
        if (time != null && !time.isEmpty()) {
            try {
                // Unparsable text leaves date null instead of failing the whole read.
                date = t.formatter.parse(time);
            } catch (ParseException ignored) { }
        }
        t.setServerTime(date);
        // The flag survives only if the text parsed; e.g. a stored true with an empty time text
        // reads back as false.
        t.hasServerTime = hasServerTime && date != null;
        t.wasSynced = wasSynced;
        t.timeZoneId = emptyToNull(zoneId);
        return t;
    }

    private static Parcelable.Creator creatorOf(Class itemClass) {
        try {
            // get(null) works because CREATOR is static; any failure, such as a missing field, is
            // rethrown as IllegalStateException with its cause kept.
            return (Parcelable.Creator) itemClass.getField("CREATOR").get(null);
        } catch (Exception e) {
            throw new IllegalStateException("ParcelCreator: no CREATOR in " + itemClass, e);
        }
    }

    private static Date readDate(Parcel in) {
        long millis = in.readLong();
        // -1 is the null marker, so a date exactly 1 ms before the epoch also reads back as null.
        return millis == -1 ? null : new Date(millis);
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
