package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in server, shell part: stores and acknowledges feedback
 * (/gw/qdi.user.feedback.submit/1.0) and serves the remote config of the home screen
 * (/gw/qdi.client.config.get/1.0), and the terms page that About links to (/terms.html).
 */
public final class ShellHandlers {
    /** 1003: the feedback lacks its advice or contact. */
    public static final int CODE_INCOMPLETE = 1003;
    private static final List<JSONObject> FEEDBACKS = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The config this server hands out; at first no operate icon and no newer version than the first. */
    private static String config = "{\"operateEnabled\":false,\"latestVersionCode\":1,\"updateUrl\":\"\"}";
    /** The terms page that About links to. */
    private static final String TERMS = "<html><body><h2>Terms of service</h2>"
            + "<p>Mobile Security scans, cleans and locks on this phone. Feedback you send is stored"
            + " to improve the app.</p></body></html>";

    private ShellHandlers() {
    }

    public static void register(HttpServer server) {
        server.createContext("/gw/qdi.user.feedback.submit/1.0", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject request = JSON.parseObject(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8));
                JSONObject feedback = request == null ? null : request.getJSONObject("feedback");
                int code = CODE_INCOMPLETE;
                if (feedback != null && !isEmpty(feedback.getString("advise")) && !isEmpty(feedback.getString("contact"))) {
                    FEEDBACKS.add(feedback);
                    code = 0;
                }
                StubServer.replyJson(exchange, "{\"code\":" + code + "}");
            }
        });
        server.createContext("/gw/qdi.client.config.get/1.0", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.readBody(exchange);
                StubServer.replyJson(exchange, "{\"code\":0,\"config\":" + config() + "}");
            }
        });
        server.createContext("/terms.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.reply(exchange, 200, "text/html; charset=utf-8", TERMS.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Publishes a new config (a JSON object of the home's remote settings) for the next fetches. */
    public static synchronized void publish(String configJson) {
        config = configJson;
    }

    private static synchronized String config() {
        return config;
    }

    /** The feedback received so far, oldest first. */
    public static List<JSONObject> feedbacks() {
        synchronized (FEEDBACKS) {
            return new ArrayList<>(FEEDBACKS);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
