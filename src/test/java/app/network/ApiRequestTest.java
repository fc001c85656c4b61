/*
 * Sends ApiRequest objects built by ApduCommands.postRequest to a StubServer on a loopback port
 * and records the callbacks in order. Each test starts its own server and points the pgtime.server
 * system property at it, so requests written against HOST reach the local server, which keeps each
 * request as JSON for inspection. The tests check the order start, answer or error, finish for a
 * plain answer, a refused login form, a refused JSON body and a closed port.
 */
package app.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.location.ApduCommands;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pgtime.stub.StubServer;

/** Requests of the app against the stand-in web API on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * The function query parameter is what the StubServer reads, as the first test's recorded
     * request shows.
     */
    private static final String HOST = "https://service.example/androidPost_v5.php?function=";

    private StubServer server;
    /**
     * Callback names in arrival order; the tests compare the whole list, so a missing or doubled
     * callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    private JSONObject answer;
    private VolleyError error;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // Set after start because the base URL holds the port the OS chose for port 0.
        System.setProperty("pgtime.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Clearing it keeps later tests from sending to the stopped server.
        System.clearProperty("pgtime.server");
        server.stop();
    }

    /** Sends the request as the app does and idles the main looper until it has finished. */
    private void send(ApiRequest request) throws Exception {
        request.startListener = () -> events.add("start");
        request.finishListener = () -> events.add("finish");
        request.execute(RuntimeEnvironment.getApplication());
        // Callbacks are posted to the main looper, which Robolectric runs only when idled, so the
        // loop idles it until "finish" or 15 s have passed; on timeout it returns and the event
        // assertion fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (!events.contains("finish") && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private JsonResultListener toAnswer() {
        return response -> { events.add("answer"); answer = response; };
    }

    private ErrorCallback toError() {
        return e -> { events.add("error"); error = e; };
    }

    @Test
    public void answerReachesListenerBetweenStartAndFinish() throws Exception {
        // The null is cast so the call picks the form-field overload rather than the JSONObject
        // one.
        send(ApduCommands.postRequest(HOST + "checkClock", (Map<String, String>) null, toAnswer(), toError()));

        assertEquals(List.of("start", "answer", "finish"), events);
        assertEquals("ok", answer.getString("resultado"));
        assertTrue(answer.getJSONObject("ServerTime").has("server_time"));
        // Sent to the stand-in server with the path and query as written.
        assertEquals("checkClock", server.requests().get(0).getString("function"));
    }

    @Test
    public void refusalOfFormFieldsReachesListener() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("emailUser", "nobody@example.com");
        params.put("passUser", "0");
        send(ApduCommands.postRequest(HOST + "checkLogin", params, toAnswer(), toError()));

        assertEquals(List.of("start", "answer", "finish"), events);
        assertEquals("error", answer.getString("resultado"));
        assertEquals("USER_OR_PASS_NOT_VALID", answer.getString("result_str"));
        assertEquals("nobody@example.com",
                server.requests().get(0).getJSONObject("params").getString("emailUser"));
    }

    @Test
    public void refusalOfJsonBodyReachesListener() throws Exception {
        JSONObject body = new JSONObject().put("nQuery", "QUERY_EMPLEADOS").put("token", "no-such-token")
                .put("tokenOrigin", "PGTIME");
        send(ApduCommands.postRequest(HOST + "consultar", body, toAnswer(), toError()));

        assertEquals(List.of("start", "answer", "finish"), events);
        assertEquals("INVALID_TOKEN_OR_NOT_CONFIGURED", answer.getString("result_str"));
    }

    @Test
    public void unreachableServerReachesErrorCallback() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the OS; closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This overrides the property set in startServer; stopServer still clears it.
        System.setProperty("pgtime.server", "http://127.0.0.1:" + closedPort + "/");
        send(ApduCommands.postRequest(HOST + "checkClock", (Map<String, String>) null, toAnswer(), toError()));

        assertEquals(List.of("start", "error", "finish"), events);
        assertTrue(String.valueOf(error), error instanceof NoConnectionError);
    }
}
