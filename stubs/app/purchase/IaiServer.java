/*
 * Stand-in for the in-app-item server (the shop's billing service), at the DeviceIdentity paths
 * under a base URL to give as the "shop_url" setting: iai/3/nonce, iai/3/in_app_items and
 * iai/3/purchase/in_app_item. It asks for the Iai-Authorization token, hands out nonces, sells
 * nothing and knows no owned item: every purchase answers 402 (not paid).
 * Run alone: java -cp target/classes app.purchase.IaiServer
 */
package app.purchase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IaiServer {

    public final HttpServer http;
    /** Every request received: "METHOD path token". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final SecureRandom random = new SecureRandom();

    public IaiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base URL, usable as shop_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String token = exchange.getRequestHeaders().getFirst("Iai-Authorization");
        requests.add(method + " " + path + " " + token);
        if (token == null || token.isEmpty()) {
            answer(exchange, 401, error(401, "Iai-Authorization required"));
        } else if (path.endsWith("/iai/3/nonce")) {
            answer(exchange, 200, "{\"nonce\":\"" + new BigInteger(128, random).toString(16) + "\"}");
        } else if (path.endsWith("/iai/3/in_app_items")) {
            answer(exchange, 404, error(404, "no such in-app item"));
        } else if (path.endsWith("/iai/3/purchase/in_app_item") && method.equals("GET")) {
            answer(exchange, 200, "{\"in_app_items\":[]}");
        } else if (path.endsWith("/iai/3/purchase/in_app_item")) {
            answer(exchange, 402, error(402, "not paid"));
        } else {
            answer(exchange, 404, error(404, "not found"));
        }
    }

    static String error(int code, String description) {
        return "{\"error\":" + code + ",\"error_description\":\"" + description + "\"}";
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("shop_url=" + new IaiServer().url() + "api/");
    }
}
