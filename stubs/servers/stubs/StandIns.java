// Stands in for the network the app talks to. The test JVM's http.proxyHost/https.proxyHost point here:
// plain http arrives (absolute-form) on 127.0.0.1:<http.proxyPort, 18080> and is refused, as every server
// here takes https only; https arrives as CONNECT on
// 127.0.0.1:<https.proxyPort, 18443> and is tunnelled to a local TLS server (key: the stub.p12 key store).
// Each request is routed by Host and path to WhatsAppCloudApi (graph.facebook.com), ShopBackend
// (webhook.example, api.example, webhook-bot.example) or UploadServer (203.0.113.10:11021, download.example).
// Listens on 127.0.0.1 only and never connects anywhere else. Prints one line per request handled.
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.*;

public final class StandIns {
    static final Set<String> TLS_HOSTS = Set.of("graph.facebook.com", "webhook.example", "api.example",
            "webhook-bot.example", "download.example", UploadServer.UPLOAD_HOST);
    // The state lives in JDK objects anchored in the system properties, so that copies of this class
    // loaded by other class loaders (Robolectric sandboxes) see the same servers and the same state.
    private static final String STATE = "stubs.StandIns.state";

    record Req(String method, String host, String path, Headers headers, byte[] body) {
        String text() { return new String(body, StandardCharsets.UTF_8); }
        String header(String name) { return headers.getFirst(name); }
    }

    record Reply(int status, String type, byte[] body, String note) {
        static Reply json(int status, Object json, String note) {
            return new Reply(status, "application/json", Json.write(json).getBytes(StandardCharsets.UTF_8), note);
        }
    }

    /** Starts the listeners once per JVM (later calls do nothing). */
    public static void start() {
        Map<String, Object> st = state();
        synchronized (st) {
            if (st.containsKey("started")) return;
            int httpPort = Integer.getInteger("http.proxyPort", 18080), connectPort = Integer.getInteger("https.proxyPort", 18443);
            List<Closeable> opened = new ArrayList<>();
            try {
                InetAddress lo = InetAddress.getByName("127.0.0.1");
                ServerSocket connect = new ServerSocket(connectPort, 50, lo);
                opened.add(connect);
                HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
                opened.add(() -> http.stop(0));
                HttpsServer tls = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
                opened.add(() -> tls.stop(0));
                tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(r, "stand-in"));
                for (HttpServer srv : List.of(http, tls)) {
                    srv.createContext("/", StandIns::handle);
                    srv.setExecutor(pool);
                }
                Thread starter = daemon(() -> { http.start(); tls.start(); }, "stand-in starter");
                starter.start(); // started from a daemon thread, their dispatcher threads are daemons too
                starter.join();
                int tlsPort = tls.getAddress().getPort();
                daemon(() -> acceptTunnels(connect, tlsPort), "stand-in CONNECT").start();
                st.put("started", Boolean.TRUE);
                System.out.println("[stand-in] listening: http proxy 127.0.0.1:" + httpPort + ", CONNECT proxy 127.0.0.1:"
                        + connectPort + " -> TLS 127.0.0.1:" + tlsPort);
            } catch (Exception e) {
                for (Closeable c : opened) try { c.close(); } catch (IOException ignored) { }
                throw new IllegalStateException("stand-in servers could not start on 127.0.0.1:" + httpPort + "/" + connectPort
                        + " (is another one running?): " + e, e);
            }
        }
    }

    /** Forgets everything stored: templates, messages, media, registrations, uploads. */
    public static void reset() {
        for (String k : List.of("templates", "messages", "media", "registrations", "uploads")) {
            Object v = state().get(k);
            if (v instanceof Map<?, ?> m) m.clear(); else ((List<?>) v).clear();
        }
    }

    /** Messages accepted by POST /v18.0/{phone-number-id}/messages, oldest first; each has the keys
     *  id (wamid...), phoneNumberId, to, type, body (the request's JSON text as received) and token (its bearer token). */
    public static List<Map<String, String>> messages() { return List.copyOf(StandIns.<List<Map<String, String>>>get("messages")); }

    /** addfcm registrations: mob -> the JSON text last posted for it. */
    public static Map<String, String> registrations() { return Map.copyOf(StandIns.<Map<String, String>>get("registrations")); }

    /** The JSON text ({"name","components","language","status","category","id"}) of each template of a business. */
    public static List<String> templates(String businessId) {
        List<Map<String, Object>> l = StandIns.<Map<String, List<Map<String, Object>>>>get("templates").get(businessId);
        return l == null ? List.of() : l.stream().map(Json::write).toList();
    }

    /** Files taken by the upload server: stored name -> bytes. */
    public static Map<String, byte[]> uploads() { return Map.copyOf(StandIns.<Map<String, byte[]>>get("uploads")); }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String key) { return (T) state().get(key); }
    static String newId() { return String.valueOf(StandIns.<AtomicLong>get("ids").incrementAndGet()); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        Object s = System.getProperties().get(STATE);
        if (s == null) {
            Map<String, Object> m = new ConcurrentHashMap<>();
            for (String k : List.of("templates", "media", "registrations", "uploads")) m.put(k, new ConcurrentHashMap<>());
            m.put("messages", new CopyOnWriteArrayList<Map<String, String>>());
            m.put("ids", new AtomicLong(1_000_000_000_000L));
            s = System.getProperties().putIfAbsent(STATE, m);
            if (s == null) s = m;
        }
        return (Map<String, Object>) s;
    }

    /** Which stand-in answers a request; also used in-process (GetImage fetches through it). */
    static Reply route(Req q) {
        String h = q.host(), p = q.path();
        if (h.equals("graph.facebook.com") && p.startsWith("/v18.0/")) return WhatsAppCloudApi.handle(q);
        if (ShopBackend.HOSTS.contains(h) && p.startsWith(ShopBackend.PREFIX)) return ShopBackend.handle(q);
        if (h.equals(UploadServer.UPLOAD_HOST) && p.equals(UploadServer.UPLOAD_PATH)
                || h.equals(UploadServer.DOWNLOAD_HOST) && p.startsWith("/uploads/")) return UploadServer.handle(q);
        return Reply.json(404, Json.of("error", "no stand-in serves " + h + p), "nothing stands in for this host/path");
    }

    private static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI(); // absolute-form on the proxy port: getPath() is still just the path
        String hostHeader = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse(String.valueOf(uri.getAuthority()));
        String host = hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Reply r;
        try {
            r = !(ex instanceof HttpsExchange) ? Reply.json(403, Json.of("error", "plain http: this server takes https only"), "refused: plain http")
                    : route(new Req(ex.getRequestMethod(), host, path, ex.getRequestHeaders(), ex.getRequestBody().readAllBytes()));
        } catch (Exception e) { // IllegalArgumentException: something in the request could not be read
            r = Reply.json(e instanceof IllegalArgumentException ? 400 : 500, Json.of("error", String.valueOf(e)), "failed: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream o = ex.getResponseBody()) { o.write(r.body()); }
        ex.close();
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + hostHeader + " " + path + " -> " + r.status() + " " + r.note());
    }

    private static void acceptTunnels(ServerSocket connect, int tlsPort) {
        while (!connect.isClosed()) {
            try {
                Socket c = connect.accept();
                daemon(() -> tunnel(c, tlsPort), "stand-in tunnel").start();
            } catch (IOException e) {
                System.out.println("[stand-in] CONNECT listener: " + e);
            }
        }
    }

    private static void tunnel(Socket client, int tlsPort) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder(); // byte by byte: nothing after the headers may be swallowed
            for (int b; head.indexOf("\r\n\r\n") < 0 && head.length() < 16384; head.append((char) b))
                if ((b = in.read()) < 0) return;
            String[] line = head.toString().split("\r\n", 2)[0].split(" ");
            String target = line.length > 1 ? line[1] : "";
            String host = target.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            if (!line[0].equals("CONNECT") || !TLS_HOSTS.contains(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                System.out.println("[stand-in] " + line[0] + " " + target + " -> 502 refused: tunnels only to " + new TreeSet<>(TLS_HOSTS));
                return;
            }
            try (Socket server = new Socket(InetAddress.getByName("127.0.0.1"), tlsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                System.out.println("[stand-in] CONNECT " + target + " -> 200 tunnel to the local TLS stand-in :" + tlsPort);
                daemon(() -> pipe(in, server), "stand-in tunnel up").start();
                pipe(server.getInputStream(), client);
            }
        } catch (IOException e) {
            System.out.println("[stand-in] tunnel closed: " + e);
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) { } // the other side went away: the tunnel closes
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true); // never keeps a test JVM alive
        return t;
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/stub.p12");
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(file), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
