/*
 * Stand-in for the app's backend, which does not exist here: a small HTTPS (127.0.0.1:443) and
 * HTTP (127.0.0.1:80) server. The hosts file stubs/hosts points every host the app names at this
 * machine. It routes by path (the host is ignored), keeps its state in memory (see Store), checks
 * the token headers that the app's request classes send, and answers in the JSON shapes the app
 * reads. Tests and the start runner start it in-process and stop it after.
 */
package com.evnonor.bsyq.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One request as the routes see it. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        public String bodyText = "";
        public JSONObject body = new JSONObject();

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        /** A value from the query, else from the JSON body ("" when absent). Query keys match in any case. */
        public String param(String name) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            Object v = body.opt(name);
            return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** One answer. */
    public static class Resp {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Resp json(int status, Object json) {
            return new Resp(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Resp text(String text) {
            return new Resp(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Resp handle(Req req) throws Exception;
    }

    /** Thrown by a route to answer at once (e.g. a missing token). */
    public static class Answer extends RuntimeException {
        public final Resp resp;

        public Answer(Resp resp) {
            super(null, null, false, false);
            this.resp = resp;
        }
    }

    public static final String API = "/api/services/app/";
    public static final String AUTH = "/api/TokenAuth/";

    private static StubServer running;

    public final Store store;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<String, Route>();
    private final List<String> log = new ArrayList<String>();
    private HttpsServer https;
    private HttpServer http;

    public StubServer(Store store) {
        this.store = store;
        Routes.register(this);
    }

    /** Starts a server with fresh state from the data file (stopping one still running). */
    public static synchronized StubServer start() throws Exception {
        if (running != null) running.stop();
        StubServer server = new StubServer(Store.load());
        server.listen(443, 80);
        running = server;
        return server;
    }

    public static synchronized StubServer current() {
        return running;
    }

    public void listen(int httpsPort, int httpPort) throws Exception {
        InetAddress lo = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
        https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
    }

    public synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        https = null;
        http = null;
        if (running == this) running = null;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** An exact route, e.g. on("POST", API + "Member/SendVcode", …). */
    public void on(String method, String path, Route route) {
        routes.put(method + " " + path.toLowerCase(), route);
    }

    /** A route for every path that starts with the prefix. */
    public void onPrefix(String method, String prefix, Route route) {
        prefixRoutes.put(method + " " + prefix.toLowerCase(), route);
    }

    /** "METHOD host/path?query" of every request served, oldest first. */
    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = read(ex);
            synchronized (this) {
                log.add(req.method + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            }
            resp = dispatch(req);
        } catch (Answer a) {
            resp = a.resp;
        } catch (Exception e) {
            // Any exception's own text (its class and message) goes back to the app as
            // error.message and details with HTTP 500; ABP by default sends a generic message for
            // errors it was not told to show to the user.
            resp = Resp.json(500, abpError(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Resp dispatch(Req req) throws Exception {
        String key = req.method + " " + req.path.toLowerCase();
        Route route = routes.get(key);
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                if (key.startsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
        }
        if (route == null) return Resp.json(404, abpError("No route for " + req.method + " " + req.path));
        synchronized (store) {
            return route.handle(req);
        }
    }

    private static Req read(HttpExchange ex) throws IOException, JSONException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath();
        req.path = URLDecoder.decode(req.path, "UTF-8");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                req.query.put(k, v);
            }
        }
        req.headers.putAll(ex.getRequestHeaders());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        InputStream in = ex.getRequestBody();
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        req.bodyText = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String t = req.bodyText.trim();
        if (t.startsWith("{")) req.body = new JSONObject(t);
        return req;
    }

    // ---- reply shapes ----

    /** ABP success: {success: true, error: null, result}. */
    public static Resp ok(Object result) {
        JSONObject o = new JSONObject();
        try {
            o.put("success", true);
            o.put("error", JSONObject.NULL);
            o.put("result", result == null ? JSONObject.NULL : result);
            o.put("unAuthorizedRequest", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Resp.json(200, o);
    }

    /** ABP business failure (HTTP 200, success false) with error.message/details and result.message. */
    public static Resp fail(String message) {
        JSONObject o = abpError(message);
        try {
            JSONObject result = new JSONObject();
            result.put("code", -1);
            result.put("message", message);
            result.put("data", message);
            o.put("result", result);
            o.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Resp.json(200, o);
    }

    /** A result {code, message[, data]} as the screens that read result.code expect. */
    public static JSONObject coded(int code, String message, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("message", message);
            o.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject abpError(String message) {
        JSONObject o = new JSONObject();
        try {
            JSONObject err = new JSONObject();
            err.put("code", 0);
            err.put("message", message);
            err.put("details", message);
            o.put("success", false);
            o.put("error", err);
            o.put("result", JSONObject.NULL);
            o.put("unAuthorizedRequest", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Mall envelope {code, msg, data}. */
    public static Resp mall(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("msg", msg);
            o.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Resp.json(200, o);
    }

    /** The 401 reply for a request without a valid token. */
    public static Answer unauthorized() {
        JSONObject o = abpError("Current user did not login to the application!");
        try {
            o.put("unAuthorizedRequest", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Answer(Resp.json(401, o));
    }

    /** {totalCount, items} of one page, by skipCount/maxResultCount (any case). */
    public static JSONObject page(List<JSONObject> all, Req req) throws JSONException {
        int skip = Math.max(0, req.intParam("skipCount", 0));
        int max = req.intParam("maxResultCount", 10);
        JSONArray items = new JSONArray();
        for (int i = skip; i < all.size() && i < skip + max; i++) items.put(all.get(i));
        JSONObject o = new JSONObject();
        o.put("totalCount", all.size());
        o.put("items", items);
        return o;
    }
}
