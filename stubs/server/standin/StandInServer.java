/*
 * A stand-in for the app's backend, for the tests and for running the app locally ("the start").
 * It is NOT the real service: it keeps a few seeded accounts in memory (from accounts.tsv next to
 * this file), answers the app's endpoints by computing replies from the request and that state,
 * and forgets everything when stopped. JDK only (com.sun.net.httpserver).
 *
 * Conventions the app's screens rely on:
 * - paths are exactly the app's (TmoneyApp fields), e.g. POST /api/sign-in;
 * - requests are form-encoded POST bodies (Volley getParams), UTF-8;
 * - every known path answers HTTP 200 with a JSON object holding resultCode/resultDesc; business
 *   errors are resultCodes, never 4xx/5xx (Volley would turn those into generic error dialogs);
 * - amounts go out as plain integer strings ("250000").
 *
 * Adding an endpoint: write a class in this package with a static register(StandInServer) that
 * calls route(path, handler) (wrap with withSession(..) when the call sends idTmoney/idFusion/
 * token), and add one line for it in registerEndpoints() below. See AccountApi.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    /** The seed file, read with StandInServer.class.getResourceAsStream. */
    public static final String ACCOUNTS_FILE = "accounts.tsv";

    private static final int THREADS = 4;

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private volatile boolean logging;

    // ---- starting and stopping ----

    /** Starts a server on 127.0.0.1 (port 0 = any free port), seeded from accounts.tsv. */
    public static StandInServer start(int port) {
        InputStream in = StandInServer.class.getResourceAsStream(ACCOUNTS_FILE);
        if (in == null) {
            throw new IllegalStateException("standin/" + ACCOUNTS_FILE + " is not on the class path");
        }
        try {
            try {
                return start(port, Store.fromTsv(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts a server on 127.0.0.1 with the given state (for a test that builds its own). */
    public static StandInServer start(int port, Store store) {
        try {
            return new StandInServer(port, store);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    private StandInServer(int port, Store store) throws IOException {
        this.store = store;
        registerEndpoints();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** One line per group of endpoints; later groups (purchases, bills, ...) go here. */
    private void registerEndpoints() {
        AccountApi.register(this);
        AccountChangesApi.register(this);
        RegionApi.register(this);
        TokenApi.register(this);
        ProductApi.register(this);
        PurchaseApi.register(this);
        BillApi.register(this);
        TransferApi.register(this);
        FinpayApi.register(this);
        MerchantApi.register(this);
        MoneyApi.register(this);
        QrApi.register(this);
        HistoryApi.register(this);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", to put in TmoneyApp.baseURL and friends. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- for endpoint groups ----

    /** Answers requests to exactly this path (e.g. "/api/sign-in") with the handler. */
    public void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("two handlers for " + path);
        }
    }

    /**
     * Wraps a handler that needs a signed-in user: checks the form's idTmoney, idFusion and token
     * against the live session and answers GL-007 when they are not valid.
     */
    public Handler withSession(SessionHandler handler) {
        return request -> {
            Account account = store.checkSession(request.form().get("idTmoney"),
                    request.form().get("idFusion"), request.form().get("token"));
            return account == null ? sessionExpired() : handler.handle(request, account);
        };
    }

    /** The GL-007 reply. */
    public static Json sessionExpired() {
        return Json.result(Codes.SESSION_EXPIRED, Codes.SESSION_EXPIRED_DESC);
    }

    /** The server's state, for handlers and for tests that look at balances, sessions, mails. */
    public Store store() {
        return store;
    }

    /** Every request received so far, in order (for tests that check what the app sent). */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** Prints each request and reply to standard error (main turns it on; passwords and PINs masked). */
    public void setLogging(boolean on) {
        logging = on;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
            }
            Map<String, String> form = new LinkedHashMap<String, String>();
            String contentType = headers.get("content-type");
            try {
                parseForm(exchange.getRequestURI().getRawQuery(), form);
                if (contentType == null || !contentType.toLowerCase(Locale.ROOT).contains("json")) {
                    parseForm(body, form);
                }
            } catch (IllegalArgumentException e) {
                send(exchange, 400, Json.result("400", "Bad form body: " + e.getMessage()));
                return;
            }
            Request request = new Request(exchange.getRequestMethod(), path, form, body, headers);
            requests.add(request);

            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, Json.result("404", "No such endpoint: " + path), request);
                return;
            }
            Json reply;
            try {
                synchronized (store) {
                    reply = handler.handle(request);
                }
                if (reply == null) {
                    throw new IllegalStateException("handler for " + path + " answered null");
                }
            } catch (Exception e) {
                // A bug in the stand-in: show it loudly rather than as a business answer.
                e.printStackTrace();
                send(exchange, 500, Json.result(Codes.INTERNAL, "Stand-in error: " + e), request);
                return;
            }
            send(exchange, 200, reply, request);
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int status, Json reply) throws IOException {
        send(exchange, status, reply, null);
    }

    private void send(HttpExchange exchange, int status, Json reply, Request request) throws IOException {
        String text = reply.toString();
        if (logging) {
            System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + (request == null ? "" : masked(request.form())) + " -> " + status + " " + text);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Adds the fields of "a=1&b=x%20y" (UTF-8, '+' = space) to form; later fields win. */
    static void parseForm(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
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

    private static Map<String, String> masked(Map<String, String> form) {
        Map<String, String> out = new LinkedHashMap<String, String>(form);
        for (String secret : new String[] {"password", "pin", "newPassword", "oldPassword", "newPin", "oldPin",
                "old_password", "new_password", "old_pin", "new_pin"}) {
            if (out.containsKey(secret)) out.put(secret, "***");
        }
        return out;
    }

    // ---- command line ----

    /** Runs the stand-in until the process is stopped. args[0]: the port (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final StandInServer server = start(port);
        server.setLogging(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        new CountDownLatch(1).await();
    }
}
