package evmero.mibandmaster.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the app-update server that MainService.checkForUpdate asks for the latest version code.
 * A small HTTP server on 127.0.0.1 (a free port) that answers every GET with the version code it was given,
 * as one line, and counts the requests. Point the app at it with MainService.updateCheckUrl = server.url().
 */
public class UpdateServer {
    public final AtomicInteger requests = new AtomicInteger();
    public volatile int version;
    private final HttpServer server;

    private UpdateServer(int version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts a server that reports the given version code. */
    public static UpdateServer start(int version) throws IOException {
        return new UpdateServer(version);
    }

    /** The address to put into MainService.updateCheckUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mbm_last_version.php";
    }

    public void stop() {
        server.stop(0);
    }
}
