/*
 * Backend stand-in: a small HTTP server on this machine (loopback, a free port) that answers the app's
 * endpoints in the envelope the app reads ({"code":0,"message":"","data":...}; ResponseMapper), keeping
 * all its state in memory. The app is pointed at it through the "backend.url" system property that
 * RetrofitHelper reads. Each area of the API registers its routes from its own class in this package.
 */
package com.selvivex.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    /** One request as it arrived: method, path, query and form/JSON fields, and the token header. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public JsonObject json = new JsonObject();
        public String token;
        /** The raw request body (a multipart upload's file is read from it). */
        public byte[] body = new byte[0];

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A field from the query, a form or the JSON body, or null. */
        public String param(String name) {
            if (params.containsKey(name)) return params.get(name);
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String required(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) throw new ApiError(1, "缺少参数 " + name);
            return value;
        }
    }

    /** A business error: answered with HTTP 200 and this code and message in the envelope. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        Object handle(Call call);
    }

    private static Backend instance;

    public final Gson gson = new Gson();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    public final Accounts accounts = new Accounts();
    public final Orders orders = new Orders();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts the stand-in once per class loader and points the app at it. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            instance = new Backend();
            Home.register(instance);
            instance.accounts.register(instance);
            OrderCreation.register(instance);
            OrderActions.register(instance);
            Payments.register(instance);
            Installments.register(instance);
            Wallet.register(instance);
            Invoices.register(instance);
            Profiles.register(instance);
            Messages.register(instance);
            Projects.register(instance);
            Evaluations.register(instance);
            Devices.register(instance);
            Legacy.register(instance);
        }
        System.setProperty("backend.url", instance.url());
        return instance;
    }

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The calls that reached a path, oldest first. */
    public List<Call> callsTo(String path) {
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) if (c.path.equals(path)) out.add(c);
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        call.body = readAll(exchange.getRequestBody());
        String body = new String(call.body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !body.isEmpty()) {
            JsonElement parsed = JsonParser.parseString(body);
            if (parsed.isJsonObject()) call.json = parsed.getAsJsonObject();
        } else if (type != null && type.contains("x-www-form-urlencoded")) {
            parseForm(body, call.params);
        }
        call.token = exchange.getRequestHeaders().getFirst("token");
        calls.add(call);
        Handler handler = routes.get(call.method + " " + call.path);
        Map<String, Object> envelope = new LinkedHashMap<>();
        int status = 200;
        if (handler == null) {
            status = 404;
            envelope.put("code", 404);
            envelope.put("message", "no such endpoint: " + call.method + " " + call.path);
        } else {
            try {
                Object data = handler.handle(call);
                envelope.put("code", 0);
                envelope.put("message", "");
                envelope.put("data", data);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("message", e.getMessage());
            }
        }
        byte[] out = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
