/*
 * Stand-in for the game platform's servers (the OUni, YH and MixSDK backends), which can't be had
 * here. One in-memory HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver): each part of
 * the SDK registers its endpoints from its own class, and every answer is computed from the request
 * and the state kept here. Payments stay unpaid. Start: java server.StandInServer [port].
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** One request as the endpoints see it: form and query parameters merged. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> params = new HashMap<>();
        public Map<String, List<String>> headers;
        public byte[] body;

        public String get(String name) {
            return params.get(name);
        }
    }

    /** One answer: status, body and content type, plus extra headers. */
    public static class Reply {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body;
        public Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", String.valueOf(status).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    public final OUniEndpoints ouni;
    public final MixEndpoints mix;
    public final YhEndpoints yh;
    public final PayEndpoints pay;
    public final LoginEndpoints login;
    public final FloatEndpoints floatMenu;
    public final RoleEndpoints role;
    public final ServiceEndpoints service;
    public final PageEndpoints pages;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        ouni = new OUniEndpoints(this);
        mix = new MixEndpoints(this);
        yh = new YhEndpoints(this);
        pay = new PayEndpoints(this);
        login = new LoginEndpoints(this);
        floatMenu = new FloatEndpoints(this);
        role = new RoleEndpoints(this);
        service = new ServiceEndpoints(this);
        pages = new PageEndpoints(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the SDK's settings point at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            request.body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            Endpoint endpoint = endpoints.get(request.path);
            reply = endpoint == null ? Reply.status(404) : endpoint.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * The platform's request signature: the fields sorted by name as k=v& (without the field
     * `skip`, and without empty values when skipEmpty), then key=KEY, MD5 in lower-case hex.
     */
    static String signature(Map<String, String> fields, String skip, boolean skipEmpty, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals(skip) && !(skipEmpty && e.getValue().isEmpty())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((sb + "key=" + key).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stand-in server on " + server.url());
    }
}
