package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote log servers. Over the mtop gateway path it hands out the queued remote
 * log tasks (getTask) and keeps the task results (putTaskRes), both encrypted as the security
 * component does; {@code /push2.do} takes realtime log uploads and keeps their bodies.
 */
public final class LogServer {

    private static final String KEY = "t_remote_debugger";
    private static final Queue<String> TASKS = new ConcurrentLinkedQueue<String>();
    private static final List<JSONObject> RESULTS = new CopyOnWriteArrayList<JSONObject>();
    private static final List<byte[]> UPLOADS = new CopyOnWriteArrayList<byte[]>();

    private LogServer() {
    }

    public static void register(HttpServer server) {
        server.createContext("/mtop/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = "POST".equals(exchange.getRequestMethod())
                        ? new String(StubServer.readBody(exchange), StandardCharsets.UTF_8)
                        : exchange.getRequestURI().getRawQuery();
                JSONObject params = JSON.parseObject(URLDecoder.decode(query.substring("data=".length()), "UTF-8"));
                String path = exchange.getRequestURI().getPath();
                JSONObject reply = new JSONObject();
                JSONObject data = new JSONObject();
                if (path.startsWith("/mtop/mtop.alibaba.motu.remote.getTask/")) {
                    String task = TASKS.poll();
                    if (task != null) {
                        data.put("data", new String(crypto().staticBinarySafeEncrypt(3, KEY, task.getBytes(StandardCharsets.UTF_8)),
                                StandardCharsets.UTF_8));
                    }
                } else if (path.startsWith("/mtop/mtop.alibaba.motu.remote.putTaskRes/")) {
                    byte[] result = crypto().staticBinarySafeDecrypt(3, KEY,
                            params.getString("resultData").getBytes(StandardCharsets.UTF_8));
                    RESULTS.add(JSON.parseObject(new String(result, StandardCharsets.UTF_8)));
                } else {
                    reply.put("ret", new String[] {"FAIL_SYS_API_NOT_FOUNDED::unknown api"});
                    StubServer.replyJson(exchange, reply.toJSONString());
                    return;
                }
                reply.put("ret", new String[] {"SUCCESS::ok"});
                reply.put("data", data);
                StubServer.replyJson(exchange, reply.toJSONString());
            }
        });
        server.createContext("/push2.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                UPLOADS.add(StubServer.readBody(exchange));
                StubServer.replyJson(exchange, "{\"success\":true}");
            }
        });
    }

    private static IStaticDataEncryptComponent crypto() {
        return SecurityGuardManager.getInstance(null).getStaticDataEncryptComp();
    }

    /** Queues a remote log task (JSON) for the next getTask. */
    public static void addTask(String taskJson) {
        TASKS.add(taskJson);
    }

    /** Task results received over putTaskRes, decrypted. */
    public static List<JSONObject> results() {
        return RESULTS;
    }

    /** Bodies of realtime log uploads received. */
    public static List<byte[]> uploads() {
        return UPLOADS;
    }
}
