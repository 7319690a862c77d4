/*
 * Stand-in for the map server, which renders a field's result maps and serves pack.zip. No
 * renderer is rebuilt: each zip holds a plain placeholder image from stubs/server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /Maps/PrintResultsMap/?scale=S&fieldId=N answers a zip with the map image "map-S.png";
 * GET /pack.zip a zip with p1.gif.
 */
public class MapServer {
    protected final String folder;
    protected HttpServer server;

    /** @param folder where map.png and p1.gif lie */
    public MapServer(String folder) {
        this.folder = folder;
    }

    public MapServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Maps/PrintResultsMap/", this::map);
        server.createContext("/pack.zip", exchange -> send(exchange, zip("p1.gif", "p1.gif")));
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected void map(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (!query.matches("scale=\\d+&fieldId=\\d+")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, zip("map-" + query.replaceAll("scale=(\\d+)&.*", "$1") + ".png", "map.png"));
    }

    protected byte[] zip(String entryName, String file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(Files.readAllBytes(Paths.get(folder, file)));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    protected static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
