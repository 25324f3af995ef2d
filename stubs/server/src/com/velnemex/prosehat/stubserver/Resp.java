// Part of the stand-in backend for the app's server (stubs/server): a response (status, type, body)
// and small helpers to build JSON values.
package com.velnemex.prosehat.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Resp {

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Resp(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Resp json(int status, Object value) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Resp html(int status, String html) {
        return new Resp(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Resp bytes(int status, String contentType, byte[] data) {
        return new Resp(status, contentType, data);
    }

    public Resp header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** An ordered JSON object from key, value pairs. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
