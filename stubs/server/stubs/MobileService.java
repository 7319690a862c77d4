/*
 * Stand-in for the SOAP server MobileService.svc (Download, Upload, UploadStations), which can't be
 * had here. It keeps the logins, their farmers and the uploaded stations in memory, loaded from a
 * JSON file (stubs/server/data.json).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.1 at /MobileService.svc, namespace http://tempuri.org/; each call carries login and
 * password.
 */
public class MobileService {
    public static final String NAMESPACE = "http://tempuri.org/";
    public static final String ACTION_PREFIX = NAMESPACE + "IMobileService/";

    /** The data file: {"Users":[{"Login":..,"Password":..,"Farmers":[..]}]}. */
    protected final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    /** Upload chunks by login and message id, in the order of their index. */
    protected final Map<String, Map<Integer, String>> chunks = new HashMap<String, Map<Integer, String>>();
    protected HttpServer server;

    public MobileService(String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("Users")) {
            JsonObject object = user.getAsJsonObject();
            object.add("Stations", new JsonArray());
            users.put(object.get("Login").getAsString(), object);
        }
    }

    public MobileService start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/MobileService.svc", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonArray getFarmers(String login) {
        return users.get(login).getAsJsonArray("Farmers");
    }

    public synchronized JsonArray getStations(String login) {
        return users.get(login).getAsJsonArray("Stations");
    }

    protected void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Element call = firstElement(body(exchange));
            String method = call.getLocalName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (action == null || !action.replace("\"", "").equals(ACTION_PREFIX + method)) {
                throw new IllegalArgumentException("Unknown SOAPAction: " + action);
            }
            Map<String, String> args = new HashMap<String, String>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    args.put(n.getLocalName(), n.getTextContent());
                }
            }
            answer = result(method, call(method, args));
        } catch (Exception ex) {
            status = 500;
            answer = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(ex.getMessage()) + "</faultstring></s:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + answer + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    protected synchronized String call(String method, Map<String, String> args) {
        JsonObject user = users.get(args.get("login"));
        if (user == null || !user.get("Password").getAsString().equals(args.get("password"))) {
            throw new IllegalArgumentException("Wrong login or password");
        }
        JsonArray farmers = user.getAsJsonArray("Farmers");
        switch (method) {
            case "Download":
                JsonObject result = new JsonObject();
                result.add("Farmers", farmers);
                return new Gson().toJson(result);
            case "Upload": {
                // messageId is "<id>_<index>_<count>"; the chunks make up {"Farmers":[...]}.
                String[] parts = args.get("messageId").split("_");
                String key = args.get("login") + "_" + parts[0];
                Map<Integer, String> message = chunks.get(key);
                if (message == null) {
                    message = new LinkedHashMap<Integer, String>();
                    chunks.put(key, message);
                }
                message.put(Integer.parseInt(parts[1]), args.get("fieldsXml"));
                int count = Integer.parseInt(parts[2]);
                if (message.size() == count) {
                    StringBuilder json = new StringBuilder();
                    for (int i = 1; i <= count; i++) {
                        json.append(message.get(i));
                    }
                    chunks.remove(key);
                    merge(farmers, JsonParser.parseString(json.toString()).getAsJsonObject().getAsJsonArray("Farmers"));
                }
                return "true";
            }
            case "UploadStations":
                user.getAsJsonArray("Stations").addAll(JsonParser.parseString(args.get("stationsXml")).getAsJsonObject().getAsJsonArray("Stations"));
                return "true";
            default:
                throw new IllegalArgumentException("Unknown method: " + method);
        }
    }

    /**
     * A field with Id 0 joins its farmer under a new id; another takes the place of the field with
     * its Id.
     */
    protected void merge(JsonArray farmers, JsonArray uploaded) {
        long maxId = 0;
        for (JsonElement farmer : farmers) {
            for (JsonElement field : farmer.getAsJsonObject().getAsJsonArray("Fields")) {
                maxId = Math.max(maxId, field.getAsJsonObject().get("Id").getAsLong());
            }
        }
        for (JsonElement item : uploaded) {
            JsonObject farmer = find(farmers, item.getAsJsonObject().get("Id").getAsLong());
            if (farmer == null) {
                throw new IllegalArgumentException("Unknown farmer: " + item.getAsJsonObject().get("Id"));
            }
            JsonArray fields = farmer.getAsJsonArray("Fields");
            for (JsonElement element : item.getAsJsonObject().getAsJsonArray("Fields")) {
                JsonObject field = element.getAsJsonObject();
                long id = field.get("Id").getAsLong();
                JsonObject stored = id == 0 ? null : find(fields, id);
                if (stored == null) {
                    field.addProperty("Id", id == 0 ? ++maxId : id);
                    fields.add(field);
                } else {
                    for (Map.Entry<String, JsonElement> member : field.entrySet()) {
                        stored.add(member.getKey(), member.getValue());
                    }
                }
            }
        }
    }

    protected static JsonObject find(JsonArray items, long id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("Id").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    protected static Element body(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        byte[] request = exchange.getRequestBody().readAllBytes();
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        return firstElement(envelope);
    }

    protected static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Empty element: " + parent.getLocalName());
    }

    protected static String result(String method, String value) {
        return "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + escape(value) + "</"
                + method + "Result></" + method + "Response>";
    }

    protected static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
