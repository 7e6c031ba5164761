package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server, which can't be had: a small HTTP server on loopback that
 * serves the endpoints the app calls, in the JSON shapes its beans read, keeping everything in
 * memory. Each area registers its routes (AccountApi, EventApi, ...). Answers carry code (true on
 * success), message and, for a session replaced by a newer login, errorCode "-500".
 */
public class Backend {
    public static final Gson GSON = new Gson();

    /** One member: signed in through the apiKey of its latest login. */
    public static class Account {
        public int id;
        public String email;
        public String password;
        public String apiKey;
        public JsonObject profile = new JsonObject();
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query = new HashMap<>();
        public final String body;
        public final String apiKey;
        final Backend backend;

        Request(Backend backend, HttpExchange exchange, Matcher path, String body) {
            this.backend = backend;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.body = body;
            this.apiKey = exchange.getRequestHeaders().getFirst("apiKey");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }

        public <T> T body(Class<T> clazz) {
            return GSON.fromJson(body == null || body.isEmpty() ? "{}" : body, clazz);
        }

        /** The member whose current apiKey this is, or null. */
        public Account account() {
            return apiKey == null ? null : backend.sessions.get(apiKey);
        }
    }

    /** Thrown by a handler to answer at once, e.g. with a failure. */
    public static class Reply extends RuntimeException {
        final Object answer;

        public Reply(Object answer) {
            super(String.valueOf(answer));
            this.answer = answer;
        }
    }

    private final HttpServer mServer;
    private final List<Object[]> mRoutes = new ArrayList<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Account> sessions = new HashMap<>();
    /** apiKeys replaced by a newer login of the same member. */
    public final Map<String, Account> replaced = new HashMap<>();
    /** Shipped data: the constants and the events ("virtualRuns", "virtualRaces", "workoutEvents"). */
    public final JsonObject constants = load("constants.json");
    public final JsonObject events = load("events.json");

    private Backend(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::serve);
    }

    /** Starts the server on loopback (port 0 takes a free one) with every area's routes. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        ConstantApi.register(backend);
        AccountApi.register(backend);
        EventApi.register(backend);
        WorkoutApi.register(backend);
        backend.mServer.start();
        return backend;
    }

    private static JsonObject load(String name) {
        return JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream(name),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public void route(String method, String pathPattern, Handler handler) {
        mRoutes.add(new Object[]{method, Pattern.compile(pathPattern), handler});
    }

    public static Map<String, Object> ok(Object viewAObject) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", true);
        answer.put("viewAObject", viewAObject);
        return answer;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", false);
        answer.put("message", message);
        return answer;
    }

    /** The member of a request's session; answers the take-over error or a sign-in request. */
    public static Account member(Request request) {
        Account account = request.account();
        if (account != null) return account;
        if (request.apiKey != null && request.backend.replaced.containsKey(request.apiKey)) {
            Map<String, Object> answer = fail("api.duplicated.user.apikey");
            answer.put("errorCode", "-500");
            throw new Reply(answer);
        }
        throw new Reply(fail("Please sign in."));
    }

    /** A new session for the member; an older one is replaced. */
    public String signIn(Account account) {
        if (account.apiKey != null) {
            sessions.remove(account.apiKey);
            replaced.put(account.apiKey, account);
        }
        account.apiKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(account.apiKey, account);
        return account.apiKey;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object answer = fail("Not found");
        int status = 404;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (Object[] route : mRoutes) {
                Matcher matcher = ((Pattern) route[1]).matcher(exchange.getRequestURI().getPath());
                if (route[0].equals(exchange.getRequestMethod()) && matcher.matches()) {
                    status = 200;
                    synchronized (this) {
                        answer = ((Handler) route[2]).handle(new Request(this, exchange, matcher, body));
                    }
                    break;
                }
            }
        } catch (Reply reply) {
            answer = reply.answer;
        } catch (Exception e) {
            status = 500;
            answer = fail(String.valueOf(e.getMessage()));
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in on its own: java server.Backend [port]. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MoveOn backend stand-in on " + backend.url());
    }
}
