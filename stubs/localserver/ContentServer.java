package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's content and config servers, on this machine only: it answers GET with the
 * file of the same path under the data set (stubs/data), 404 when there is none, and keeps the body
 * of each POST (the settings reports) in {@link #reports}. The key store's endpoints (res/raw/keys.json)
 * point at it.
 */
public final class ContentServer {

    public static final int PORT = 8089;

    public static final List<String> reports = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    private ContentServer() {
    }

    /** Starts the server once, serving files under {@code root}. */
    public static synchronized void start(File root) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
    }

    /** Starts it on the data set in stubs/data of the working directory. */
    public static void start() throws IOException {
        start(new File("stubs/data"));
    }

    private static void answer(HttpExchange exchange, File root) throws IOException {
        byte[] body;
        int code = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            reports.add(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            body = new byte[0];
        } else {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
                body = new byte[0];
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
