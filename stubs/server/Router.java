/*
 * Stand-in server (not the event's real backend): routes REST calls to handlers by method and
 * path pattern ("/users/profiles/{id}.json"), authenticates them by the X-User-Email and
 * X-User-Token headers the app's ServiceGenerator.getHeaders sends, unwraps and wraps the JSON root
 * key of the app's @JsonRootName models, and answers errors as the app's APIError reads them:
 * {"status": 401, "error": "...", "errors": ["..."]}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Router implements HttpHandler {

    /** A route's work: returns a JsonElement (200), a Reply, or null (204); throws ApiError. */
    public interface Handler {
        Object handle(Request request) throws IOException;
    }

    private static final Gson GSON = new Gson();
    private static final Pattern PARAM = Pattern.compile("\\{(\\w+)\\}");

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    public Router(Store store) {
        this.store = store;
    }

    /** A route that needs a signed-in user. */
    public Route on(String method, String pattern, Handler handler) {
        Route route = new Route(method, pattern, handler, true);
        routes.add(route);
        return route;
    }

    /** A route open to anyone (sign-in, sign-up, ...). */
    public Route open(String method, String pattern, Handler handler) {
        return on(method, pattern, handler).open();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiError e) {
            reply = new Reply(e.status, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, ApiError.body(500, "Erro interno: " + e, null));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes
                : reply.json != null ? GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher m = route.regex.matcher(path);
            if (!route.method.equalsIgnoreCase(method) || !m.matches())
                continue;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++)
                params.put(route.names.get(i), m.group(i + 1));
            Request request = new Request(exchange, params, route.root);
            synchronized (store) {
                if (route.auth) {
                    Headers h = exchange.getRequestHeaders();
                    request.user = store.userByCredentials(h.getFirst("X-User-Email"), h.getFirst("X-User-Token"));
                    if (request.user == null)
                        throw new ApiError(401, "Você precisa entrar na sua conta para continuar.");
                }
                Object result = route.handler.handle(request);
                if (result instanceof Reply)
                    return (Reply) result;
                if (result == null)
                    return new Reply(204, null);
                return new Reply(200, wrap(route.root, (JsonElement) result));
            }
        }
        throw new ApiError(404, "Não encontrado: " + method + " " + path);
    }

    static JsonElement wrap(String root, JsonElement json) {
        if (root == null || json == null || !json.isJsonObject())
            return json;
        JsonObject wrapped = new JsonObject();
        wrapped.add(root, json);
        return wrapped;
    }

    // ---- types ----

    public static final class Route {
        final String method;
        final Pattern regex;
        final List<String> names = new ArrayList<>();
        final Handler handler;
        boolean auth;
        String root;

        Route(String method, String pattern, Handler handler, boolean auth) {
            this.method = method;
            this.handler = handler;
            this.auth = auth;
            StringBuilder regex = new StringBuilder();
            Matcher m = PARAM.matcher(pattern);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+?)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(pattern.substring(last)));
            this.regex = Pattern.compile(regex.toString());
        }

        public Route open() {
            auth = false;
            return this;
        }

        /**
         * The @JsonRootName of the route's model: a request body wrapped in it is unwrapped, and an
         * object answer is wrapped in it.
         */
        public Route root(String root) {
            this.root = root;
            return this;
        }
    }

    public static final class Request {
        public final String method;
        public final Map<String, String> params;
        public final JsonObject body;
        /** The signed-in user (the stored object); null on open routes. */
        public JsonObject user;
        private final Map<String, List<String>> query = new LinkedHashMap<>();
        private final String host;

        Request(HttpExchange exchange, Map<String, String> params, String root) throws IOException {
            this.method = exchange.getRequestMethod();
            this.params = params;
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host != null ? host : "localhost:" + exchange.getLocalAddress().getPort();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null)
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty())
                        continue;
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    if (!query.containsKey(key))
                        query.put(key, new ArrayList<String>());
                    query.get(key).add(value);
                }
            this.body = unwrap(root, readBody(exchange.getRequestBody()));
        }

        public String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> queryAll(String name) {
            List<String> values = query.get(name);
            return values != null ? values : Collections.<String>emptyList();
        }

        public int queryInt(String name, int fallback) {
            String value = query(name);
            try {
                return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiError(422, "Parâmetro inválido: " + name);
            }
        }

        public int paramInt(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Não encontrado: " + params.get(name));
            }
        }

        /** A string member of the body, or null when absent, JSON null or not a primitive. */
        public String string(String key) {
            JsonElement e = body.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        }

        /** The server's address as the caller reached it, e.g. "http://localhost:3000/". */
        public String baseUrl() {
            return "http://" + host + "/";
        }

        private static JsonObject readBody(InputStream in) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; )
                buffer.write(chunk, 0, n);
            String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty())
                return new JsonObject();
            try {
                JsonElement json = new JsonParser().parse(text);
                if (json.isJsonObject())
                    return json.getAsJsonObject();
                JsonObject holder = new JsonObject();
                holder.add("items", json);
                return holder;
            } catch (RuntimeException e) {
                throw new ApiError(400, "JSON inválido");
            }
        }

        private static JsonObject unwrap(String root, JsonObject body) {
            while (root != null && body.size() == 1 && body.has(root) && body.get(root).isJsonObject())
                body = body.getAsJsonObject(root);
            return body;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An answer with its own status, or raw bytes (images). */
    public static final class Reply {
        final int status;
        final JsonElement json;
        final byte[] bytes;
        final String contentType;

        public Reply(int status, JsonElement json) {
            this(status, json, null, "application/json; charset=utf-8");
        }

        public Reply(int status, byte[] bytes, String contentType) {
            this(status, null, bytes, contentType);
        }

        private Reply(int status, JsonElement json, byte[] bytes, String contentType) {
            this.status = status;
            this.json = json;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** An error answer in the shape APIError reads. */
    public static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        public ApiError(int status, String error) {
            super(error);
            this.status = status;
            this.body = body(status, error, null);
        }

        /** A validation failure: one message per problem (RegisterActivity shows each). */
        public ApiError(int status, List<String> errors) {
            super(String.valueOf(errors));
            this.status = status;
            this.body = body(status, null, errors);
        }

        static JsonObject body(int status, String error, List<String> errors) {
            JsonObject body = new JsonObject();
            body.addProperty("status", status);
            if (error != null)
                body.addProperty("error", error);
            JsonArray list = new JsonArray();
            for (String e : errors != null ? errors : Arrays.asList(error))
                list.add(e);
            body.add("errors", list);
            return body;
        }
    }
}
