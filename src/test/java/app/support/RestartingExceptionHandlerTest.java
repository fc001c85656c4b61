/*
 * Drives the RestartingExceptionHandler that the app installs as default uncaught-exception
 * handler, with its defaultHandler replaced by one that records the crash and throws Ended.
 * Activities started through Robolectric become the handler's currentActivity. A crash then either
 * finishes that activity and starts it again with restart extras, or only hands the crash over.
 * The extras carry a System.nanoTime stamp; a crash within 15 s of it, or in a debuggable app, is
 * only handed over.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.gartetix.pgplanning.pgtime.AppTestSupport;
import es.gartetix.pgplanning.pgtime.MainActivity;

/**
 * J20: what the handler that AppContext installs does with a crash. After the restart it asks for,
 * the handler hands the crash to the previous handler and ends the process; the test's previous
 * handler (the handler's defaultHandler field) stops there, so the process goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class RestartingExceptionHandlerTest extends AppTestSupport {

    /**
     * Thrown in place of ending the process; crash catches only this type, so any other throwable
     * from the handler still fails the test.
     */
    private static final class Ended extends Error {
    }

    /**
     * Every throwable passed on, in order, including crashes that led to no restart.
     */
    private final List<Throwable> handedOver = new ArrayList<>();

    /** The installed handler, its previous handler replaced by one that records and stops. */
    private RestartingExceptionHandler installedHandler() {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof RestartingExceptionHandler);
        RestartingExceptionHandler handler = (RestartingExceptionHandler) installed;
        // Replacing the field rather than the thread default keeps the handler itself installed.
        handler.defaultHandler = (thread, ex) -> {
            handedOver.add(ex);
            throw new Ended();
        };
        return handler;
    }

    private void crash(RestartingExceptionHandler handler, Throwable ex) {
        try {
            handler.uncaughtException(Thread.currentThread(), ex);
        } catch (Ended expected) {
            return;
        }
        // Reached only when uncaughtException returned without calling defaultHandler.
        throw new AssertionError("the crash was not handed to the previous handler");
    }

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void releaseBuildRestartsTheLastActivityButNotAgainWithin15Seconds() {
        RestartingExceptionHandler handler = installedHandler();
        // setup takes the activity through resume, so currentActivity is the activity on screen.
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertSame("the tracker keeps the activity shown", main, handler.currentActivity);
        RuntimeException ex = new RuntimeException("crash");
        // Taken before the crash, so it bounds the restart stamp from below; the upper bound is
        // read in the assertion.
        long before = System.nanoTime();

        crash(handler, ex);

        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertNotNull("the activity is started again", restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("appExceptionHandler_restarted", false));
        long stamp = restart.getLongExtra("appExceptionHandler_lastrestarttimestamp", 0);
        assertTrue(stamp >= before && stamp <= System.nanoTime());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each is set while allowing others.
        assertEquals(flags, restart.getFlags() & flags);
        assertEquals(List.of(ex), handedOver);

        // the restarted activity crashes again at once: the crash is left to the previous handler
        MainActivity restarted = start(restart);
        RuntimeException again = new IllegalStateException("again");
        crash(handler, again);
        assertNull("no restart within 15 s of the last one", shadowOf(restarted).getNextStartedActivity());
        assertFalse(restarted.isFinishing());
        assertEquals(List.of(ex, again), handedOver);
    }

    @Test
    public void restartsAgainOnce15SecondsPassedButNeverInADebugBuild() {
        RestartingExceptionHandler handler = installedHandler();
        MainActivity later = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("appExceptionHandler_restarted", true)
                .putExtra("appExceptionHandler_lastrestarttimestamp", System.nanoTime() - 15_000_000_000L));
        crash(handler, new IllegalStateException("later"));
        assertNotNull("restarted again once 15 s have passed", shadowOf(later).getNextStartedActivity());

        ApplicationInfo info = handler.application.getApplicationInfo();
        // The flag is set on the ApplicationInfo that handler.application returns, and the next
        // crash already sees it, so the handler reads it on each crash.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity debug = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        crash(handler, new IllegalStateException("debug"));
        assertNull("a debug build is never restarted", shadowOf(debug).getNextStartedActivity());
        assertFalse(debug.isFinishing());
        // Both crashes of this test are handed over, restarted or not.
        assertEquals(2, handedOver.size());
    }
}
