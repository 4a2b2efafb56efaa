package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in server, call recorder part: the recorder config (the adapter list of recorder mode and
 * capability per phone model and SDK). It is handed out as a zip holding recorder_adapter.json at
 * /files/recorder_adapter.zip; {@link #recorderFileJson()} is the "recorderFile" entry
 * ({url, md5, version}) that the answer of /gw/qdi.client.libfile.get/1.0 carries for it.
 */
public final class RecorderHandlers {
    public static final String PATH = "/files/recorder_adapter.zip";
    private static int version = 1;
    private static String adapters = "[]";

    private RecorderHandlers() {
    }

    public static void register(HttpServer server) {
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.readBody(exchange);
                StubServer.reply(exchange, 200, "application/zip", zip());
            }
        });
    }

    /** Publishes a new adapter list (a JSON array of {model, sdk, mode, cap}) under the next version. */
    public static synchronized void publish(String adapterJson) {
        adapters = adapterJson;
        version++;
    }

    public static synchronized String recorderFileJson() {
        return "{\"url\":\"" + StubServer.baseUrl() + PATH + "\",\"md5\":\"" + md5(zip()) + "\",\"version\":" + version + "}";
    }

    private static synchronized byte[] zip() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("recorder_adapter.json");
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(adapters.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
