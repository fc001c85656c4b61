/*
 * Feeds sample server JSON to each model parser and checks the fields they fill, how server codes
 * become enums and booleans, and that a missing required field yields null. The JSON uses single
 * quotes, which org.json's lenient parser accepts. The station configuration is also written to
 * SharedPreferences, so that test reads it back through a fresh FixedStationConfig. The
 * server-time test moves Robolectric's system clock to check the time the parser keeps counting
 * from.
 */
package app.model;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.access.AccessValidation;
import es.gartetix.pgplanning.pgtime.R;

/** The parsers read the JSON the server sends. */
@RunWith(RobolectricTestRunner.class)
public class ServerJsonTest {

    /**
     * Two plans in one area: the first links to the second through nextFileId and carries its
     * flags as 0/1 numbers, while the second has empty strings where there is no value, which the
     * parser turns into null.
     */
    static final String LOGIN_USER = "{'id':4,'user':'admin','superUser':'1','email':'a@b.es','loginToken':'tok',"
            + "'companys':[{'id':1,'name':'Gartetix','title':'Gartetix SL',"
            + " 'areas':[{'id':10,'name':'Norte','files':[{'id':'100','name':'Plan 2030','nextFileId':'101',"
            + "  'firstShiftDate':'2030-01-01','lastShiftDate':'2030-12-31','nextFirstShiftDate':'2031-01-01',"
            + "  'nextLastShiftDate':'2031-12-31','consolPlan':1,'fileIds':[100,7],'keyboardSound':1,'accessSound':0,"
            + "  'cameraSound':1,'locked':0,'useLocation':1,'takePhoto':1,'signingWithNFC':1,"
            + "  'physicalLocations':[{'id':'1','code':'A','name':'Entrada','codename':'A-Entrada'},"
            + "                       {'id':'2','code':'B','name':'Almacén','codename':'B-Almacén'}]},"
            + "  {'id':'101','name':'Plan 2031','nextFileId':'','firstShiftDate':'2031-01-01','lastShiftDate':'2031-12-31',"
            + "   'nextFirstShiftDate':'','nextLastShiftDate':'','consolPlan':0,'fileIds':[101],'physicalLocations':[]}]}],"
            + " 'countries':[{'id':34,'name':'España','timeZones':[{'code':'Europe/Madrid','name':'Península'},"
            + "                                               {'code':'Atlantic/Canary','name':'Canarias'}]}]}]}";
    /**
     * java_format is the pattern server_time is written in; server_timezone and
     * server_timezone_name land in separate fields.
     */
    static final String SERVER_TIME = "{'java_format':'dd-MM-yyyy HH:mm:ss Z','server_time':'05-03-2024 10:20:30 +0000',"
            + "'server_timezone':'WET','server_timezone_name':'Atlantic/Canary'}";
    /**
     * Rows for files 1, 2 and 9: with FILES_1_2 the file-9 row is dropped, and an empty photoUrl
     * is read as null.
     */
    static final String EMPLOYEE_ROWS = "[{'file':1,'id':11,'name':'Ane','photoUrl':''},{'file':2,'id':12,'name':'Jon','photoUrl':'http://p/12'},"
            + "{'file':1,'id':13,'name':'Leire','photoUrl':''},{'file':9,'id':19,'name':'Otro','photoUrl':''}]";
    /**
     * Employee 11 has code 1111 under both files, while 1313 belongs to employee 13 under file 1
     * and to employee 12 under file 2; the file-9 row falls outside FILES_1_2.
     */
    static final String PIN_ROWS = "[{'file':1,'id':11,'code':'1111'},{'file':2,'id':11,'code':'1111'},{'file':1,'id':13,'code':'1313'},"
            + "{'file':2,'id':12,'code':'1313'},{'file':2,'id':12,'code':'1212'},{'file':9,'id':19,'code':'1919'}]";
    /**
     * File ids the grouping parsers keep; rows for any other file are skipped.
     */
    static final ArrayList<Integer> FILES_1_2 = new ArrayList<>(Arrays.asList(1, 2));

    @Test
    public void loginUserParsesWithCompaniesAreasPlansAndLocations() throws Exception {
        UserSession u = UserSession.fromJson(new JSONObject(LOGIN_USER));
        // superUser '1' becomes true; lang is absent from the JSON, so the 2 comes from the parser
        // itself.
        assertEquals("4 true tok 2", u.id + " " + u.superUser + " " + u.loginToken + " " + u.lang);
        // The companies array arrives under the key 'companys', and its countries end up in the
        // company's tzs list.
        Company c = Company.findById(1, u.companies);
        assertEquals("Gartetix SL", c.title);
        Country es = c.tzs.get(0);
        assertEquals("34 Canarias", es.id + " " + es.timeZones.get(1).name);
        Area norte = Area.findById(10, c.areas);
        FileInfo plan = FileInfo.findById("100", norte.files);
        assertEquals("101 2030-12-31 2031-01-01", plan.nextFileId + " " + FileInfo.shiftDateFormat.format(plan.lastShiftDate)
                + " " + FileInfo.shiftDateFormat.format(plan.nextFirstShiftDate));
        // includesFile checks the fileIds array (100 and 7) and answers false for null.
        assertTrue(plan.consolPlan && plan.includesFile(7) && !plan.includesFile(8) && !plan.includesFile(null));
        assertTrue(plan.keyboardSound && !plan.accessSound && plan.cameraSound && !plan.locked);
        assertTrue(plan.useLocation && plan.takePhoto && plan.signingWithNFC);
        assertEquals("B-Almacén", PhysicalLocation.findById("2", plan.physicalLocations).codename);
        FileInfo last = FileInfo.findById("101", norte.files);
        assertTrue(last.nextFileId == null && last.nextLastShiftDate == null && last.physicalLocations.isEmpty());
        // a required field missing voids the user
        assertNull(UserSession.fromJson(new JSONObject(LOGIN_USER.replace("'loginToken':'tok',", ""))));
    }

    @Test
    public void stationConfigParsesAndIsStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The server's keys map onto English fields: modoOP 'IN' becomes OperationMode.ENTRADAS
        // and botonESseparado 1 becomes buttonSeparate true.
        JSONObject json = new JSONObject("{'usuarioID':4,'token':'tok','empresaID':1,'areaID':10,'fileID':'100',"
                + "'physicalLocationID':'2','idCountry':34,'idTimeZone':'Europe/Madrid','modoOP':'IN','botonESseparado':1,"
                + "'modoKiosko':1,'screenSaverTime':60000,'fechaFinFichajes':'2031-05-06'}");
        FixedStationConfig c = FixedStationConfig.fromJson(json, ctx);
        assertEquals("100 10 true", c.fileId + " " + c.areaId + " " + c.buttonSeparate);
        assertSame(OperationMode.ENTRADAS, c.operationMode);
        assertFalse("the server only allows kiosk mode", c.kioskMode);
        assertEquals("2031-05-06", FileInfo.shiftDateFormat.format(c.ticketEndDate));
        // A new config read from storage shows that fromJson also saved the values, including
        // location, country, time zone and screen-saver time, which the parsed object's assertion
        // does not read.
        FixedStationConfig stored = new FixedStationConfig(ctx, 0);
        assertEquals("4 tok 2 34 Europe/Madrid 60000", stored.userId + " " + stored.token + " " + stored.physLocId + " "
                + stored.countryId + " " + stored.timeZoneId + " " + stored.screenSaverTime);
        assertFalse(stored.isOnlineCheckExpired());
        // With only usuarioID present the parse gives null, so the remaining keys include required
        // ones.
        assertNull(FixedStationConfig.fromJson(new JSONObject("{'usuarioID':4}"), ctx));
    }

    @Test
    public void accessValidationParsesGrantAndDenial() throws Exception {
        // inOrOut 1 maps to SALIDA, and a grant leaves error at SIN_ERROR.
        AccessValidation ok = AccessValidation.fromJson(new JSONObject("{'response':'ok','inOrOut':1,'shift':3,'emp':11,"
                + "'file':2,'date':'2024-01-02','time':'08:00','incidence':5,'greetingMsg':'Agur'}"));
        assertTrue(ok.isAccessGranted());
        assertEquals("SALIDA 2 3 5 Agur SIN_ERROR", ok.punch + " " + ok.fileId + " " + ok.shiftId + " " + ok.incidence + " "
                + ok.greetingMsg + " " + ok.error);
        // The error string 'noEmp' maps to NO_EMP, and an absent file stays null rather than 0.
        AccessValidation ko = AccessValidation.fromJson(new JSONObject("{'response':'ko','error':'noEmp','code':4}"));
        assertFalse(ko.isAccessGranted());
        assertEquals("NO_EMP null 4", ko.error + " " + ko.fileId + " " + ko.code);
        assertFalse("no employee, no access", AccessValidation.fromJson(new JSONObject("{'response':'ok'}")).isAccessGranted());
        // Without a response key, the parser returns null instead of an object that denies access.
        assertNull(AccessValidation.fromJson(new JSONObject("{'emp':11}")));
    }

    @Test
    public void serverTimeParsesCheckClock() throws Exception {
        ServerTime t = ServerTime.fromJson(new JSONObject(SERVER_TIME));
        assertTrue(t.hasServerTime);
        // 1709634030000 is the epoch milliseconds of server_time read with java_format; its +0000
        // offset makes it independent of the test's time zone.
        assertEquals(1709634030000L, t.serverTime.getTime());
        assertEquals("WET Atlantic/Canary", t.timeZoneId + " " + t.timeZone.getID());
        // Checked right after parsing, the current server time is not earlier than the reference.
        assertFalse(t.getCurrentServerTime().before(t.serverTime));
        // a month after the reference, the server's time is a month on
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofDays(30));
        // Advancing the clock by 30 days (2,592,000,000 ms) moves the result by the same amount
        // within one second, so getCurrentServerTime adds time measured on a clock Robolectric
        // controls to the reference.
        assertEquals(1709634030000L + 30L * 86400000L, t.getCurrentServerTime().getTime(), 1000);
        // 'ayer' does not match the pattern; the parser still returns an object, with
        // hasServerTime false.
        ServerTime bad = ServerTime.fromJson(new JSONObject("{'server_time':'ayer'}"));
        assertFalse(bad.hasServerTime);
        assertNull(bad.getCurrentServerTime());
    }

    @Test
    public void queryRowsGroupByTheStationsFiles() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The file-9 row falls outside FILES_1_2, and only the file-2 row carries selectableAS 0.
        IncidenceGroups inc = Incidence.buildGroups(new JSONArray("[{'file':1,'id':5,'name':'Médico'},"
                + "{'file':2,'id':6,'name':'Curso','selectableAS':0},{'file':9,'id':7,'name':'Otro'}]"), ctx, FILES_1_2);
        assertEquals(2, inc.groups.size());
        // File 2's group holds an entry with id 0 that the JSON does not contain, named from the
        // incidencia_definir resource.
        assertEquals(ctx.getString(R.string.incidencia_definir), Incidence.findById(2, 0, inc).name);
        // An absent selectableAS reads as 1, and 0 stays 0.
        assertEquals("Médico 1 0", Incidence.findById(1, 5, inc).name + " " + Incidence.findById(1, 5, inc).selectable
                + " " + Incidence.findById(2, 6, inc).selectable);
        assertNull(Incidence.findById(9, 7, inc));

        IncidenceGroups staff = Employee.groupByFile(new JSONArray(EMPLOYEE_ROWS), FILES_1_2);
        assertEquals(2, staff.getGroup(1).size());
        assertFalse(staff.groups.containsKey(9));
        Employee jon = (Employee) staff.getGroup(2).get(0);
        assertEquals("Jon http://p/12", jon.name + " " + jon.photoUrl);
        // Both file-1 rows have an empty photoUrl, so the first of the group reads null.
        assertNull(((Employee) staff.getGroup(1).get(0)).photoUrl);

        EmpCodeMap pins = EmpCodeMap.build(new JSONArray(PIN_ROWS), FILES_1_2);
        // A code that one employee holds under two files is not marked repeated, while a code held
        // by two employees is, and the file-9 code is missing.
        assertEquals("2 2 repeated null", pins.codes.get("1111") + " " + pins.codes.get("1212") + " "
                + pins.codes.get("1313") + " " + pins.codes.get("1919"));
    }
}
