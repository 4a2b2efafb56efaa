package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in server, junk cleaner part: answers the data file request
 * /gw/qdi.client.libfile.get/1.0 with the "cleanerFile" ({url, md5, version}) of the cleaner's
 * rule database and the "recorderFile" of {@link RecorderHandlers}, and hands out that rule
 * database as a zip holding pkgcache_all.db at /files/pkgcache.zip. The database it holds starts
 * as the app's own rule data (src/main/assets/pkgcache_basic.db) at version 1.
 */
public final class CleanerHandlers {
    public static final String PATH = "/files/pkgcache.zip";
    private static int version = 1;
    private static byte[] database;

    private CleanerHandlers() {
    }

    public static void register(HttpServer server) {
        server.createContext("/gw/qdi.client.libfile.get/1.0", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.readBody(exchange);
                StubServer.replyJson(exchange, "{\"code\":0,\"libFiles\":{\"cleanerFile\":" + cleanerFileJson()
                        + ",\"recorderFile\":" + RecorderHandlers.recorderFileJson() + "}}");
            }
        });
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.readBody(exchange);
                StubServer.reply(exchange, 200, "application/zip", zip());
            }
        });
    }

    /** Publishes a new rule database (the bytes of an SQLite file) under the next version. */
    public static synchronized void publish(byte[] pkgcacheDb) {
        database = pkgcacheDb;
        version++;
    }

    public static synchronized String cleanerFileJson() throws IOException {
        return "{\"url\":\"" + StubServer.baseUrl() + PATH + "\",\"md5\":\"" + md5(zip()) + "\",\"version\":" + version + "}";
    }

    private static synchronized byte[] zip() throws IOException {
        if (database == null) {
            database = Files.readAllBytes(Paths.get("src/main/assets/pkgcache_basic.db"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("pkgcache_all.db");
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(database);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
