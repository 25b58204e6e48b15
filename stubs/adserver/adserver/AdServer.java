// Stand-in for the ad server (init, waterfall, notify, error reports) and the remote log collector
// that the SDK talks to, for tests and the README example. It answers init from the config's "init"
// object and a waterfall from the config's instances for the requested placement, and records every
// request body by endpoint. Config: {"init": <init response>, "placements": {"<id>": <waterfall
// response object or its instance list>}}. Run: java adserver.AdServer <port> <config.json>
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdServer {
    // Endpoint names, as the Retrofit interfaces declare them; any other path is the log collector.
    public static final String INIT = "init";
    public static final String WATERFALL = "waterfall";
    public static final String NOTIFY = "notify";
    public static final String ERRORS = "errors";
    public static final String LOG = "log";

    /** One request as the server received it. */
    public static final class Received {
        public final String endpoint;
        public final String body;

        Received(String endpoint, String body) {
            this.endpoint = endpoint;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private final JsonObject config;
    private final List<Received> received = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private boolean echo;

    public AdServer(String configJson) {
        config = JsonParser.parseString(configJson).getAsJsonObject();
    }

    /** Starts on 127.0.0.1:port (0 picks a free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** The base URL to put into HostSupplier.host and HostSupplier.loggerHost. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The requests received so far on one endpoint (INIT, WATERFALL, NOTIFY, ERRORS, LOG), in order. */
    public synchronized List<Received> requests(String endpoint) {
        List<Received> result = new ArrayList<>();
        for (Received r : received) if (r.endpoint.equals(endpoint)) result.add(r);
        return result;
    }

    /** Waits until an endpoint has received at least count requests or timeoutMs passes; returns them. */
    public synchronized List<Received> await(String endpoint, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests(endpoint).size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return requests(endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String endpoint = name.equals(INIT) || name.equals(WATERFALL) || name.equals(NOTIFY) || name.equals(ERRORS) ? name : LOG;
        synchronized (this) {
            received.add(new Received(endpoint, body));
            notifyAll();
        }
        if (echo) System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
        String reply = endpoint.equals(INIT) ? initResponse().toString()
                : endpoint.equals(WATERFALL) ? waterfallResponse(JsonParser.parseString(body).getAsJsonObject()).toString()
                : "{}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject initResponse() {
        JsonObject response = config.getAsJsonObject("init").deepCopy();
        if (!response.has("session_id")) response.addProperty("session_id", UUID.randomUUID().toString());
        return response;
    }

    private JsonObject waterfallResponse(JsonObject request) {
        JsonObject placements = config.getAsJsonObject("placements");
        JsonElement placement = placements == null ? null : placements.get(request.get("placement_id").getAsString());
        JsonObject response;
        if (placement != null && placement.isJsonObject()) {
            response = placement.getAsJsonObject().deepCopy();
        } else {
            response = new JsonObject();
            response.add("instances", placement != null ? placement.deepCopy() : new JsonArray());
        }
        if (!response.has("waterfall_id")) response.addProperty("waterfall_id", UUID.randomUUID().toString());
        if (!response.has("lifecycle_id")) response.addProperty("lifecycle_id", UUID.randomUUID().toString());
        return response;
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        server.echo = true;
        server.start(Integer.parseInt(args[0]));
        System.out.println("Ad server stand-in listening on " + server.url());
    }
}
