/*
 * Exercises the engine's HTTP and Socket.IO calls against local servers: the test calls the
 * engine's Java interface and waits for the matching entries among the collected engine calls. A
 * JDK HttpServer answers every path and sets a session cookie, so cookies carried between requests
 * are visible; a Socket.IO server, created only by the socket test, checks events, acks and the
 * handshake cookie. Server threads record into a shared list that the test thread reads.
 */
package app.market;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.talrovo.kineticlib.KineticJavaInterface;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** HTTP and Socket.IO, with the test acting as the engine at step 4. */
@RunWith(RobolectricTestRunner.class)
public class HttpSocketTest {
    private LaunchFixture fixture;
    private KineticJavaInterface engine;
    private HttpServer http;
    private SocketIOServer io;
    /**
     * Copy-on-write because server threads append while the test thread reads and compares it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = LaunchFixture.launch();
        engine = fixture.host.engine.java;
        // Answers "METHOD body" (POST with 201) and sets a cookie; records method and Cookie header.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String method = ex.getRequestMethod();
            // The body echoes the method and the request body, so a GET answers "GET " with a
            // trailing space.
            byte[] answer = (method + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            // A request without a Cookie header is recorded as "GET null".
            seen.add(method + " " + ex.getRequestHeaders().getFirst("Cookie"));
            ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
            ex.sendResponseHeaders(method.equals("POST") ? 201 : 200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
    }

    @After
    public void tearDown() {
        if (io != null) {
            io.stop();
        }
        http.stop(0);
        fixture.close();
    }

    private String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Binds port 0 and releases it, giving a port with nothing listening on it at that moment.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Matches how the engine logs response bodies, e.g. "GET " becomes "[71, 69, 84, 32]".
     */
    private static String bytes(String text) {
        return Arrays.toString(text.getBytes(UTF_8));
    }

    /**
     * Fails with an AssertionError after ten seconds if the exact call never appears.
     */
    private void await(String call) {
        fixture.idleUntil(() -> fixture.engineCalls().contains(call));
    }

    private boolean called(String prefix) {
        return fixture.engineCalls().stream().anyMatch(c -> c.startsWith(prefix));
    }

    @Test
    public void requestsReachEngineWithCookiesAndCancelledOneDoesNot() throws Exception {
        engine.start_connect(1, new HttpGet(url() + "get"));
        await("JniOnHttpResponse(1, 200, " + bytes("GET ") + ")");
        HttpPost post = new HttpPost(url() + "post");
        post.setEntity(new StringEntity("a=1"));
        engine.start_connect(2, post);
        await("JniOnHttpResponse(2, 201, " + bytes("POST a=1") + ")");
        // The first GET carries no cookie; the server's sid=42 is then sent with the POST, so both
        // requests share one cookie store.
        assertEquals(Arrays.asList("GET null", "POST sid=42"), seen);

        engine.start_connect(3, new HttpGet(url() + "late"));
        engine.stop_connect(3);
        // Tasks run one after another: once the next answer is in, the cancelled one is done.
        engine.start_connect(4, new HttpGet(url() + "next"));
        await("JniOnHttpResponse(4, 200, " + bytes("GET ") + ")");
        assertFalse(called("JniOnHttpResponse(3") || called("JniOnHttpError(3"));
    }

    @Test
    public void unknownIndexCancelsNothingAndFailureReachesEngine() throws Exception {
        engine.start_connect(4, new HttpGet(url()));
        // Stopping an index that was never started must leave request 4 untouched, which the
        // awaited response shows.
        engine.stop_connect(99);
        await("JniOnHttpResponse(4, 200, " + bytes("GET ") + ")");

        // The port from freePort has no listener, so the connection is refused and the error names
        // HttpHostConnectException.
        engine.start_connect(5, new HttpGet("http://127.0.0.1:" + freePort() + "/"));
        fixture.idleUntil(() -> called("JniOnHttpError(5, org.apache.http.conn.HttpHostConnectException"));
    }

    @Test
    public void socketEventsAcksDisconnectAndFree() throws Exception {
        // Stand-in server: "echo" with an ack is answered "re:" + data; without one it is echoed
        // back as "any", asking the game for an ack.
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(freePort());
        io = new SocketIOServer(config);
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        io.addEventListener("echo", String.class, (client, data, ack) -> {
            if (ack.isAckRequested()) {
                ack.sendAckData("re:" + data);
            } else {
                client.sendEvent("any", new AckCallback<String>(String.class) {
                    @Override
                    public void onSuccess(String result) {
                        // The game's ack arrives on a server thread; the queue hands it to the
                        // test thread's poll.
                        answers.add(result);
                    }
                }, data);
            }
        });
        // Records the Cookie header of each handshake into seen.
        io.addConnectListener(client -> seen.add(client.getHandshakeData().getHttpHeaders().get("Cookie")));
        io.start();
        BasicClientCookie cookie = new BasicClientCookie("sid", "7");
        cookie.setDomain("127.0.0.1");
        fixture.host.cookieStore.addCookie(cookie);

        engine.socketio_connect(7, "http://127.0.0.1:" + config.getPort(), "echo", "echo");
        await("JniSocketIOOnConnect(7)");
        // The header arrives as "sid=7;", with a trailing semicolon.
        assertEquals(Arrays.asList("sid=7;"), seen);
        engine.socketio_send(7, "echo", new Object[]{"hi"});
        await("JniSocketIOOnAny(7, [hi], 0)");
        // The 0 reported in JniSocketIOOnAny is passed back here, and the server's ack callback
        // receives "ok".
        engine.socketio_send_callback(7, new Object[]{"ok"}, 0);
        assertEquals("ok", answers.poll(10, TimeUnit.SECONDS));
        engine.socketio_send_with_ack(7, "echo", new int[]{1}, new String[]{"reply"}, new Object[]{"q"});
        // The ack data comes back as [re:q] from the server's ack branch.
        await("JniSocketIOOnReceiveWithAckParams(7, echo, [1], [reply], [re:q], -1)");

        engine.socketio_disconnect(7);
        await("JniSocketIOOnDisconnect(7, io client disconnect)");
        // Freeing after the disconnect clears the host's socket field.
        engine.socketio_free(7);
        assertNull(fixture.host.socket);
    }

    @Test
    public void malformedSocketUrlToasts() {
        // The space in the path makes the URL unparseable; the exception text is shown in a toast
        // and no socket is kept.
        engine.socketio_connect(7, "http://127.0.0.1:1/a b", "echo", "echo");
        fixture.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.URISyntaxException"));
        assertNull(fixture.host.socket);
    }
}
