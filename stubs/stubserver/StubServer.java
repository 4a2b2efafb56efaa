package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's servers (feedback, remote config, virus-library update, cleaner rule-data
 * update, recorder config, log query). It listens on loopback at {@link #PORT}; the app reaches it
 * through the setting {@code server_base_url} (res/values/config.xml). Each area registers its
 * request handlers in {@link #start()}.
 */
public final class StubServer {
    public static final int PORT = 18089;
    private static HttpServer server;

    private StubServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // Robolectric loads this class again in each sandbox: a server that an earlier sandbox left
        // running is kept JVM-wide under this key and stopped first.
        Object earlier = System.getProperties().get(StubServer.class.getName());
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        // handlers: one line an area
        CleanerHandlers.register(s);
        RecorderHandlers.register(s);
        AntivirusHandlers.register(s);
        LogServer.register(s);
        ShellHandlers.register(s);
        s.start();
        server = s;
        System.getProperties().put(StubServer.class.getName(), s);
    }

    public static synchronized void stop() {
        if (server != null) {
            System.getProperties().remove(StubServer.class.getName());
            server.stop(0);
            server = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT;
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void replyJson(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
