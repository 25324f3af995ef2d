package com.velnemex.prosehat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.velnemex.prosehat.stubserver.StubServer;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app under Robolectric the way Android would: starts the backend replacement, launches
 * activities from intents (implicit ones resolved through the manifest), follows the activity a screen
 * starts, and waits for replies that OkHttp delivers on the main looper. Also signs users up and in through
 * the app's own REST calls, and talks to the backend replacement directly to set up or read its state.
 */
public final class AppDriver {
    /** The backend replacement's host (Utilities.getEndPoint() and the v2 and HTML hosts of the dev build). */
    public static final String HOST = "http://bridge-dev.example";
    /** Activity intents the app started, oldest first, not yet taken. */
    private static final LinkedList<Intent> started = new LinkedList<>();
    private AppDriver() {
    }

    /** Starts stubs/server (once per JVM) and gives the device the ANDROID_ID a real one has. */
    public static void startServer() {
        started.clear();
        StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper until {@code done} holds, failing after {@code ms} of real time. */
    public static void idleUntil(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names or resolves to. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("no activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(component.getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves what Robolectric recorded (newest first) into {@link #started}, oldest first. */
    private static boolean drain() {
        LinkedList<Intent> newest = new LinkedList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            newest.addFirst(i);
        }
        started.addAll(newest);
        return !started.isEmpty();
    }

    /** The oldest activity intent the app started and no one took, waiting up to {@code ms}; null if none. */
    public static Intent nextStarted(long ms) {
        try {
            idleUntil("a started activity", AppDriver::drain, ms);
        } catch (AssertionError e) {
            return null;
        }
        return started.removeFirst();
    }

    /** Launches the next activity the app started. */
    public static <T extends Activity> T follow() {
        Intent next = nextStarted(10000);
        if (next == null) {
            throw new AssertionError("the app started no activity");
        }
        return launch(next);
    }

    /** The first view of this type in the tree under root (root included), or null. */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** One of API.java's requests, given the app's callbacks. */
    public interface Call {
        void run(ResponseCallback ok, ErrorCallback error);
    }

    /** Runs an API.java request the app's way and returns the reply body ({"status":"transport"} if no reply came). */
    public static JSONObject rest(Call call) {
        final String[] body = new String[1];
        call.run(new ResponseCallback() {
            @Override
            public int doAction(String response, int code) {
                body[0] = response;
                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                body[0] = "{\"status\":\"transport\"}";
            }
        });
        idleUntil("REST reply", () -> body[0] != null, 10000);
        try {
            return new JSONObject(body[0]);
        } catch (JSONException e) {
            throw new AssertionError(body[0], e);
        }
    }

    /** The server's answer to the app's REST login (API.login), storing nothing. */
    public static JSONObject login(String email, String password) {
        return rest((ok, err) -> API.login(email, password, ok, err));
    }

    /**
     * Signs in through the app's REST login and stores the token as Login_Activity does (Utilities.setBaseToken,
     * which serves getToken and getTokenAuth); returns the login reply.
     */
    public static JSONObject signIn(String email, String password) {
        JSONObject reply = login(email, password);
        try {
            Utilities.setBaseToken(reply.getString("baseToken"));
        } catch (JSONException e) {
            throw new AssertionError(reply.toString(), e);
        }
        return reply;
    }

    /** Creates an account through the app's REST sign-up (API.register, no referral code), storing nothing; the "ok" reply. */
    public static JSONObject register(String email, String password, String phone, String fullname) {
        JSONObject reply = rest((ok, err) -> API.register(email, password, phone, fullname, "", ok, err));
        if (!"ok".equals(reply.optString("status"))) {
            throw new AssertionError("sign-up refused: " + reply);
        }
        return reply;
    }

    /** Signs up a new account as {@link #register} does and stores its token as {@link #signIn} does; the reply. */
    public static JSONObject signUp(String email, String password, String phone, String fullname) {
        JSONObject reply = register(email, password, phone, fullname);
        try {
            Utilities.setBaseToken(reply.getString("baseToken"));
        } catch (JSONException e) {
            throw new AssertionError(reply.toString(), e);
        }
        return reply;
    }

    /**
     * A request straight to the backend replacement, outside the app (to set up or read server state). url is
     * absolute or a path on {@link #HOST}; token, if not null, goes as "Authorization: Bearer"; form is name, value
     * pairs, sent URL-encoded as the body when given. Returns the reply's body, for error statuses too.
     */
    public static String http(String method, String url, String token, String... form) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url.startsWith("http") ? url : HOST + url).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i + 1 < form.length; i += 2) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return in == null ? "" : read(in);
        } catch (IOException e) {
            throw new AssertionError(method + " " + url, e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** {@link #http}'s reply as JSON: a JSON array comes as {"list": [...]}, an empty body as {}. */
    public static JSONObject json(String method, String url, String token, String... form) {
        String body = http(method, url, token, form);
        try {
            return body.startsWith("[") ? new JSONObject().put("list", new JSONArray(body))
                    : new JSONObject(body.isEmpty() ? "{}" : body);
        } catch (JSONException e) {
            throw new AssertionError(body, e);
        }
    }

    /** The whole stream as UTF-8 text. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The page's part: what the HTML page's script sends through HTMLOUT.androidCallback. */
    public static void pageCalls(Activity a, String method, String path, String data, String key) throws Exception {
        WebView wv = a.findViewById(R.id.webView);
        Object htmlout = shadowOf(wv).getJavascriptInterface("HTMLOUT");
        String json = new JSONObject().put("url", HOST + path).put("method", method).put("data", data == null ? "null" : data)
                .put("key", key).toString();
        htmlout.getClass().getMethod("androidCallback", String.class).invoke(htmlout, json);
    }

    /** Waits until the page received the reply to key (the app evaluates onDataReceived or onResponseError). */
    public static void waitForPage(Activity a, String key) {
        WebView wv = a.findViewById(R.id.webView);
        idleUntil("page reply " + key, () -> {
            String url = shadowOf(wv).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:on") && url.contains(key);
        }, 10000);
    }

    /** The reply the app last handed to the page (onDataReceived or onResponseError), decoded. */
    public static String latestPageReply(Activity a) {
        String js = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        Matcher m = Pattern.compile(",'([A-Za-z0-9+/=]+)'").matcher(js);
        if (!m.find()) {
            throw new AssertionError(js);
        }
        return new String(Base64.decode(m.group(1), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
