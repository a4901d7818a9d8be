/* Stand-in for Velbetix's backend web services (test and demo use): HTTP plumbing and routing of the stand-in server. */
package com.velbetix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in for the app's web services. It listens on 127.0.0.1 and answers the paths the app
 * calls once Configuration.url has put this server's base in front of them: only the path
 * matters. A path is /{service}/{method}/{field},{field},...; service and method names are matched
 * without regard to case, the fields are %-decoded one by one. Besides these there are the
 * upload (/upyun/...), billing (/paypal/orders...) and picture paths. Anything else answers 404
 * and is logged.
 *
 * User-made data (users, posts, likes, comments, follows, stakes, credits, uploads, orders) is
 * kept in memory for the life of the server; sports data comes from the seed under data/.
 */
public class BackendServer {

    private static final String TAG = BackendServer.class.getSimpleName();

    /** Servers started in this JVM, so that a test can move a kickoff without a handle. */
    private static final List<BackendServer> sRunning = new CopyOnWriteArrayList<BackendServer>();

    /** One lock for all in-memory data: requests are small, so they simply take turns. */
    final Object mLock = new Object();

    final Seed mSeed;
    final Users mUsers;
    final Activities mActivities;
    final QuizCredit mQuizCredit;
    final SportsNewApi mSportsNewApi;
    final SportsOldApi mSportsOldApi;
    final Files mFiles;

    private final Map<String, Route> mRoutes = new HashMap<String, Route>();
    private final Map<String, Route> mPrefixRoutes = new HashMap<String, Route>();

    private HttpServer mHttpServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;

    /** A handler for one service method (or one prefix such as "upyun"). */
    interface Route {
        Reply handle(Call call) throws Exception;
    }

    private BackendServer() {
        mSeed = Seed.load();
        mUsers = new Users(this);
        mQuizCredit = new QuizCredit(this);
        mActivities = new Activities(this);
        mSportsNewApi = new SportsNewApi(this);
        mSportsOldApi = new SportsOldApi(this);
        mFiles = new Files(this);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port. The seed is read afresh, so every
     * server starts with the same data.
     */
    public static BackendServer start(int port) {
        BackendServer server = new BackendServer();
        try {
            server.open(port);
        } catch (IOException e) {
            server.stop();
            throw new UncheckedIOException(e);
        }
        sRunning.add(server);
        log("listening on " + server.baseUrl());
        return server;
    }

    /** For example http://127.0.0.1:41234 (no trailing slash). */
    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        sRunning.remove(this);
        if (mHttpServer != null) {
            mHttpServer.stop(0);
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    /**
     * Push, tests only: the installation last registered for the device token (as the app sent
     * it, plus updatedAt), or null when none was.
     */
    public JSONObject installation(String deviceToken) {
        synchronized (mLock) {
            return mUsers.installation(deviceToken);
        }
    }

    /** Billing, tests only: while on, every new order is marked paid as it is made. */
    public static void markOrdersPaidOnCreate(boolean paid) {
        sOrdersPaidOnCreate = paid;
    }

    static volatile boolean sOrdersPaidOnCreate;

    /** Tests only: moves a fixture's kickoff (epoch ms) on every running server; answers the old one. */
    public static long setKickoff(int fixtureId, long epochMillis) {
        long old = -1;
        for (BackendServer server : sRunning) {
            synchronized (server.mLock) {
                Seed.Fixture f = server.mSeed.fixtures.get(fixtureId);
                old = f.kickoffMillis();
                f.kickoff = LocalDateTime.ofEpochSecond(epochMillis / 1000, 0, ZoneOffset.UTC);
            }
        }
        return old;
    }

    /** Runs the server until the process is stopped; the port comes from args[0], default 8999. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8999;
        BackendServer server = start(port);
        System.out.println("Velbetix backend stand-in: " + server.baseUrl());
        synchronized (BackendServer.class) {
            while (true) {
                BackendServer.class.wait();
            }
        }
    }

    private void open(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        });
        mHttpServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        mHttpServer.setExecutor(mExecutor);
        mHttpServer.createContext("/", this::exchange);
        mHttpServer.start();
        mBaseUrl = "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    /** Registers service/method; both are matched without regard to case. */
    void route(String service, String method, Route route) {
        mRoutes.put(key(service, method), route);
    }

    /** Registers every path whose first segment is the prefix (upyun, paypal, ...). */
    void routePrefix(String prefix, Route route) {
        mPrefixRoutes.put(prefix.toLowerCase(Locale.ROOT), route);
    }

    private static String key(String service, String method) {
        return service.toLowerCase(Locale.ROOT) + "/" + method.toLowerCase(Locale.ROOT);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        Call call = null;
        try {
            call = new Call(this, ex);
            Route route = find(call);
            if (route == null) {
                log("404 " + call.httpMethod + " " + call.rawPath);
                reply = Reply.notFound();
            } else {
                synchronized (mLock) {
                    reply = route.handle(call);
                }
                if (reply.status == 404) {
                    log("404 " + call.httpMethod + " " + call.rawPath + " (no such record)");
                }
            }
        } catch (JSONException e) {
            // a body that is not the JSON the method expects (or none at all)
            log("400 " + (call == null ? ex.getRequestURI() : call.rawPath) + ": " + e.getMessage());
            reply = Reply.status(400, "bad request");
        } catch (Exception e) {
            log("500 " + (call == null ? ex.getRequestURI() : call.rawPath) + ": " + e);
            e.printStackTrace();
            reply = Reply.status(500, "server error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        if (reply.bytes.length > 0) {
            ex.getResponseBody().write(reply.bytes);
        }
        ex.close();
    }

    private Route find(Call call) {
        List<String> segments = call.segments;
        if (segments.isEmpty()) {
            return null;
        }
        Route prefix = mPrefixRoutes.get(segments.get(0).toLowerCase(Locale.ROOT));
        if (prefix != null) {
            return prefix;
        }
        if (segments.size() >= 2) {
            Route route = mRoutes.get(key(segments.get(0), segments.get(1)));
            if (route != null) {
                return route;
            }
        }
        // Picture hosts (team logos, avatars, flags...) all end up here, whatever their folder.
        if (Files.isPicturePath(call.rawPath)) {
            return mFiles.mPictureRoute;
        }
        return null;
    }

    static void log(String msg) {
        System.out.println("[" + TAG + "] " + msg);
    }

    /**
     * One request: the HTTP method, the path split into segments, the comma-separated fields that
     * follow /{service}/{method}/ (each %-decoded), and the body.
     */
    static class Call {
        final BackendServer server;
        final String httpMethod;
        final String rawPath;
        /** Path segments, %-decoded. */
        final List<String> segments;
        /** The fields after /{service}/{method}/, split on commas and %-decoded. */
        final List<String> fields;
        final byte[] body;

        Call(BackendServer server, HttpExchange ex) throws IOException {
            this.server = server;
            httpMethod = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            rawPath = ex.getRequestURI().getRawPath() == null ? "/" : ex.getRequestURI().getRawPath();
            String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            List<String> segs = new ArrayList<String>();
            if (!path.isEmpty()) {
                for (String s : path.split("/", -1)) {
                    segs.add(decode(s));
                }
            }
            segments = Collections.unmodifiableList(segs);
            List<String> f = new ArrayList<String>();
            int first = path.indexOf('/');
            int second = first < 0 ? -1 : path.indexOf('/', first + 1);
            if (second >= 0 && second + 1 < path.length()) {
                for (String s : path.substring(second + 1).split(",", -1)) {
                    f.add(decode(s));
                }
            }
            fields = Collections.unmodifiableList(f);
            body = readAll(ex.getRequestBody());
        }

        String baseUrl() {
            return server.baseUrl();
        }

        /** The i-th field, or "" when there are fewer. */
        String field(int i) {
            return i >= 0 && i < fields.size() ? fields.get(i).trim() : "";
        }

        /** The i-th field counted from the end (0 = last), or "". */
        String fieldFromEnd(int i) {
            return field(fields.size() - 1 - i);
        }

        /** The fields from index from up to (not including) to, clamped to those present. */
        List<String> fields(int from, int to) {
            int end = Math.max(0, Math.min(to, fields.size()));
            int start = Math.max(0, Math.min(from, end));
            return fields.subList(start, end);
        }

        int fieldInt(int i, int def) {
            return Seed.parseInt(field(i), def);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; a body that does not parse answers 400. */
        JSONObject bodyJson() throws JSONException {
            return new JSONObject(bodyText().trim());
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * %-decodes a path piece as UTF-8. Raw characters are kept as they are, and a '%' not followed
     * by two hex digits is taken literally, so text that was never encoded comes through too.
     */
    static String decode(String raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length() && isHex(raw.charAt(i + 1)) && isHex(raw.charAt(i + 2))) {
                out.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** An answer: status, content type and bytes. */
    static class Reply {
        static final String JSON = "application/json; charset=utf-8";

        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        /** A JSON object or array. */
        static Reply json(Object value) {
            return new Reply(200, JSON, value.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, Object value) {
            return new Reply(status, JSON, value.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** A bare value such as 1, -1 or 1200, as the WCF services answered integers. */
        static Reply bare(Object value) {
            return new Reply(200, JSON, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bare(int status, Object value) {
            return new Reply(status, JSON, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        }

        /** A JSON string literal such as "1" or "abc@host", as the WCF services answered strings. */
        static Reply quoted(String value) {
            return bare(JSONObject.quote(value));
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return status(404, "not found");
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String contentType, byte[] bytes) {
            return new Reply(200, contentType, bytes);
        }
    }

    /** A JSON array of the given items, for the many list answers. */
    static JSONArray array(List<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
