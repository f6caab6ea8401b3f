// Stand-in for the settings server behind update/ApiInterface: a small HTTP server on this
// machine that answers POST /index with the settings JSON it is given (unityid, startappid,
// success, ver). ApiClient reaches it through the system property "settings.url".
package settings;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SettingsServer {

    /**
     * Serves settingsJson on the loopback address; port 0 picks a free one. The caller stops the
     * returned server.
     */
    public static HttpServer start(int port, String settingsJson) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index", exchange -> {
            byte[] body = settingsJson.getBytes(StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * The base URL that ApiClient takes for this server.
     */
    public static String baseUrl(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }
}
