/*
 * Stand-in for the seeder device: its web interface that sets and reports the servo position. The
 * servo itself is not rebuilt; the device holds the position it was given.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * GET /pos.php?pos=N sets the position; GET /pos.php answers &lt;set_val&gt;N&lt;/set_val&gt;.
 * Both need the device's Basic credentials, else 401.
 */
public class SeederDevice {
    protected final String authorization;
    protected volatile int position;
    protected HttpServer server;

    public SeederDevice(String login, String password, int position) {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.position = position;
    }

    public SeederDevice start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/pos.php", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getPosition() {
        return position;
    }

    public void stop() {
        server.stop(0);
    }

    protected void handle(HttpExchange exchange) throws IOException {
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"seeder\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.matches("pos=\\d+")) {
            position = Integer.parseInt(query.substring(4));
        }
        byte[] body = ("<html><body><set_val>" + position + "</set_val></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
