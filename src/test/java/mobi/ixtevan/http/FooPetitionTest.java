/*
 * Runs FooPetition requests against an in-process com.sun HttpServer bound to a free loopback
 * port. Each test scripts the replies it wants in `replies`, and the server's single handler
 * records every request it receives into `requests`. The handler then blocks until the next
 * scripted reply is available. Recorder collects the PetitionListener callbacks, and waitFor keeps
 * idling the Robolectric main looper so that work posted to the main thread runs before the test
 * asserts on it. setUp builds a fresh server, activity and listener for each test. tearDown stops
 * the server and clears the session stored for the loopback host, so no state carries over into
 * the next test.
 */
package mobi.ixtevan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.base.PetitionListener;

/** FooPetition against a local server that answers the replies the test scripts. */
@RunWith(RobolectricTestRunner.class)
public class FooPetitionTest {

    /**
     * A new server is built for each test; url() reads its port back, because the port is chosen
     * only when the server is created.
     */
    private HttpServer server;
    /**
     * Each entry is a status code, a body, and then optional header name/value pairs. The handler
     * takes entries in FIFO order, one per request, so replies must be queued in the same order
     * the requests are made.
     */
    private final BlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
    /**
     * Filled on the server's threads and taken on the test thread; the blocking queue is what
     * hands each Seen across between them.
     */
    private final BlockingQueue<Seen> requests = new LinkedBlockingQueue<>();
    private Activity activity;
    /**
     * Rebuilt in setUp, so every list and counter it holds starts empty in each test.
     */
    private Recorder listener;

    /** the app's petition factories are protected; a subclass reaches them as comm.Petition does */
    static class TestPetition extends FooPetition {
        private TestPetition() {
            super("http://127.0.0.1/", null, 1, false);
        }

        /**
         * prepare(context) has to run before get, which builds a GET petition that hands its
         * result to a new BaseHandler.
         */
        static FooPetition call(Context context, String url) {
            prepare(context);
            return get(url, new BaseHandler(), false);
        }

        /**
         * Same order as call, but builds a postJSON petition; the first test later parses that
         * request's body as a JSON object.
         */
        static FooPetition callJSON(Context context, String url) {
            prepare(context);
            return postJSON(url, new BaseHandler(), false);
        }
    }

    /** a request as the server received it */
    static class Seen {
        String method;
        String query;
        /**
         * Header lookups on com.sun Headers ignore case, which is why "x-session" finds the header
         * the app sent as "X-Session".
         */
        Headers headers;
        String body;
    }

    /** what the app's PetitionListener is told */
    static class Recorder extends PetitionListener {
        final List<BaseHandler> successes = new ArrayList<>();
        final List<Boolean> fromCache = new ArrayList<>();
        final List<String> exceptions = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        int failed;

        Recorder(Activity activity) {
            super(activity);
        }

        @Override
        public void onSuccessful(Object result, boolean cached) {
            successes.add((BaseHandler) result);
            fromCache.add(cached);
        }

        /**
         * Records the exception name and the handler's message in two parallel lists. The
         * outdated-version case asserts that this method is never reached.
         */
        @Override
        protected boolean handleException(String exception, BaseHandler handler) {
            exceptions.add(exception);
            messages.add(handler.getMessage());
            return true;
        }

        @Override
        public void onFailed() {
            // Counts failure callbacks; the failure test expects the count to reach 1 and then 2,
            // one for each failing reply.
            failed++;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 makes HttpServer use the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a handler that is blocked waiting for a reply leave the other
        // requests free to be accepted; the cache test depends on this while its second request
        // waits.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                Seen seen = new Seen();
                seen.method = exchange.getRequestMethod();
                // getQuery() is null when the URL has no query string, which the login test allows
                // for.
                seen.query = exchange.getRequestURI().getQuery();
                seen.headers = exchange.getRequestHeaders();
                seen.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                // The request is recorded before waiting for a reply, so the test can inspect a
                // request whose answer it has not scripted yet.
                requests.add(seen);
                // Waits up to 10 s, the same limit waitFor uses on the test side.
                String[] reply = replies.poll(10, TimeUnit.SECONDS);
                byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
                // The header pairs start at index 2. For {"200", body, "X-Session", "token-42"},
                // i=2 sets X-Session to token-42, and i=4 ends the loop.
                for (int i = 2; i < reply.length; i += 2) {
                    exchange.getResponseHeaders().set(reply[i], reply[i + 1]);
                }
                // The length is the UTF-8 byte count rather than the character count, and the
                // headers must be sent before the body stream is written.
                exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; no response is sent in this case.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // setup() drives the activity through its creation lifecycle; it then serves as both the
        // petitions' context and the listener's activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new Recorder(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the token stored for this host, so a session set by one test cannot appear in the
        // headers of the next.
        FooSession.setSession("127.0.0.1", null);
    }

    /**
     * Reads 4096 bytes at a time until read returns -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/" + path;
    }

    private void reply(String... reply) {
        replies.add(reply);
    }

    /**
     * The response is spliced in unquoted, so callers pass JSON text, e.g. "{}" or an object
     * literal.
     */
    private static String ok(String response) {
        return "{\"meta\":{\"status\":\"OK\"},\"response\":" + response + "}";
    }

    /**
     * The arguments are inserted without escaping, so they must contain no quotes or backslashes
     * to keep the JSON valid.
     */
    private static String failed(String exception, String message) {
        return "{\"meta\":{\"status\":\"FAILED\"},\"response\":{\"exception\":\"" + exception + "\",\"message\":\"" + message + "\"}}";
    }

    /**
     * Checks the condition every 20 ms for up to 10 s, idling the main looper each time. The final
     * idle and check let a condition met right at the deadline still pass; otherwise the test
     * fails with "timed out".
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void run(String path) {
        TestPetition.call(activity, url(path)).setPetitionListener(listener).run();
    }

    /**
     * Caching is switched on before the listener is attached and the petition runs.
     */
    private void runCached(String path) {
        FooPetition petition = TestPetition.call(activity, url(path));
        petition.setShouldCache(true, true);
        petition.setPetitionListener(listener).run();
    }

    @Test
    public void sendsParamsParsesEnvelopeAndSendsBackTheSession() throws Exception {
        // The reply is queued before the request, so the handler answers at once; its X-Session
        // header is the token checked afterwards.
        reply("200", ok("{\"name\":\"Acme\"}"), "X-Session", "token-42");
        TestPetition.call(activity, url("things/get")).addParam("id", "7").setPetitionListener(listener).run();
        waitFor(() -> listener.successes.size() == 1);

        Seen first = requests.take();
        assertEquals("GET", first.method);
        // The check uses contains, so parameter order does not matter; client=android appears even
        // though the test never adds it.
        assertTrue(first.query, first.query.contains("id=7") && first.query.contains("client=android"));
        assertEquals("Acme", listener.successes.get(0).response.getString("name"));
        assertFalse(listener.fromCache.get(0));
        // The token from the reply header is stored under the host name.
        assertEquals("token-42", FooSession.getSession("127.0.0.1"));

        reply("200", ok("{}"));
        TestPetition.callJSON(activity, url("things/set")).addParam("name", "Acme").setPetitionListener(listener).run();
        waitFor(() -> listener.successes.size() == 2);
        Seen second = requests.take();
        // The second request must send the stored token back as a header.
        assertEquals("token-42", second.headers.getFirst("x-session"));
        // For the JSON post, the parameters, including the automatic client value, travel in the
        // body.
        org.json.JSONObject body = new org.json.JSONObject(second.body);
        assertEquals("Acme", body.getString("name"));
        assertEquals("android", body.getString("client"));
    }

    @Test
    public void loginSendsTheCredentialsInThePostBodyNotTheUrl() throws Exception {
        // The static server URLs are saved here and restored in finally, so redirecting them to
        // the local server does not leak into other tests.
        String server = FooPetition.getServer();
        String sandbox = FooPetition.getServerSandbox();
        FooPetition.setServer(url(""));
        FooPetition.setServersandbox(url(""));
        try {
            reply("200", ok("{}"));
            FooPetition.login(activity, "alice@acme.example", "alice-pass-1").setPetitionListener(listener).run();
            // Only the request matters here, so no waitFor is used; the poll's 20 s limit covers
            // the round trip.
            Seen login = requests.poll(20, TimeUnit.SECONDS);
            assertEquals("POST", login.method);
            // A null query means nothing went in the URL at all.
            assertFalse(login.query, login.query != null && login.query.contains("alice-pass-1"));
            assertTrue(login.body, login.body.contains("alice-pass-1"));
        } finally {
            FooPetition.setServer(server);
            FooPetition.setServersandbox(sandbox);
        }
    }

    @Test
    public void failedRepliesReachTheErrorPath() throws Exception {
        // a business exception goes to handleException with the server's message
        reply("200", failed("WrongCredentialsException", "Wrong email or password"));
        // A FAILED envelope that names an exception is routed to handleException rather than to
        // onSuccessful.
        run("users/login");
        waitFor(() -> listener.exceptions.size() == 1);
        assertEquals("WrongCredentialsException", listener.exceptions.get(0));
        assertEquals("Wrong email or password", listener.messages.get(0));
        assertTrue(listener.successes.isEmpty());

        // FAILED without exception: the server-error dialog, then onFailed
        reply("200", "{\"meta\":{\"status\":\"FAILED\"},\"response\":{}}");
        run("users/login");
        // onFailed is awaited only after the dialog has been dismissed; the second path counts one
        // failure only after the dialog has been shown and then dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(mobi.ixtevan.framework.R.string.server_error_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> listener.failed == 1);

        // a reply that is not the envelope: onRequestError, then onFailed
        reply("500", "<html>Internal error</html>");
        // A 500 status with an HTML body cannot be parsed as the envelope.
        run("users/login");
        waitFor(() -> listener.failed == 2);
        assertTrue(listener.successes.isEmpty());
    }

    @Test
    public void sessionBlockAndMaintenanceExceptionsBroadcastAndOutdatedAsksForUpdate() throws Exception {
        // Broadcasts are collected through LocalBroadcastManager for the three actions this test
        // expects.
        final List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter("logout");
        filter.addAction("blocked");
        filter.addAction("maintenanceMode");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        // Each pair maps an exception name to the action expected in its broadcast; the server's
        // message must arrive as the "message" extra.
        String[][] cases = {{"NotAuthorizedException", "logout"}, {"BlockedException", "blocked"},
                {"MaintenanceModeException", "maintenanceMode"}};
        for (String[] c : cases) {
            reply("200", failed(c[0], "because " + c[1]));
            run("things/get");
            // Waiting for a size of exactly 1 works because the list is cleared at the end of each
            // loop pass.
            waitFor(() -> broadcasts.size() == 1);
            assertEquals(c[1], broadcasts.get(0).getAction());
            assertEquals("because " + c[1], broadcasts.get(0).getStringExtra("message"));
            broadcasts.clear();
        }

        // The meta.update block supplies the update dialog's texts and its store link, even though
        // the envelope also names an exception.
        reply("200", "{\"meta\":{\"status\":\"FAILED\",\"update\":{\"title\":\"Update\",\"message\":\"Get 2.0\","
                + "\"ok\":\"Update now\",\"cancel\":\"Later\",\"url\":\"https://store.example/ray\"}},"
                + "\"response\":{\"exception\":\"OutdatedVersionException\",\"message\":\"Please update\"}}");
        run("things/get");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get 2.0", shadowOf(dialog).getMessage().toString());
        // The dialog is not cancelable, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button must start an activity whose data is the URL from meta.update and
        // must also finish the current activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("https://store.example/ray", store.getDataString());
        assertTrue(activity.isFinishing());
        // This exception produces neither a broadcast nor a handleException call.
        assertTrue(broadcasts.isEmpty());
        assertTrue(listener.exceptions.isEmpty());
    }

    @Test
    public void cachedRequestIsAnsweredFromTheCacheBeforeTheNetwork() throws Exception {
        // The first run fills the cache from the network; that success is not marked cached.
        reply("200", ok("{\"version\":1}"));
        runCached("things/list");
        waitFor(() -> listener.successes.size() == 1);
        assertFalse(listener.fromCache.get(0));

        // the server holds the second answer: the cached one is delivered first
        runCached("things/list");
        // No reply has been queued yet and the handler is blocked waiting, so this success can
        // only have come from the cache.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listener.successes.size());
        assertTrue(listener.fromCache.get(1));
        assertEquals(1, listener.successes.get(1).response.getInt("version"));

        // Queuing the reply releases the blocked handler; the third success carries the network's
        // version 2 and is not marked cached.
        reply("200", ok("{\"version\":2}"));
        waitFor(() -> listener.successes.size() == 3);
        assertFalse(listener.fromCache.get(2));
        assertEquals(2, listener.successes.get(2).response.getInt("version"));
    }
}
