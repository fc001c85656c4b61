/*
 * Writes each model object into a Parcel and reads it back, then compares fields or their text
 * forms. It covers the login session with its nested companies, areas and files, the station
 * config, access results, every constant of each parcelable enum, grouped employees, PIN codes and
 * small value types. The fixtures come from ServerJsonTest.
 */
package app.model;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.access.AccessError;
import app.access.AccessResponse;
import app.access.AccessValidation;
import app.access.PunchType;
import app.location.Position;

/** Every Parcelable reads back, through its CREATOR (ParcelCreator), what it wrote. */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * writeParcelable stores the class name before the contents, so readParcelable finds the
     * CREATOR through the given class loader.
     */
    static <T extends Parcelable> T roundTrip(T in) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(in, 0);
        // Rewinding to 0 makes the read start at the written data instead of past it.
        p.setDataPosition(0);
        // The result is cast to T only at the caller's assignment, so a CREATOR that builds
        // another type fails there with ClassCastException.
        return p.readParcelable(ParcelRoundTripTest.class.getClassLoader());
    }

    @Test
    public void sessionWithItsWholePlanHierarchySurvives() throws Exception {
        UserSession in = UserSession.fromJson(new JSONObject(ServerJsonTest.LOGIN_USER));
        UserSession out = roundTrip(in);
        // Fields are joined into one string so that a single assert covers them all.
        assertEquals(in.id + in.user + in.superUser + in.email + in.loginToken + in.lang,
                out.id + out.user + out.superUser + out.email + out.loginToken + out.lang);
        // The test descends to the first company, then that company's first area and its first
        // file, and compares each against the parsed original.
        Company c = (Company) out.companies.get(0), c0 = (Company) in.companies.get(0);
        assertEquals(c0.toString() + c0.title + c0.tzs, c.toString() + c.title + c.tzs);
        FileInfo f = c.areas.get(0).files.get(0), f0 = c0.areas.get(0).files.get(0);
        assertEquals(f0.toString() + f0.firstShiftDate + f0.nextFirstShiftDate + f0.nextLastShiftDate + f0.physicalLocations,
                f.toString() + f.firstShiftDate + f.nextFirstShiftDate + f.nextLastShiftDate + f.physicalLocations);
        // assertEquals compares with equals, so the second fileIds entry must come back as an
        // Integer; a Long 7 would fail.
        assertEquals(Integer.valueOf(7), f.fileIds.get(1));
        assertEquals("" + f0.keyboardSound + f0.accessSound + f0.cameraSound + f0.locked + f0.useLocation + f0.takePhoto + f0.signingWithNFC,
                "" + f.keyboardSound + f.accessSound + f.cameraSound + f.locked + f.useLocation + f.takePhoto + f.signingWithNFC);
    }

    @Test
    public void stationConfigSurvives() throws Exception {
        FixedStationConfig in = new FixedStationConfig(RuntimeEnvironment.getApplication(), 0);
        in.setCompanyId(1); in.setAreaId(10); in.setFileId("100"); in.setPhysLocId("2");
        in.setCountryId(34); in.setTimeZoneId("Atlantic/Canary");
        // reloadHierarchy receives the parsed companies after the ids are set. The expected area
        // name, location codename and company count come from that fixture.
        in.reloadHierarchy(UserSession.fromJson(new JSONObject(ServerJsonTest.LOGIN_USER)).companies);
        in.setOperationMode(OperationMode.SALIDAS);
        in.setTicketEndDate(FileInfo.shiftDateFormat.parse("2031-05-06"));
        in.setLastOnlineCheck(FileInfo.dateTimeFormat.parse("2030-01-02 03:04:05"));
        in.buttonSeparate = true;
        FixedStationConfig out = roundTrip(in);
        assertEquals("100 2 Atlantic/Canary Norte B-Almacén 1 true true",
                out.fileId + " " + out.physLocId + " " + out.timeZone.code + " " + out.area.name + " "
                + out.physicalLocation.codename + " " + out.companies.size() + " " + out.buttonSeparate + " " + out.consolePlan);
        // assertSame requires the identical enum constant, not an equal copy.
        assertSame(OperationMode.SALIDAS, out.operationMode);
        // Dates compare with equals, which means to the millisecond.
        assertEquals(in.ticketEndDate, out.ticketEndDate);
        assertEquals(in.lastOnlineCheck, out.lastOnlineCheck);
    }

    @Test
    public void accessResultsSurviveWithEveryCode() {
        // fromCode picks the validation for a server error code. The extra fields are set by hand
        // to check that they travel too.
        AccessValidation in = AccessValidation.fromCode("NFC_CODE_NOT_MATCH_PFIJO");
        in.fileId = 7; in.punch = PunchType.SALIDA; in.date = "2024-01-02"; in.greetingMsg = "Hola";
        AccessValidation out = roundTrip(in);
        assertEquals(in.toString() + in.punch + in.date + in.time + in.greetingMsg,
                out.toString() + out.punch + out.date + out.time + out.greetingMsg);
        // Each enum constant must read back as the same instance, so its CREATOR must map the
        // written value to the existing constant.
        for (AccessError e : AccessError.values()) assertSame(e, roundTrip(e));
        for (PunchType t : PunchType.values()) assertSame(t, roundTrip(t));
        for (AccessResponse r : AccessResponse.values()) assertSame(r, roundTrip(r));
        for (OperationMode m : OperationMode.values()) assertSame(m, roundTrip(m));
    }

    @Test
    public void groupsPinCodesAndSmallItemsSurvive() throws Exception {
        // The fixture's employee rows are grouped by its files, and the groups are then compared
        // by their text.
        IncidenceGroups staff = Employee.groupByFile(new JSONArray(ServerJsonTest.EMPLOYEE_ROWS), ServerJsonTest.FILES_1_2);
        IncidenceGroups out = roundTrip(staff);
        // assertSame requires the exact Class object to come back.
        assertSame(Employee.class, out.itemClass);
        assertEquals(staff.groups.toString(), out.groups.toString());
        // An empty group set must read back as empty.
        assertEquals(0, roundTrip(new IncidenceGroups(DeviceSettings.class)).groups.size());
        EmpCodeMap codes = EmpCodeMap.build(new JSONArray(ServerJsonTest.PIN_ROWS), ServerJsonTest.FILES_1_2);
        // The code maps are compared with equals on the whole collection.
        assertEquals(codes.codes, roundTrip(codes).codes);
        assertEquals(new Incidence(2, 5, "Médico").toString(), roundTrip(new Incidence(2, 5, "Médico")).toString());
        Position pos = new Position();
        pos.latitude = 43.3f; pos.longitude = -2.9f; pos.accuracy = 12.5f;
        assertEquals(pos.toString(), roundTrip(pos).toString());
        LocaleItem loc = LocaleItem.fromLocale(new Locale("es"));
        // LocaleItem is compared with equals; the other small items are compared by toString.
        assertEquals(loc, roundTrip(loc));
        assertEquals(new PhysicalLocation().toString(), roundTrip(new PhysicalLocation()).toString());
        DeviceSettings d = new DeviceSettings();
        d.maxRetries = 3; d.title = "t"; d.enabled = true; d.note = "n";
        DeviceSettings d2 = roundTrip(d);
        // active is never set, so it must read back as false.
        assertEquals("3 t true false n", d2.maxRetries + " " + d2.title + " " + d2.enabled + " " + d2.active + " " + d2.note);
        ServerTime t = ServerTime.fromJson(new JSONObject(ServerJsonTest.SERVER_TIME));
        ServerTime t2 = roundTrip(t);
        assertEquals(t.serverTime + t.format + t.timeZoneId + t.timeZone.getID() + t.hasServerTime,
                t2.serverTime + t2.format + t2.timeZoneId + t2.timeZone.getID() + t2.hasServerTime);
        // The copy's current server time is checked only to be no earlier than the parsed server
        // time.
        assertFalse(t2.getCurrentServerTime().before(t.serverTime));
        // one made without a formatter: the fields after the time still read back in their places
        ServerTime bare = new ServerTime(0);
        bare.timeZoneId = "WET";
        assertEquals("WET", roundTrip(bare).timeZoneId);
    }
}
