package com.brilano.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's servers (accounts, user data, clinics, chat, links and pages). Plain
 * Java on com.sun.net.httpserver and Gson: it answers every endpoint the app calls in the app's
 * own wire format (see Wire), keeps its state in a data directory (see Store) and reads its fixed
 * data (clinics, zones, app version, pages...) from lh-stub-seed.json. Start it with
 * {@code StubServer.start(port, dataDir)}, or from the command line (main: port, data directory).
 */
public final class StubServer {
    interface Action {
        String run(Req r, Store.User user) throws Exception;
    }

    /** One encrypted endpoint: the key name its params carry (null for ""), product secret and token checks. */
    private static final class Api {
        final String key;
        final boolean secret;
        final boolean token;
        final Action action;

        Api(String key, boolean secret, boolean token, Action action) {
            this.key = key;
            this.secret = secret;
            this.token = token;
            this.action = action;
        }
    }

    static final class Req {
        String path;
        String base;
        Map<String, String> query;
        Map<String, byte[]> fields;
        byte[] body;
        JsonObject p = new JsonObject();

        String s(String name) {
            return str(p, name);
        }
    }

    private final HttpServer http;
    private final Store store;
    final JsonObject seed;
    private final Map<String, Api> apis = new HashMap<>();
    private final Endpoints endpoints;

    private StubServer(int port, File dataDir) throws Exception {
        dataDir.mkdirs();
        store = Store.load(dataDir);
        seed = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/lh-stub-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        endpoints = new Endpoints(this, store, dataDir);
        endpoints.register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port, File dataDir) throws Exception {
        return new StubServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: port (default 18089, the app's default base URL) and data directory (default target/stub-data). */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089,
                new File(args.length > 1 ? args[1] : "target/stub-data"));
        System.out.println("LH stub server on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    void api(String path, String key, boolean secret, boolean token, Action action) {
        apis.put(path, new Api(key, secret, token, action));
    }

    private void handle(HttpExchange exchange) {
        try {
            Req r = new Req();
            r.path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            r.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            r.query = query(exchange.getRequestURI().getRawQuery());
            r.body = exchange.getRequestBody().readAllBytes();
            r.fields = Wire.fields(exchange.getRequestHeaders().getFirst("Content-Type"), r.body);
            Api api = apis.get(r.path);
            synchronized (store) {
                if (api != null && exchange.getRequestMethod().equals("POST")) {
                    byte[] reply = post(api, r);
                    store.save();
                    send(exchange, 200, "application/json", reply);
                } else {
                    Endpoints.Page page = endpoints.page(r, exchange.getRequestMethod());
                    if (page == null) {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        if (exchange.getRequestMethod().equals("POST")) {
                            store.save();
                        }
                        if (page.location != null) {
                            exchange.getResponseHeaders().add("Location", page.location);
                        }
                        send(exchange, page.location != null ? 302 : 200, page.type, page.body);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /** Checks the checksum, the endpoint key, the product secret and the token, then runs the endpoint. */
    private byte[] post(Api api, Req r) throws Exception {
        String reply;
        try {
            String params = Wire.text(r.fields, "params");
            long timestamp = Long.parseLong(Wire.text(r.fields, "timestamp").trim());
            if (Long.parseLong(Wire.text(r.fields, "checksum").trim()) != params.length() + timestamp) {
                return Wire.reply(-2, null, null).getBytes(StandardCharsets.UTF_8);
            }
            r.p = Wire.open(params);
        } catch (Exception e) {
            return Wire.reply(-2, null, null).getBytes(StandardCharsets.UTF_8);
        }
        Store.User user = null;
        if (!r.s("key").equals(api.key == null ? "" : StubKeys.key(api.key))
                || (api.secret && !r.s("product_secret").equals(StubKeys.key("product_secret")))) {
            reply = Wire.reply(-2, null, null);
        } else if (api.token && (user = store.byToken(r.s("accessToken"))) == null) {
            reply = Wire.reply(-5, null, null);
        } else {
            try {
                reply = api.action.run(r, user);
            } catch (RuntimeException e) {
                // params the endpoint cannot read
                reply = Wire.reply(-2, null, null);
            }
        }
        return reply.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A JSON array sent as a string; "" counts as empty. */
    static JsonArray array(String text) {
        return text.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
    }

    /** The seed entry of a zone, or the default one. */
    JsonObject zone(String zone) {
        JsonObject zones = seed.getAsJsonObject("zones");
        return zones.has(zone) ? zones.getAsJsonObject(zone) : zones.getAsJsonObject("default");
    }

    /** A seed link made absolute on this server; "UnSet" and absolute ones stay as they are. */
    static String link(Req r, String url) {
        return url.contains("UnSet") || url.startsWith("http") ? url : r.base + url;
    }

    static ZoneId timeZone(String id) {
        try {
            return ZoneId.of(id);
        } catch (Exception e) {
            return ZoneId.of("UTC");
        }
    }

    static LocalDate today(String timeZone) {
        return LocalDate.ofInstant(Instant.now(), timeZone(timeZone));
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
