// Stub server: a small working stand-in for the app's servers (api3.gamehub.example, api.example, ...),
// answering on 127.0.0.1 ports 443 (https) and 80 (http), routing by Host header + path. Test classpath only
// (JDK + Gson). Tests and the app's start command call StubServer.ensureStarted(); main() runs it alone.
// Data comes from the directory in -Dstub.data, the TLS key from -Dstub.keystore (password changeit).
// How to add routes: /tmp/team/SERVER-API.md and README.md "## Stub server".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Every area's register method. To add an area: write stubserver/XxxRoutes.java and add ONE line here. */
    static final List<Consumer<StubServer>> AREAS = List.of(
            FileRoutes::register,
            HomeRoutes::register,
            RankRoutes::register,
            DetailRoutes::register,
            CollectionRoutes::register,
            CommentRoutes::register,
            SearchRoutes::register,
            InstallRoutes::register,
            StatsRoutes::register,
            UserRoutes::register,
            GiftRoutes::register,
            ToolRoutes::register,
            NewsRoutes::register,
            H5Routes::register,
            EmuRoutes::register
    );

    /** A route's work: return a Reply, a JsonElement, a String (sent as JSON if it looks like JSON) or any object (Gson). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String host, method, path;
        final boolean prefix;
        final Handler handler;

        Route(String host, String method, String path, Handler handler) {
            this.host = host;
            this.method = method;
            this.prefix = path.endsWith("*");
            this.path = prefix ? path.substring(0, path.length() - 1) : path;
            this.handler = handler;
        }

        boolean matches(String h, String m, String p) {
            if (!host.equals("*") && !host.equalsIgnoreCase(h)) return false;
            if (method != null && !method.equalsIgnoreCase(m) && !(method.equals("GET") && m.equals("HEAD"))) return false;
            return prefix ? p.startsWith(path) : p.equals(path);
        }
    }

    public static final int HTTPS_PORT = Integer.getInteger("stub.httpsPort", 443);
    public static final int HTTP_PORT = Integer.getInteger("stub.httpPort", 80);

    private static StubServer running;
    private static boolean usingOther;

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    /** Requests seen, by "host path" (for tests that want to know a call was made). */
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;

    private StubServer() {
        for (Consumer<StubServer> area : AREAS) area.accept(this);
    }

    // ---- registration -------------------------------------------------------------------------------------------

    public void get(String host, String path, Handler h) { routes.add(new Route(host, "GET", path, h)); }

    public void post(String host, String path, Handler h) { routes.add(new Route(host, "POST", path, h)); }

    public void any(String host, String path, Handler h) { routes.add(new Route(host, null, path, h)); }

    // ---- start / stop -------------------------------------------------------------------------------------------

    /**
     * Starts the server once per JVM (later calls do nothing). When ports 80/443 are held by the stub server of another
     * Robolectric sandbox of this JVM, that one is used. When another JVM's stub server holds them (another test run on
     * this machine), this waits up to -Dstub.waitSeconds (default 60) for them to free and then starts its own; failing
     * that it uses the other one (logged; its in-memory state is the other's, Accounts.lastCode reads it over
     * /__stub/sms) and takes the ports over as soon as that server goes away.
     */
    public static synchronized void ensureStarted() {
        if (running != null) return;
        if (usingOther && pingPid() != null) return;
        usingOther = false;
        try {
            if (tryStart()) return;
            String other = pingPid();
            String me = String.valueOf(ProcessHandle.current().pid());
            if (!me.equals(other)) {
                Log.info("ports " + HTTP_PORT + "/" + HTTPS_PORT + " are held by " + (other == null ? "another program" : "the stub server of process " + other)
                        + "; waiting for them");
                long end = System.currentTimeMillis() + 1000L * Integer.getInteger("stub.waitSeconds", 60);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(500);
                    if (tryStart()) return;
                }
                other = pingPid();
            }
            if (other == null) throw new IllegalStateException("stub server: cannot bind 127.0.0.1:" + HTTP_PORT + "/" + HTTPS_PORT);
            usingOther = true;
            Log.info("using the stub server of process " + other + (me.equals(other) ? " (another sandbox of this JVM)" : ""));
            if (!me.equals(other)) watchOther();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** Binds a server of this JVM; false if the ports are taken. */
    private static boolean tryStart() throws Exception {
        StubServer s = new StubServer();
        try {
            s.start();
        } catch (BindException e) {
            return false;
        }
        running = s;
        usingOther = false;
        return true;
    }

    /** While the server of another JVM is used: take the ports over as soon as it goes away. */
    private static void watchOther() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(300);
                    synchronized (StubServer.class) {
                        if (!usingOther || running != null) return;
                        if (pingPid() == null && tryStart()) {
                            Log.info("the other stub server went away; this JVM's server took over");
                            return;
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }, "stub-watch");
        t.setDaemon(true);
        t.start();
    }

    /** Clears every area's in-memory state (accounts, collections, comments, gifts drawn...) and reloads the data. */
    public static synchronized void resetState() {
        Data.reload();
        State.clear();
    }

    /** Number of requests seen for host+path since start (0 when the server runs in another JVM). */
    public static int hits(String host, String path) {
        StubServer s = running;
        return s == null ? 0 : s.hits.getOrDefault(host + " " + path, 0);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running = null;
        }
    }

    /** True when this JVM uses a stub server of another JVM (its state is not this JVM's). */
    public static boolean isRemote() {
        return usingOther;
    }

    /** GET http://127.0.0.1/__stub/<path> of the running server (this JVM's or another's), as text. */
    static String control(String pathAndQuery) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/__stub/" + pathAndQuery).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(2000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The process id of the stub server answering on 127.0.0.1:HTTP_PORT, or null when none answers. */
    private static String pingPid() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/__stub/ping").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                String s = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                return s.startsWith("stubserver") ? s.substring("stubserver".length()).trim() : null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void start() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 64);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(daemon("stub-http")));
        try {
            https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 64);
        } catch (BindException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool(daemon("stub-https")));
        // Started from a daemon thread, so the servers' dispatcher threads are daemons too and never keep a JVM alive.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        }, "stub-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        Log.info("listening on http://127.0.0.1:" + HTTP_PORT + " and https://127.0.0.1:" + HTTPS_PORT
                + ", data " + Data.dir() + ", " + routes.size() + " routes");
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stub-server.p12");
        char[] pass = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- dispatch -----------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            hits.merge(r.host + " " + r.path, 1, Integer::sum);
            Object out;
            if (r.path.equals("/__stub/ping")) {
                out = Reply.text("stubserver " + ProcessHandle.current().pid());
            } else if (r.path.equals("/__stub/sms")) {
                out = Reply.text(String.valueOf(Accounts.lastCode(r.param("phone", ""))));
            } else {
                Route route = find(r);
                if (route == null) {
                    Log.info("no route: " + r.method + " " + r.scheme + "://" + r.host + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery));
                    out = Reply.status(404, "{\"status\":false,\"msg\":\"no such call on the stub server\"}");
                } else {
                    try {
                        out = route.handler.handle(r);
                    } catch (Exception e) {
                        Log.info("error in " + r.host + r.path + ": " + e);
                        e.printStackTrace(System.out);
                        out = Reply.status(500, "{\"status\":false,\"msg\":\"stub server error\"}");
                    }
                }
            }
            send(ex, r, Reply.of(out));
        } catch (Exception e) {
            Log.info("failed to answer " + ex.getRequestURI() + ": " + e);
        } finally {
            ex.close();
        }
    }

    private Route find(Req r) {
        for (Route route : routes) {
            if (route.matches(r.host, r.method, r.path)) return route;
        }
        return null;
    }

    private static void send(HttpExchange ex, Req r, Reply reply) throws Exception {
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = r.method.equals("HEAD");
        if (reply.file != null) {
            FileSender.send(ex, r, reply, head);
            return;
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        String ae = r.header("accept-encoding");
        if (ae != null && ae.toLowerCase().contains("gzip") && body.length > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(body);
            }
            body = bos.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(reply.status, -1);
            return;
        }
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Lists the routes (for the log of main()). */
    List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Route r : routes) out.add((r.method == null ? "ANY " : r.method + " ") + r.host + r.path + (r.prefix ? "*" : ""));
        return out;
    }

    /** Runs the server alone until killed. Use the same -D options as the tests (see README "## Stub server"). */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        if (running != null) for (String d : running.describe()) Log.info("route " + d);
        Thread.currentThread().join();
    }
}
