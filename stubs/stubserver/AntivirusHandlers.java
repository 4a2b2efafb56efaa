package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wlc.service.app.bean.Const;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the virus-scan cloud (zeus.CloudServiceImpl): pattern update ({@code /app/update}),
 * cloud scan ({@code /app/scan}) and virus details ({@code /app/queryVirusInfo}). It answers from the
 * pattern list it holds (the format of the app's asset zf.ags): at start the list the app ships,
 * later the one last {@link #publish published}. Replies are {@code {"code":200,"data":...}}.
 */
public final class AntivirusHandlers {
    private static volatile String patterns;

    private AntivirusHandlers() {
    }

    /** Releases a new pattern list (header {@code #zeus v= ts=}, then tab-separated entries). */
    public static void publish(String list) {
        patterns = list;
    }

    static void register(HttpServer server) {
        server.createContext("/app/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject param = JSON.parseObject(query(exchange).get("data"));
                String[] lines = patterns().split("\n");
                long ts = Long.parseLong(lines[0].substring(lines[0].indexOf("ts=") + 3).trim());
                JSONObject res = new JSONObject();
                res.put("timestamp", ts);
                if (param.getLongValue("timestamp") >= ts) {
                    res.put("type", "NoNeedUpdate");
                } else {
                    res.put("type", "NormalUpdate");
                    if (!param.getBooleanValue("checkOnly")) {
                        // the client's list is known only by its time: the patch adds every entry
                        StringBuilder patch = new StringBuilder(lines[0].trim()).append('\n');
                        int added = 0;
                        for (int i = 1; i < lines.length; i++) {
                            if (lines[i].trim().length() > 0) {
                                patch.append('+').append(lines[i].trim()).append('\n');
                                added++;
                            }
                        }
                        res.put("data", Base64.getEncoder().encodeToString(
                                patch.toString().getBytes(StandardCharsets.UTF_8)));
                        res.put("removeds", 0);
                        res.put("updateds", added);
                    }
                }
                reply(exchange, 200, res);
            }
        });
        server.createContext("/app/scan", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject body = JSON.parseObject(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8));
                JSONObject results = new JSONObject();
                for (Object o : body.getJSONObject("scanRequest").getJSONArray("params")) {
                    JSONObject param = (JSONObject) o;
                    String hash = "APK_HASH_MD5".equals(param.getString("type")) ? param.getString("data") : null;
                    String[] entry = find("md5", hash);
                    if (entry == null) {
                        entry = find("pkg", param.getString("pkgName"));
                    }
                    JSONObject result = new JSONObject();
                    result.put("resultCode", entry != null ? "UNSAFE" : "UNKNOWN");
                    if (entry != null) {
                        result.put("virusInfo", virusInfo(entry));
                    }
                    results.put(param.getString("id"), result);
                }
                reply(exchange, 200, results);
            }
        });
        server.createContext("/app/queryVirusInfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = query(exchange).get("data");
                for (String line : patterns().split("\n")) {
                    String[] e = line.trim().split("\t");
                    if (e.length == 6 && e[2].equals(id)) {
                        reply(exchange, 200, virusInfo(e));
                        return;
                    }
                }
                reply(exchange, 404, null);
            }
        });
    }

    private static String patterns() throws IOException {
        if (patterns == null) {
            patterns = new String(Files.readAllBytes(new File("src/main/assets/zf.ags").toPath()), StandardCharsets.UTF_8);
        }
        return patterns;
    }

    private static String[] find(String kind, String value) throws IOException {
        for (String line : patterns().split("\n")) {
            String[] e = line.trim().split("\t");
            if (e.length == 6 && e[0].equals(kind) && e[1].equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

    private static JSONObject virusInfo(String[] entry) {
        JSONObject info = new JSONObject();
        info.put("id", Integer.parseInt(entry[2]));
        info.put("name", entry[5]);
        info.put("type", Const.VirusType.fromInt(Integer.parseInt(entry[3])).name());
        info.put("level", Const.RiskLevel.fromInt(Integer.parseInt(entry[4])).name());
        info.put("desc", entry[5] + " is listed in the virus library");
        return info;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        String raw = URI.create(exchange.getRequestURI().toString()).getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int code, Object data) throws IOException {
        JSONObject res = new JSONObject();
        res.put("code", code);
        if (data != null) {
            res.put("data", data);
        }
        StubServer.replyJson(exchange, res.toJSONString());
    }
}
