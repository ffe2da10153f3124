// Stand-in for the app's web API (test side). Not the real service: a small HTTP server on
// 127.0.0.1 that answers the RESTWebService paths (and the classroom / classroom chat paths, the
// legal pages and the uploaded profile pictures) from in-memory data seeded from
// stubs/api/data/api-data.json, and records every request it receives.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In tests: {@code ApiStandIn.shared()} (port xeropan.api.port) and {@link #reset()} between tests.
 * Or start with {@code ApiStandIn.start(0)} (returns the bound port), point the app at
 * {@code "http://127.0.0.1:" + port + "/"} (system properties xeropan.endpoint and
 * xeropan.chat.endpoint), then read {@link #requests()} to see what the app sent. A test may change
 * the data before or between calls ({@link #setUpdateRequired}, {@link #setEuropeanCountry},
 * {@link #data()} ...). Each start() reloads the seed data and clears the recorded requests.
 *
 * The seed file is found, in order: system property xeropan.api.data (a path), class path resource
 * /api-data.json, stubs/api/data/api-data.json under the working directory or one of its parents.
 */
public final class ApiStandIn {
    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static volatile ApiRoutes routes;
    private static final List<Recorded> REQUESTS = Collections.synchronizedList(new ArrayList<Recorded>());

    /**
     * Key of a System property holding a Runnable that stops the running server. It is a JDK type,
     * so a copy of this class in another class loader (another Robolectric sandbox) can stop it.
     */
    private static final String STOPPER_KEY = "xeropan.api.standin.stopper";
    private static ApiStandIn shared;

    private ApiStandIn() {
    }

    /**
     * The stand-in of this JVM on port xeropan.api.port (any free port when it is not set), started
     * on the first call; later calls return the same handle (the static methods below work on it,
     * e.g. {@code ApiStandIn.shared().reset()}). If another class loader's copy of this class holds
     * the port, that copy is stopped and this one takes the port over with fresh seed data.
     */
    public static ApiStandIn shared() throws IOException {
        synchronized (LOCK) {
            if (shared == null || server == null) {
                int port = Integer.getInteger("xeropan.api.port", 0);
                Object stopper = System.getProperties().get(STOPPER_KEY);
                if (stopper instanceof Runnable) {
                    ((Runnable) stopper).run();
                }
                BindException failure = null;
                for (int attempt = 0; attempt < 20; attempt++) {
                    try {
                        start(port);
                        failure = null;
                        break;
                    } catch (BindException e) {
                        failure = e;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException interrupted) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                if (failure != null) {
                    throw failure;
                }
                shared = new ApiStandIn();
            }
            return shared;
        }
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port), replacing a running one. */
    public static int start(int port) throws IOException {
        synchronized (LOCK) {
            stop();
            routes = new ApiRoutes(loadSeed());
            REQUESTS.clear();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", ApiStandIn::handle);
            s.start();
            server = s;
            System.getProperties().put(STOPPER_KEY, (Runnable) ApiStandIn::stop);
            return s.getAddress().getPort();
        }
    }

    /**
     * Reloads the seed data and clears the recorded requests, keeping the server (and its port):
     * for tests that share one running stand-in.
     */
    public static void reset() throws IOException {
        synchronized (LOCK) {
            routes = new ApiRoutes(loadSeed());
            REQUESTS.clear();
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
                System.getProperties().remove(STOPPER_KEY);
            }
        }
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app, with a trailing slash. */
    public static String endpoint() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Every request received since start() or clearRequests(), oldest first. */
    public static List<Recorded> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The received requests with this method and path. */
    public static List<Recorded> requests(String method, String path) {
        List<Recorded> result = new ArrayList<>();
        for (Recorded r : requests()) {
            if (r.is(method, path)) {
                result.add(r);
            }
        }
        return result;
    }

    /** The last request with this method and path, or null. */
    public static Recorded last(String method, String path) {
        List<Recorded> found = requests(method, path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    /**
     * The live data (the parsed seed file as changed by the requests so far). Changes a test makes
     * are seen by the next request; hold {@link #lock()} while changing it if the app may be calling.
     */
    public static JsonObject data() {
        return routes.data;
    }

    public static Object lock() {
        return routes;
    }

    /** Makes the update check answer "update required" (true) or leave it to the version (false). */
    public static void setUpdateRequired(boolean required) {
        synchronized (routes) {
            routes.data.getAsJsonObject("update").addProperty("updateRequired", required);
        }
    }

    /** The lowest App-Version that needs no update. */
    public static void setMinimumVersion(String version) {
        synchronized (routes) {
            routes.data.getAsJsonObject("update").addProperty("minimumVersion", version);
        }
    }

    /** true / false fix the country check's answer; null decides it from the Time-Zone header. */
    public static void setEuropeanCountry(Boolean european) {
        synchronized (routes) {
            if (european == null) {
                routes.data.add("europeanCountry", com.google.gson.JsonNull.INSTANCE);
            } else {
                routes.data.addProperty("europeanCountry", european);
            }
        }
    }

    /** A purchase token the subscription check accepts (none is accepted unless added here). */
    public static void addVerifiedPurchaseToken(String purchaseToken) {
        synchronized (routes) {
            JsonArray tokens = routes.data.has("verifiedPurchaseTokens")
                    ? routes.data.getAsJsonArray("verifiedPurchaseTokens") : new JsonArray();
            tokens.add(purchaseToken);
            routes.data.add("verifiedPurchaseTokens", tokens);
        }
    }

    /** The stored account (androidId, email, options, user ...) with this access token, or null. */
    public static JsonObject accountByToken(String accessToken) {
        synchronized (routes) {
            return routes.accountByToken(accessToken);
        }
    }

    /** The stored account created or used for this android id, or null. */
    public static JsonObject accountByAndroidId(String androidId) {
        synchronized (routes) {
            return routes.accountByAndroidId(androidId);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(port);
    }

    // ---- plumbing ----

    private static JsonObject loadSeed() throws IOException {
        String text = null;
        String property = System.getProperty("xeropan.api.data");
        if (property != null) {
            text = new String(Files.readAllBytes(new File(property).toPath()), StandardCharsets.UTF_8);
        }
        if (text == null) {
            try (InputStream in = ApiStandIn.class.getResourceAsStream("/api-data.json")) {
                if (in != null) {
                    text = new String(readAll(in), StandardCharsets.UTF_8);
                }
            }
        }
        if (text == null) {
            File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
            while (dir != null && text == null) {
                File candidate = new File(dir, "stubs/api/data/api-data.json");
                if (candidate.isFile()) {
                    text = new String(Files.readAllBytes(candidate.toPath()), StandardCharsets.UTF_8);
                }
                dir = dir.getParentFile();
            }
        }
        if (text == null) {
            throw new IOException("api-data.json not found (set -Dxeropan.api.data=<path>)");
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            path = decode(path);
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseParams(exchange.getRequestURI().getRawQuery(), params);
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(readAll(in), StandardCharsets.UTF_8);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (!header.getValue().isEmpty()) {
                    headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
                }
            }
            String contentType = headers.get("content-type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(body, params);
            }
            Recorded request = new Recorded(method, path, params, headers, body);
            REQUESTS.add(request);

            ApiRoutes.Reply reply;
            ApiRoutes current = routes;
            synchronized (current) {
                reply = current.dispatch(request);
            }
            byte[] bytes = reply.raw != null ? reply.raw : reply.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.raw != null ? reply.contentType : "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", "stand-in error: " + e);
            byte[] bytes = error.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseParams(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = into.get(name);
            if (values == null) {
                values = new ArrayList<>();
                into.put(name, values);
            }
            values.add(value);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement copy(JsonElement element) {
        return element == null ? null : element.deepCopy();
    }
}
