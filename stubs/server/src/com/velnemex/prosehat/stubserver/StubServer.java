// Part of the stand-in backend for the app's server (stubs/server): it replaces the app's own backend,
// which can't be had, and runs in the same JVM as the tests and the start. This file starts the HTTP
// server, routes requests to the areas and offers what tests read from the stand-in SMS gateway (also
// from another class loader of the JVM, e.g. a second Robolectric sandbox, through JMX).
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class StubServer {

    public interface Handler {
        Resp handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean wildcard;
        final int prefixLength;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            this.wildcard = path.endsWith("*");
            this.prefixLength = path.indexOf('{') >= 0 ? path.indexOf('{') : path.replace("*", "").length();
            StringBuilder re = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)\\}|\\*$").matcher(path);
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(path.substring(last, m.start())));
                if (m.group(1) != null) {
                    names.add(m.group(1));
                    re.append("([^/]+)");
                } else {
                    names.add("*");
                    re.append("(.*)");
                }
                last = m.end();
            }
            re.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(re.toString());
        }
    }

    /** What other class loaders of this JVM (Robolectric sandboxes) reach through JMX. */
    public interface Control {
        String lastSmsText(String phoneOrEmail);
    }

    private static final String JMX_NAME = "com.velnemex.prosehat.stubserver:type=StubServer";

    /** All handlers run under this lock, so the areas' in-memory state needs no locking of its own. */
    static final Object LOCK = new Object();

    private static StubServer instance;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    /** The path and query that downOnce named and no request has met yet, or null. */
    private static volatile String down;

    private StubServer() {
    }

    /** For tests: the next request for this path and query (e.g. /v2/order?page=2) is answered 503, as by a server that is down. */
    public static void downOnce(String target) {
        down = target;
    }

    /** Whether the request that downOnce named has come and been answered 503. */
    public static boolean downServed() {
        return down == null;
    }

    /** Starts the server once per JVM on 127.0.0.1, port 80 or the system property stub.port. */
    public static synchronized void start() {
        if (instance != null) return;
        MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
        ObjectName name;
        try {
            name = new ObjectName(JMX_NAME);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Already started by another class loader of this JVM (each Robolectric sandbox has its own).
        if (jmx.isRegistered(name)) return;
        StubServer s = new StubServer();
        // The areas; each adds its routes.
        Graphql.register(s);
        RestV15Account.register(s);
        Html.register(s);
        RestV2Cart.register(s);
        Articles.register(s);
        Ask.register(s);
        RestV2Patients.register(s);
        RestV2Wallet.register(s);
        RestV15Catalog.register(s);
        RestV2Vaksinasi.register(s);
        RestV2Payment.register(s);
        RestV15Orders.register(s);
        RestV2Orders.register(s);
        int port = Integer.getInteger("stub.port", 80);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot listen on 127.0.0.1:" + port, e);
        }
        s.http.createContext("/", s::dispatch);
        s.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(s.http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        instance = s;
        try {
            Control control = to -> {
                synchronized (LOCK) {
                    return Users.lastSmsText(to);
                }
            };
            jmx.registerMBean(new StandardMBean(control, Control.class), name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the stand-in SMS gateway sent to this phone number or email, or null. */
    public static String lastSmsCode(String phoneOrEmail) {
        String text = lastSmsText(phoneOrEmail);
        return text == null ? null : text.substring(text.lastIndexOf(':') + 2);
    }

    /** The whole text of the last SMS sent to this phone number or email, or null. */
    public static String lastSmsText(String phoneOrEmail) {
        try {
            return (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(JMX_NAME), "lastSmsText",
                    new Object[]{phoneOrEmail}, new String[]{String.class.getName()});
        } catch (javax.management.InstanceNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a route. path is literal, with {name} for one path segment and a trailing * for the rest. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Reads a seed file from the test class path (stubs/server/data). */
    public static JsonObject seed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            if (in == null) throw new IllegalStateException("stub server: seed file missing: " + name);
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read seed file " + name, e);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req(ex);
            Route route = find(req);
            if (ex.getRequestURI().toString().equals(down)) {
                down = null;
                resp = Resp.json(503, Resp.obj("status", "error", "message", "Service unavailable"));
            } else if (route == null) {
                resp = Resp.json(404, Resp.obj("status", "error", "message", "Not found: " + req.method + " " + req.path));
            } else {
                synchronized (LOCK) {
                    resp = route.handler.handle(req);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            resp = Resp.json(500, Resp.obj("status", "error", "message", "Server error: " + t));
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(resp.body);
        }
    }

    /** Routes without a wildcard win, in the order added; then wildcard routes, the longest prefix first. */
    private Route find(Req req) {
        Route best = null;
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equals(req.method)) continue;
            Matcher m = r.pattern.matcher(req.path);
            if (!m.matches()) continue;
            if (best != null && (!best.wildcard || (r.wildcard && r.prefixLength <= best.prefixLength))) continue;
            best = r;
            req.params.clear();
            for (int i = 0; i < r.names.size(); i++) req.params.put(r.names.get(i), m.group(i + 1));
        }
        return best;
    }
}
