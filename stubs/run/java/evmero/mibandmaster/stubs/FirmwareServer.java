package evmero.mibandmaster.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Stands in for the firmware server that FirmwareUpdater asks. A small HTTP server on 127.0.0.1 (a free port)
 * that holds the files it is given (put) and answers:
 * - "<Type>.php?v=..." with the version list of the newest file it holds named "<Type>_<version>.fw" or ".res":
 *   "version=<version>", "crc32=<its CRC32>" and, when it holds "MiBand2.ft", "font_crc32=<that CRC32>";
 * - "<file name>" with that file; anything else with 404.
 * Point the app at it with FirmwareUpdater.flashAddress = server.url().
 */
public class FirmwareServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/firmware/", this::answer);
        server.start();
    }

    public static FirmwareServer start() throws IOException {
        return new FirmwareServer();
    }

    public FirmwareServer put(String name, byte[] data) {
        files.put(name, data);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/firmware/";
    }

    public void stop() {
        server.stop(0);
    }

    public static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/firmware/".length());
        requests.add(name);
        byte[] body = null;
        if (name.endsWith(".php")) {
            String type = name.substring(0, name.length() - ".php".length());
            String newest = null;
            for (String file : files.keySet()) {
                if (file.startsWith(type + "_") && (file.endsWith(".fw") || file.endsWith(".res"))) {
                    String version = file.substring(type.length() + 1, file.lastIndexOf('.'));
                    if (version.matches("[0-9.]+") && (newest == null || compare(version, newest) > 0)) newest = version;
                }
            }
            if (newest != null) {
                String file = files.containsKey(type + "_" + newest + ".fw") ? type + "_" + newest + ".fw" : type + "_" + newest + ".res";
                String text = "version=" + newest + "\ncrc32=" + crc32(files.get(file)) + "\n";
                if (files.containsKey("MiBand2.ft")) text += "font_crc32=" + crc32(files.get("MiBand2.ft")) + "\n";
                body = text.getBytes(StandardCharsets.UTF_8);
            }
        } else {
            body = files.get(name);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares dotted version numbers part by part. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
