// Network stand-in: the portal server on 127.0.0.1 (remote config, inbox, parental lock,
// notice, problem reports, trial page, speed-test download, media files and the provider
// API over the catalogue), serving what a test or the run command sets.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Portal {

    private static final String JSON = "application/json; charset=utf-8";
    private static Portal one;
    private final HttpServer server;
    private final List<JSONObject> inbox = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private volatile String config, parental, notice;
    private volatile long rate;
    private volatile boolean up;

    private Portal() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "portal-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        reset();
    }

    /** The one server of this JVM, started on first call; points the device network at it. */
    public static synchronized Portal start() {
        if (one == null) {
            try {
                Portal p = new Portal();
                // the dispatcher thread takes the daemon flag of the thread that starts it
                Thread t = new Thread(p.server::start);
                t.setDaemon(true);
                t.start();
                t.join();
                one = p;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("portal stand-in did not start", e);
            }
        }
        DeviceNet.install(one.port());
        return one;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void reset() {
        config = "{}";
        parental = "{\"lock\":true,\"key\":\"\"}";
        notice = "{}";
        inbox.clear();
        reports.clear();
        rate = 0;
        up = true;
    }

    public void setConfig(String json) { config = json; }
    public void setParental(String json) { parental = json; }
    public void setNotice(String json) { notice = json; }
    public void setDownRate(long bytesPerSecond) { rate = bytesPerSecond; }
    public void setUp(boolean up) { this.up = up; }

    public synchronized void addInbox(String itemJson) {
        try {
            inbox.add(new JSONObject(itemJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        if (!up) {
            send(x, 503, "text/plain; charset=utf-8", "portal down");
            return;
        }
        try {
            switch (path) {
                case "/api/mv_control.php": send(x, 200, JSON, config); break;
                case "/api/mv_inbox.php": send(x, 200, JSON, inbox(Long.parseLong(q.getOrDefault("since", "0")))); break;
                case "/api/parental.php": send(x, 200, JSON, parental); break;
                case "/api/appnotice.php": send(x, 200, JSON, notice); break;
                case "/api/mv_report.php":
                    synchronized (this) { reports.add(q); }
                    send(x, 200, JSON, "{\"ok\":1}");
                    break;
                case "/trial.php": send(x, 200, "text/html; charset=utf-8", trial(q.getOrDefault("mac", ""))); break;
                case "/__down": down(x, Long.parseLong(q.getOrDefault("bytes", "0"))); break;
                case "/player_api.php":
                    Object o = provider(q);
                    if (o != null) send(x, 200, JSON, o.toString()); else send(x, 404, JSON, "{}");
                    break;
                default: media(x, path);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized String inbox(long since) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : inbox) if (o.optLong("id") > since) a.put(o);
        return new JSONObject().put("items", a).toString();
    }

    /** The stand-in provider (Xtream-style player_api) over the catalogue. */
    private static Object provider(Map<String, String> q) throws JSONException {
        Catalogue c = Catalogue.get();
        if (!c.user.equals(q.get("username")) || !c.pass.equals(q.get("password")))
            return new JSONObject().put("user_info", new JSONObject().put("auth", 0));
        String cat = q.get("category_id");
        switch (q.getOrDefault("action", "")) {
            case "": return new JSONObject().put("user_info", new JSONObject()
                    .put("auth", 1).put("username", c.user).put("status", "Active"));
            case "get_live_categories": return new JSONArray(c.liveCategories());
            case "get_live_streams": return new JSONArray(cat == null ? c.liveStreams() : c.liveStreams(cat));
            case "get_simple_data_table":
                return new JSONObject().put("epg_listings", new JSONArray(c.epg(q.getOrDefault("stream_id", ""))));
            case "get_vod_streams": return new JSONArray(c.movies());
            case "get_series": return new JSONArray(c.series());
            default: return null;
        }
    }

    private static String trial(String mac) {
        String m = mac.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Free Trial</title></head>"
                + "<body><h1>Free Trial</h1><p>Trial requested for device " + m + ".</p></body></html>";
    }

    /** N zero bytes; with a rate set, paced so the whole takes about N/rate seconds. */
    private void down(HttpExchange x, long n) throws IOException {
        long r = rate, t0 = System.nanoTime();
        x.getResponseHeaders().set("Content-Type", "application/octet-stream");
        x.sendResponseHeaders(200, n == 0 ? -1 : n);
        byte[] b = new byte[8192];
        try (OutputStream out = x.getResponseBody()) {
            for (long sent = 0; sent < n; ) {
                int k = (int) Math.min(b.length, n - sent);
                out.write(b, 0, k);
                sent += k;
                if (r <= 0) continue;
                out.flush();
                long wait = t0 + sent * 1_000_000_000L / r - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /** /media/<name> from the class path resource of that name; anything else is 404. */
    private static void media(HttpExchange x, String path) throws IOException {
        InputStream in = path.startsWith("/media/") ? Portal.class.getResourceAsStream(path) : null;
        if (in == null) {
            send(x, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        byte[] b;
        try (in) {
            b = in.readAllBytes();
        }
        String type = URLConnection.guessContentTypeFromName(path);
        send(x, 200, type == null ? "application/octet-stream" : type, b);
    }

    private static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** URL-decoded query fields in order. */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
