// Backend stand-in (test scope): the app's HTTP backend served in-process; see the class comment.
package com.lormevio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in (test scope, never shipped): the app's HTTP backend, served in-process by the
 * JDK's com.sun.net.httpserver on a loopback port. State lives in memory, seeded on each start
 * from stub/data.json (stubs/test/resources).
 *
 * Start it:  BackendStub stub = BackendStub.start(0);          // 0 = a free port
 *            PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());  ...  stub.stop();
 *
 * Answers are {"code":1,"desc":"...","results":...}; code 9009 = a user call without a known
 * accessToken (read from the form or the query). Parameters come from the query, a
 * url-encoded form or a multipart form (files in Req.files).
 *
 * Add endpoints: write an area class with "static void register(BackendStub s)" calling
 * s.route(path, r -> ...) (or s.content(...) for lists from data.json) and add it to AREAS.
 * SMS gateway stand-in: sendCode prints each code to the log; pending codes are in "codes".
 * Code keys in use: "sms:" + mobile (user SMS), "captcha:" + accessToken (fund login image
 * captcha), "gjjsms:" + accessToken (fund login SMS), "captcha:" + mobile (image captcha of SMS).
 */
public class BackendStub {
    /** Every area of the backend; each registers its routes. */
    private static final List<Consumer<BackendStub>> AREAS = Arrays.asList(
            UserRoutes::register, FundRoutes::register, ContentRoutes::register, AppRoutes::register,
            PushRoutes::register, AccountRoutes::register, HomeClassicRoutes::register,
            MineRoutes::register, HomeNewRoutes::register);

    public interface Handler {
        /** Returns the answer: a JsonElement/object sent as JSON, a String as HTML, byte[] as PNG. */
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to answer {"code":code,"desc":desc}. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The in-memory state, seeded from stub/data.json. */
    public final JsonObject data;
    /** Codes sent and not yet used, by key. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<AutoCloseable> closers = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;

    private BackendStub() throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/stub/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Consumer<BackendStub> area : AREAS) {
            area.accept(this);
        }
    }

    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", stub::dispatch);
        stub.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        stub.server.start();
        log("listening on " + stub.baseUrl());
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        for (AutoCloseable c : closers) {
            try {
                c.close();
            } catch (Exception e) {
                log("stop: " + e);
            }
        }
    }

    /** Closed by stop(): an area's own servers or threads. */
    public void onStop(AutoCloseable c) {
        closers.add(c);
    }

    public void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            log("route registered twice, the later one answers: " + path);
        }
    }

    /** Serves data.json lists: each "out.path=dataKey" puts data[dataKey] (filtered) at out.path. */
    public void content(String path, String... outs) {
        route(path, r -> ok(compose(r, outs)));
    }

    public JsonObject compose(Req r, String... outs) {
        JsonObject results = new JsonObject();
        for (String out : outs) {
            String[] kv = out.split("=");
            String[] keys = kv[0].split("\\.");
            JsonObject at = results;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!at.has(keys[i])) {
                    at.add(keys[i], new JsonObject());
                }
                at = at.getAsJsonObject(keys[i]);
            }
            at.add(keys[keys.length - 1], filter(r, data.get(kv[1])));
        }
        return results;
    }

    /**
     * A list item with "@name" fields is kept only when the request's parameter name is absent or
     * equal to the field; the "@" fields are not sent.
     */
    public JsonElement filter(Req r, JsonElement list) {
        if (list == null || !list.isJsonArray()) {
            return list;
        }
        JsonArray out = new JsonArray();
        next:
        for (JsonElement item : list.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                out.add(item);
                continue;
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
                if (!e.getKey().startsWith("@")) {
                    copy.add(e.getKey(), e.getValue());
                } else if (r.param(e.getKey().substring(1)) != null
                        && !r.param(e.getKey().substring(1)).equals(e.getValue().getAsString())) {
                    continue next;
                }
            }
            out.add(copy);
        }
        return out;
    }

    public JsonObject ok() {
        return ok(new JsonObject());
    }

    public JsonObject ok(Object results) {
        return answer(1, "成功", results);
    }

    public JsonObject fail(int code, String desc) {
        return answer(code, desc, null);
    }

    public JsonObject answer(int code, String desc, Object results) {
        return obj("code", code, "desc", desc, "results", results);
    }

    /** A JSON object of key/value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A field as text, "" when missing. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public JsonObject findUser(String mobile) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "mobile").equals(mobile)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user of mobile, registered now when new. */
    public JsonObject userFor(String mobile) {
        JsonObject user = findUser(mobile);
        if (user == null) {
            user = obj("mobile", mobile, "pwd", "", "nickname", "", "realname", "", "icon", "",
                    "bound", new JsonArray(), "notify", new JsonArray());
            data.getAsJsonArray("users").add(user);
        }
        return user;
    }

    /** The user of an accessToken, or null when it is unknown. */
    public JsonObject userOf(String token) {
        String mobile = token == null ? null : tokens.get(token);
        return mobile == null ? null : findUser(mobile);
    }

    /** Issues appId and accessToken for the user; answers them as UserInfoModel. */
    public JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "mobile"));
        return obj("appId", "A" + str(user, "mobile").hashCode(), "accessToken", token,
                "mobileNo", str(user, "mobile"));
    }

    /** The SMS gateway's stand-in: a new 6-digit code for key, printed to the log. */
    public String sendCode(String key, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        log("[SMS] to " + to + ": 验证码 " + code + " (" + key + ")");
        return code;
    }

    /** True when code is the one sent for key; a code is used once. */
    public boolean checkCode(String key, String code) {
        boolean ok = code != null && code.equals(codes.get(key));
        if (ok) {
            codes.remove(key);
            verified.add(key);
        }
        return ok;
    }

    /** True once after a code sent for key was checked. */
    public boolean takeVerified(String key) {
        return verified.remove(key);
    }

    public static void log(String line) {
        System.out.println("[backend-stub] " + line);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        Req r = new Req(this, ex);
        Handler handler = routes.get(ex.getRequestURI().getPath());
        log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + r.params.keySet());
        if (handler == null) {
            status = 404;
            out = fail(404, "no such endpoint");
        } else {
            synchronized (this) {
                try {
                    out = handler.handle(r);
                } catch (Fail f) {
                    out = fail(f.code, f.getMessage());
                } catch (Exception e) {
                    log("error: " + e);
                    out = fail(500, "服务器错误");
                }
            }
        }
        byte[] body;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            body = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", out instanceof String
                    ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One request: its parameters (query and form), uploaded files and the caller. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        private final BackendStub stub;

        Req(BackendStub stub, HttpExchange ex) throws IOException {
            this.stub = stub;
            parseForm(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), buf.toByteArray());
            } else {
                parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void parseMultipart(String boundary, byte[] body) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || part.length() < split + 6) {
                    continue;
                }
                String head = part.substring(0, split);
                byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher m = name.matcher(head);
                if (!m.find()) {
                    continue;
                }
                if (head.contains("filename=")) {
                    files.put(m.group(1), value);
                } else {
                    params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String token() {
            return param("accessToken");
        }

        /** The calling user, or null when the accessToken is unknown. */
        public JsonObject userOrNull() {
            return stub.userOf(token());
        }

        /** The calling user; answers 9009 when the accessToken is unknown. */
        public JsonObject user() {
            JsonObject user = userOrNull();
            if (user == null) {
                throw new Fail(9009, "请先登录");
            }
            return user;
        }
    }
}
