// Part of the stand-in backend for the app's server (stubs/server): plain HTML pages. GET
// /v1.5/page/html/{key} (API.getPage) and /html/page/html/{key} serve the page registered under key
// (seeded from data/seed-pages.json; other areas add theirs with Html.page); /html/* serves a page
// registered under the rest of the path; /img/{name}.png draws a plain picture for banner and photo URLs.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import javax.imageio.ImageIO;

public final class Html {

    private static final Map<String, Function<Req, String>> pages = new HashMap<>();

    static {
        JsonObject seed = StubServer.seed("seed-pages.json");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            final String title = e.getValue().getAsJsonObject().get("title").getAsString();
            final String body = e.getValue().getAsJsonObject().get("body").getAsString();
            pages.put(e.getKey(), r -> layout(title, body));
        }
    }

    private Html() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v1.5/page/html/*", r -> page(r, r.param("*")));
        s.route("GET", "/html/page/html/*", r -> page(r, r.param("*")));
        s.route("GET", "/html/*", r -> page(r, r.param("*")));
        s.route("GET", "/img/*", Html::image);
    }

    /** Registers the page served under key; build makes its HTML from the request and the state. */
    public static void page(String key, Function<Req, String> build) {
        pages.put(key, build);
    }

    public static boolean hasPage(String key) {
        return pages.containsKey(key);
    }

    private static Resp page(Req r, String key) {
        Function<Req, String> build = pages.get(key);
        if (build == null) {
            return Resp.html(404, layout("Halaman tidak ditemukan", "<p>Halaman " + esc(key) + " tidak ditemukan.</p>"));
        }
        return Resp.html(200, build.apply(r));
    }

    /** A plain page around the given body. */
    public static String layout(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    public static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A PNG in one colour taken from the name; ?w= and ?h= set the size (default 640x320). */
    private static Resp image(Req r) throws Exception {
        String name = r.param("*");
        int w = size(r.query("w"), 640);
        int h = size(r.query("h"), 320);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Resp.bytes(200, "image/png", out.toByteArray());
    }

    private static int size(String v, int dflt) {
        try {
            return Math.max(1, Math.min(2000, Integer.parseInt(v)));
        } catch (Exception e) {
            return dflt;
        }
    }
}
