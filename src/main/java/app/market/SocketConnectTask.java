/*
 * Creates a Socket.IO client for socketUrl in game.socket, attaches the game's connect,
 * connect-error, timeout, disconnect and any handlers, then calls connect(). Each transport the
 * client's manager opens gets a requestHeaders hook that adds the stored cookies whose domain
 * matches the host of endpoint. Endpoint is used for nothing else.
 */
package app.market;

import android.widget.Toast;

import io.socket.client.IO;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.cookie.Cookie;

public class SocketConnectTask implements Runnable {
    public final GameActivity game;
    public final String endpoint;
    public final String socketUrl;

    public SocketConnectTask(GameActivity game, String endpoint, String socketUrl) {
        this.game = game;
        this.endpoint = endpoint;
        this.socketUrl = socketUrl;
    }

    @Override
    public void run() {
        try {
            URI endpointUrl = new URI(endpoint);
            IO.Options options = new IO.Options();
            // There is no automatic reconnect: after a drop, a new SocketConnectTask must run.
            options.reconnection = false;
            options.transports = new String[]{"websocket"};
            // With a negative timeout, the manager arms no connect timer.
            options.timeout = -1L;

            game.socket = IO.socket(socketUrl, options);
            game.socket.on("connect", game.onConnect);
            game.socket.on("connect_error", game.onConnectError);
            game.socket.on("connect_timeout", game.onConnectTimeout);
            game.socket.on("disconnect", game.onDisconnect);
            game.socket.on("any", game.onAny);
            // Hooking the manager's transport event reaches each transport it creates, not only
            // the first.
            game.socket.io().on("transport", new Emitter.Listener() {
                @Override
                public void call(Object... transportArgs) {
                    ((Transport) transportArgs[0]).on("requestHeaders", new Emitter.Listener() {
                        @Override
                        public void call(Object... headerArgs) {
                            // Send the stored cookies that belong to the endpoint's host.
                            if (game.cookieStore != null) {
                                TreeMap<String, List<String>> headers = (TreeMap<String, List<String>>) headerArgs[0];
                                List<String> cookieValues = new ArrayList<>();
                                List<Cookie> cookies = game.cookieStore.getCookies();
                                for (int i = 0; i < cookies.size(); i++) {
                                    Cookie cookie = cookies.get(i);
                                    // Only an exact match is sent: a cookie set for a parent
                                    // domain of the host is left out, and null cookies are
                                    // skipped.
                                    if (cookie != null && cookie.getDomain().equals(endpointUrl.getHost())) {
                                        // Each entry looks like sid=abc; with its own trailing
                                        // semicolon.
                                        cookieValues.add(cookie.getName() + "=" + cookie.getValue() + ";");
                                    }
                                }
                                // This replaces any Cookie header already there; with no match, an
                                // empty list is put.
                                headers.put("Cookie", cookieValues);
                            }
                        }
                    });
                }
            });
            game.socket.connect();
        } catch (URISyntaxException e) {
            // This is raised by a malformed endpoint or socketUrl, and game.socket keeps what it
            // held before.
            Toast.makeText(game.appContext, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
