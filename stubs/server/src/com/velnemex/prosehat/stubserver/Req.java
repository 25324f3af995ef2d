// Part of the stand-in backend for the app's server (stubs/server): one request as the handlers read it
// (method, path, query, form fields, multipart files, JSON body, headers, the signed-in user).
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** A file part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    public final String path;
    /** Path parameters of the matched route ({name}, and "*" for a trailing wildcard). */
    public final Map<String, String> params = new HashMap<>();
    private final HttpExchange ex;
    private final byte[] body;
    private final Map<String, List<String>> query;
    private Map<String, List<String>> form;
    private Map<String, List<Part>> files;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath().replace("+", "%2B"));
        this.query = parseUrlEncoded(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        this.body = out.toByteArray();
    }

    public String param(String name) {
        return params.get(name);
    }

    public String query(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON, or null when it is empty or not JSON. */
    public JsonElement json() {
        try {
            return body.length == 0 ? null : new JsonParser().parse(bodyText());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A form field (x-www-form-urlencoded or multipart/form-data), or null. */
    public String form(String name) {
        List<String> v = formAll().get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** A form field, or the query parameter of that name when the form has none. */
    public String field(String name) {
        String v = form(name);
        return v != null ? v : query(name);
    }

    public Map<String, List<String>> formAll() {
        if (form == null) parseBody();
        return form;
    }

    public List<Part> files(String name) {
        if (files == null) parseBody();
        List<Part> v = files.get(name);
        return v == null ? Collections.<Part>emptyList() : v;
    }

    /** The token the app sends: "Authorization: Bearer <t>" (API.java, MyGraphql) or X-API-Token. */
    public String token() {
        String auth = header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            String t = auth.substring(7).trim();
            if (!t.isEmpty() && !t.equals("null")) return t;
        }
        String t = header("X-API-Token");
        return t == null || t.isEmpty() || t.equals("null") ? null : t;
    }

    /** The user the token identifies, or null. */
    public Users.User user() {
        return Users.byToken(token());
    }

    /** http://<host the app asked for>, e.g. http://bridge-dev.example. */
    public String baseUrl() {
        String host = header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    private void parseBody() {
        form = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        String type = header("Content-Type");
        if (type == null) return;
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            form = parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/form-data")) {
            int b = lower.indexOf("boundary=");
            if (b >= 0) parseMultipart(type.substring(b + 9).replace("\"", "").split(";")[0].trim());
        }
    }

    private void parseMultipart(String boundary) {
        // ISO-8859-1 maps bytes to chars one to one, so the parts can be cut as text and turned back to bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            start = all.indexOf("\r\n", start) + 2;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = headerEnd < 0 ? part : part.substring(0, headerEnd);
            byte[] data = headerEnd < 0 ? new byte[0] : part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = null, filename = null, partType = null;
            for (String line : headers.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Part(name, filename, partType, data));
                } else {
                    form.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static Map<String, List<String>> parseUrlEncoded(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
