/*
 * Every request goes through handle, which picks a reply by path alone and ignores the HTTP
 * method; unknown paths get an empty 200. Every link in the ad built by ad() points back at this
 * server, so fetching its image, click or impression URLs reaches the counters here, and "/click"
 * matches both /click/1 and /click/2. lastRequestBody and answer are volatile because the server's
 * threads and the test both use them.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the ad server (ad services are not rebuilt): a local HTTP server on 127.0.0.1.
 * POST /ad answers a native ad in SomaNativeAdBean's JSON shape for the requested adspace, or
 * 204 when adspace is empty, or the test's own answer when it sets one; GET /click and /impression count tracker hits; /landing and /img.png
 * are the ad's link and image. start() also points the SDK's "soma.ad.url" setting at it.
 */
public final class AdServerStub {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    public final AtomicInteger clicks = new AtomicInteger();
    public final AtomicInteger impressions = new AtomicInteger();
    public volatile String lastRequestBody;
    public volatile String answer;
    private final HttpServer server;
    public final String url;

    private AdServerStub(HttpServer server) {
        this.server = server;
        this.url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static AdServerStub start() throws IOException {
        AdServerStub stub = new AdServerStub(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        System.setProperty("soma.ad.url", stub.url + "/ad");
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int code = 200;
        if (path.equals("/ad")) {
            lastRequestBody = read(exchange.getRequestBody());
            String adSpace = param(lastRequestBody, "adspace");
            if (adSpace.isEmpty()) {
                code = 204;
            } else {
                body = (answer != null ? answer : ad(adSpace)).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/click")) {
            clicks.incrementAndGet();
        } else if (path.equals("/impression")) {
            impressions.incrementAndGet();
        } else if (path.equals("/img.png")) {
            body = PNG;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String ad(String adSpace) {
        return "{\"native\":{"
                + "\"assets\":[{\"id\":1,\"title\":{\"text\":\"Ad " + adSpace + "\"}},"
                + "{\"id\":2,\"img\":{\"type\":3,\"url\":\"" + url + "/img.png\",\"w\":320,\"h\":480}}],"
                + "\"link\":{\"url\":\"" + url + "/landing\","
                + "\"clicktrackers\":[\"" + url + "/click/1\",\"" + url + "/click/2\"]},"
                + "\"eventtrackers\":[{\"event\":1,\"method\":1,\"url\":\"" + url + "/impression\"}]}}";
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) {
                return parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
