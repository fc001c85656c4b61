/*
 * Checks when a plan counts as expired, and how an area, a fixed-station configuration and a
 * company pick the plan that follows an expired one. Each plan is built from JSON whose dates are
 * day offsets from today, so the checks hold on any day they run. The plan with id n inherits from
 * id n-1, which links the plans into a chain that the lookups follow.
 */
package app.model;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plan expires the day after its last shift day; the next plan takes over only while in force. */
@RunWith(RobolectricTestRunner.class)
public class PlanExpiryTest {

    /** Today plus the given days, as the server writes a date. */
    private static String day(int offset) {
        // Calendar.getInstance takes the current moment in the default time zone, so offset 0 is
        // the run's own calendar day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return FileInfo.shiftDateFormat.format(c.getTime());
    }

    /**
     * lastDay is a day offset: plan("2", "3", 300) ends 300 days from today, began 30 days before
     * that, and announces a successor from day 301 to day 665. inheritFileId is empty for id "1"
     * and id minus one for the rest.
     */
    private static FileInfo plan(String id, String next, int lastDay) throws Exception {
        return FileInfo.fromJson(new JSONObject("{'id':'" + id + "','name':'P" + id + "','nextFileId':'" + next
                + "','inheritFileId':'" + (id.equals("1") ? "" : String.valueOf(Integer.parseInt(id) - 1))
                + "','firstShiftDate':'" + day(lastDay - 30) + "','lastShiftDate':'" + day(lastDay)
                + "','nextFirstShiftDate':'" + day(lastDay + 1) + "','nextLastShiftDate':'" + day(lastDay + 365) + "'}"));
    }

    @Test
    public void planExpiresOnlyAfterItsLastDay() throws Exception {
        assertTrue(plan("1", "", -400).isPlanExpired());
        // Offsets -1 and 0 mark the boundary: a plan that ended yesterday is expired, and one that
        // ends today is not.
        assertTrue(plan("1", "", -1).isPlanExpired());
        assertFalse("the last day itself is still in force", plan("1", "", 0).isPlanExpired());
        assertFalse(plan("1", "", 1).isPlanExpired());
        assertFalse(plan("1", "", 400).isPlanExpired());
        assertFalse("no last day, no expiry", new FileInfo("placeholder").isPlanExpired());
    }

    @Test
    public void successorPlanIsChosenOnlyWhileInForce() throws Exception {
        Area area = new Area("Norte");
        // The chain runs old (ended yesterday), then next (300 days to go), then stale (ended two
        // days ago), so only next is in force.
        FileInfo old = plan("1", "2", -1), next = plan("2", "3", 300), stale = plan("3", "", -2);
        area.files.addAll(Arrays.asList(old, next, stale));
        assertEquals(Arrays.asList(next), area.getActiveFiles());
        // findFileByInheritId returns stale for "2" although it has expired, so the lookup itself
        // ignores dates; the date check lies in getActiveFiles and isFileOpen.
        assertSame(next, area.findFileByInheritId("1"));
        assertSame(stale, area.findFileByInheritId("2"));
        assertNull(area.findFileByInheritId("3"));

        FixedStationConfig config = new FixedStationConfig(RuntimeEnvironment.getApplication(), 0);
        config.area = area; config.file = old;
        // Per these assertions, isFileOpen looks at the plan that inherits from the configured
        // one: old leads to next, which is in force, while next leads to stale, which has expired.
        assertTrue("expired plan, next one in force", config.isFileOpen());
        config.file = next;
        assertFalse("next plan already expired", config.isFileOpen());
        // a stored plan that the area no longer lists is followed through its follower's inherit id
        area.files.remove(old);
        // With file cleared, only the id stored through setFileId is left, so the follower must be
        // found by that id.
        config.file = null;
        config.setFileId("1");
        assertTrue(config.isFileOpen());
        config.setFileId("2");
        assertFalse("its follower has expired", config.isFileOpen());
        Company company = new Company("Gartetix");
        company.areas.add(area);
        // An area counts as active while one of its files is in force; once next is removed, only
        // expired plans remain.
        assertEquals(1, company.getActiveAreas().size());
        area.files.remove(next);
        assertTrue(company.getActiveAreas().isEmpty());
    }
}
