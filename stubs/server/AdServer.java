/*
 * Stand-in for the game's ad backend (not the real server). GET /Admin/Api?qd=<channel>&ver=<version>
 * answers 200 with the file <channel>.json of its data folder, 404 for a channel it has no file for.
 * Run alone: java stubs/server/AdServer.java [port, default 8081] [data folder, default stubs/server]
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

    public static HttpServer start(int port, final Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Admin/Api", exchange -> {
            String qd = null;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("qd=")) {
                    qd = pair.substring(3);
                }
            }
            Path file = qd != null && qd.matches("\\w+") ? data.resolve(qd + ".json") : null;
            boolean known = file != null && Files.isRegularFile(file);
            byte[] body = known ? Files.readAllBytes(file) : ("no ad data for channel " + qd).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", known ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(known ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        start(port, data);
        System.out.println("ad backend stand-in on http://127.0.0.1:" + port + "/Admin/Api, data in " + data.toAbsolutePath());
    }
}
