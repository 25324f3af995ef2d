// Part of the stand-in backend for the app's server (stubs/server): plain HTML pages and the bridge they
// talk through. GET /v1.5/page/html/{key} (API.getPage) and /html/page/html/{key} serve the page registered
// under key (seeded from data/seed-pages.json; other areas add theirs with Html.page); /html/* serves a page
// registered under the rest of the path; /img/{name}.png draws a plain picture for banner and photo URLs.
// The web catalogue (key "catalog/", what prosehat://catalog?... opens) and the promo products page
// ("promo-produk") are built here. POST /v1.5/gateway answers what a page sends through
// HTMLOUT.androidCallback: {"deeplink": "<prosehat:// command>", "data": ...}, by the command's host
// (catalog here, others added with Html.command); POST /v1.5/crash keeps the pages' console errors.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import javax.imageio.ImageIO;

public final class Html {

    /** Answers one gateway command: the request, the command link and its query. */
    public interface Command {
        Resp handle(Req r, String deeplink, Map<String, String> query, JsonElement data) throws Exception;
    }

    private static final Map<String, Function<Req, String>> pages = new HashMap<>();
    /** Pages whose HTML does not change with the state (shells that load their data through the bridge). */
    private static final Set<String> cacheable = new HashSet<>();
    private static final Map<String, Integer> served = new HashMap<>();
    private static final Map<String, Command> commands = new HashMap<>();
    /** The console errors the pages reported (v1.5 crash), oldest first. */
    static final List<JsonElement> crashes = new ArrayList<>();

    static {
        JsonObject seed = StubServer.seed("seed-pages.json");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            final String title = e.getValue().getAsJsonObject().get("title").getAsString();
            final String body = e.getValue().getAsJsonObject().get("body").getAsString();
            pages.put(e.getKey(), r -> layout(title, body));
            cacheable.add(e.getKey());
        }
        pages.put("catalog/", r -> catalogPage());
        cacheable.add("catalog/");
        pages.put("promo-produk", Html::promoProductsPage);
        commands.put("catalog", Html::catalog);
    }

    private Html() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v1.5/page/html/*", r -> page(r, r.param("*")));
        s.route("GET", "/html/page/html/*", r -> page(r, r.param("*")));
        s.route("GET", "/html/*", r -> page(r, r.param("*")));
        s.route("GET", "/img/*", Html::image);
        s.route("POST", "/v1.5/gateway", Html::gateway);
        s.route("POST", "/v1.5/crash", Html::crash);
        s.route("GET", "/v1.5/product/toolbar", Html::toolbar);
    }

    /** Registers the page served under key; build makes its HTML from the request and the state. */
    public static void page(String key, Function<Req, String> build) {
        pages.put(key, build);
    }

    /** Registers a page whose HTML is the same for every request, so the app may keep it in its page cache. */
    public static void cachedPage(String key, Function<Req, String> build) {
        pages.put(key, build);
        cacheable.add(key);
    }

    /** Registers the gateway command for links prosehat://{host}?... */
    public static void command(String host, Command handler) {
        commands.put(host, handler);
    }

    public static boolean hasPage(String key) {
        return pages.containsKey(key);
    }

    /** How many times the server built the page under key (a page the app took from its cache is not counted). */
    public static int served(String key) {
        synchronized (StubServer.LOCK) {
            Integer n = served.get(key);
            return n == null ? 0 : n;
        }
    }

    private static Resp page(Req r, String key) {
        Function<Req, String> build = pages.get(key);
        if (build == null) {
            return Resp.html(404, layout("Halaman tidak ditemukan", "<p>Halaman " + esc(key) + " tidak ditemukan.</p>"));
        }
        served.merge(key, 1, Integer::sum);
        Resp resp = Resp.html(200, build.apply(r));
        return cacheable.contains(key) ? resp.header("Cache-Control", "public, max-age=600") : resp.header("Cache-Control", "no-cache");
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

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The script part every bridge page shares: decoding what the app hands to init, onDataReceived and
     * onResponseError (Base64 of UTF-8 JSON), the query of the link the page was opened with, and sending
     * a command through HTMLOUT.androidCallback.
     */
    public static String bridgeScript() {
        return "function fromB64(s){return JSON.parse(decodeURIComponent(escape(atob(s))));}\n"
                + "function esc(s){return String(s==null?'':s).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;').replace(/\"/g,'&quot;');}\n"
                + "function rupiah(n){return 'Rp '+String(n).replace(/\\B(?=(\\d{3})+(?!\\d))/g,'.');}\n"
                + "var APP={uri:'',query:''};\n"
                + "function init(b64){var d=fromB64(b64);APP.uri=d.uri;APP.query=d.queryString||'';if(window.pageInit)pageInit();}\n"
                + "function send(deeplink,data){HTMLOUT.androidCallback(JSON.stringify({deeplink:deeplink,data:data==null?null:data}));}\n"
                + "function show(html){document.getElementById('content').innerHTML=html;}\n"
                + "function onResponseError(b64){show('<p class=\"error\">Gagal memuat data. Tarik ke bawah untuk mencoba lagi.</p>');}\n"
                + "function getPostData(url){}\n"
                + "function onAlertButtonClick(label){}\n"
                + "function getAnalyticsData(url){}\n";
    }

    /** A bridge page: the shared script, the page's own script and an empty content area it fills. */
    public static String bridgePage(String title, String script) {
        return layout(title, "<div id=\"content\"><p>Memuat...</p></div>\n<script>\n" + bridgeScript() + script + "</script>");
    }

    // ---- the web catalogue ----

    /**
     * The catalogue page (prosehat://catalog?...): init hands it the link's query, which it sends on as
     * prosehat://catalog?<query>; the gateway answers with the products (or the one product of sku=), which
     * it lists with their add-to-cart links.
     */
    private static String catalogPage() {
        return bridgePage("Katalog", ""
                + "function pageInit(){send('prosehat://catalog?'+APP.query,null);}\n"
                + "function productRow(p){var h='<li><a href=\"prosehat://catalog?sku='+encodeURIComponent(p.sku)+'&title='+encodeURIComponent(p.name)+'\">'+esc(p.name)+'</a> '+esc(p.packaging)+' ';\n"
                + " if(p.discount)h+='<s>'+rupiah(p.regularPrice)+'</s> <b>-'+esc(p.discount)+'</b> ';\n"
                + " h+=rupiah(p.price)+' ';\n"
                + " h+=p.inStock=='Y'?'<a href=\"'+p.addToCart+'\">Beli</a>':'<span>Stok habis</span>';return h+'</li>';}\n"
                + "function onDataReceived(b64){var r=fromB64(b64);\n"
                + " if(r.uri.indexOf('addtocart')>=0){if(r.status!='ok')alert(r.message);return;}\n"
                + " var d=r.data,h='<p><a href=\"prosehat://catalogpopup\">Kategori &amp; Filter</a></p>';\n"
                + " if(d.product){var p=d.product;h+='<h2>'+esc(p.name)+'</h2><ul>'+productRow(p)+'</ul>'+p.description+'<p>'+esc(p.indications)+'</p>';\n"
                + "  HTMLOUT.analyticsCallback(JSON.stringify({type:'detail',data:{sku:p.sku,name:p.name,category:p.category,brand:p.brand,variant:p.variant}}));}\n"
                + " else if(d.products.length==0)h+='<p>Produk tidak ditemukan.</p>';\n"
                + " else{h+='<ul>';for(var i=0;i<d.products.length;i++)h+=productRow(d.products[i]);h+='</ul>';}\n"
                + " show(h);}\n");
    }

    /** The promo products as a plain page (for prosehat://extra?view=promo-produk), with add-to-cart links. */
    private static String promoProductsPage(Req r) {
        StringBuilder b = new StringBuilder("<ul>\n");
        for (Catalog.Product p : Catalog.promo()) {
            b.append("<li>").append(esc(p.name)).append(" ").append(esc(p.packaging)).append(" Rp ").append(p.price());
            if (p.inStock()) b.append(" <a href=\"").append(esc(addToCartLink(p))).append("\">Beli</a>");
            else b.append(" Stok habis");
            b.append("</li>\n");
        }
        b.append("</ul>\n<script>\n").append(bridgeScript())
                .append("function onDataReceived(b64){var r=fromB64(b64);alert(r.message);}\n</script>");
        return layout("Produk Promo", b.toString());
    }

    /** The command link a page uses to put the product in the cart (CatalogDetailActivity / Extra_Activity). */
    public static String addToCartLink(Catalog.Product p) {
        return "prosehat://addtocart?sku=" + enc(p.sku);
    }

    /** A product as the catalogue pages show it. */
    public static Map<String, Object> product(Catalog.Product p) {
        return Resp.obj("sku", p.sku, "name", p.name, "image", p.image, "packaging", p.packaging,
                "regularPrice", p.regularPrice, "price", p.price(), "discount", p.discount(),
                "inStock", p.inStock() ? "Y" : "N", "category", p.category(), "brand", p.manufacturer,
                "variant", p.packaging, "addToCart", addToCartLink(p));
    }

    /**
     * prosehat://catalog?...: sku= one product; else promo=true, cat= (tag) and q= choose the products,
     * stok=ada keeps those in stock, diskon=ya those with a discount, sort= harga_asc, harga_desc or nama
     * orders them.
     */
    private static Resp catalog(Req r, String deeplink, Map<String, String> q, JsonElement data) {
        if (q.get("sku") != null) {
            Catalog.Product p = Catalog.product(q.get("sku"));
            if (p == null) return gatewayError(404, deeplink, "Produk tidak ditemukan");
            Map<String, Object> detail = product(p);
            detail.put("description", p.description);
            detail.put("indications", p.indications);
            return gatewayOk(deeplink, "", Resp.obj("title", p.name, "product", detail));
        }
        List<Catalog.Product> list;
        String title;
        String cat = q.get("cat");
        if ("true".equals(q.get("promo"))) {
            list = Catalog.promo();
            title = "Promo";
        } else if (q.get("q") != null) {
            list = Catalog.search(q.get("q"), cat);
            title = "Cari Produk";
        } else if (cat != null) {
            Catalog.Category c = Catalog.category(cat);
            if (c == null) return gatewayError(404, deeplink, "Kategori tidak ditemukan");
            list = Catalog.byTag(cat);
            title = c.name;
        } else {
            list = Catalog.all();
            title = "Katalog";
        }
        List<Catalog.Product> out = new ArrayList<>();
        for (Catalog.Product p : list) {
            if ("ada".equals(q.get("stok")) && !p.inStock()) continue;
            if ("ya".equals(q.get("diskon")) && p.discount().isEmpty()) continue;
            out.add(p);
        }
        String sort = q.get("sort");
        if ("harga_asc".equals(sort)) out.sort(Comparator.comparingInt(Catalog.Product::price));
        else if ("harga_desc".equals(sort)) out.sort(Comparator.comparingInt(Catalog.Product::price).reversed());
        else if ("nama".equals(sort)) out.sort(Comparator.comparing(p -> p.name.toLowerCase()));
        List<Object> products = new ArrayList<>();
        for (Catalog.Product p : out) products.add(product(p));
        return gatewayOk(deeplink, "", Resp.obj("title", title, "products", products));
    }

    /** The catalogue's choices for CatalogPopUpActivity: the category links, the filters and the orders. */
    private static Resp toolbar(Req r) {
        List<Object> kategori = new ArrayList<>();
        for (Catalog.Category c : Catalog.categories()) {
            String link = "promo".equals(c.tag) ? "prosehat://catalog?promo=true" : "prosehat://catalog?cat=" + enc(c.tag);
            kategori.add(Resp.obj("tag", c.tag, "name", c.name, "deeplink", link + "&title=" + enc(c.name)));
        }
        List<Object> filter = Resp.list(Resp.obj("name", "Stok tersedia", "queryString", "&stok=ada"),
                Resp.obj("name", "Sedang diskon", "queryString", "&diskon=ya"));
        List<Object> sort = Resp.list(Resp.obj("name", "Harga terendah", "queryString", "&sort=harga_asc"),
                Resp.obj("name", "Harga tertinggi", "queryString", "&sort=harga_desc"),
                Resp.obj("name", "Nama A-Z", "queryString", "&sort=nama"));
        return Resp.json(200, Resp.obj("status", "ok", "message", "", "data",
                Resp.obj("kategori", kategori, "filter", filter, "sort", sort)));
    }

    // ---- the gateway ----

    private static Resp gateway(Req r) throws Exception {
        JsonElement body = r.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("deeplink")
                || !body.getAsJsonObject().get("deeplink").isJsonPrimitive()) {
            return Resp.json(422, Resp.obj("uri", "", "status", "error", "message", "deeplink harus diisi", "data", null));
        }
        String deeplink = body.getAsJsonObject().get("deeplink").getAsString();
        JsonElement data = body.getAsJsonObject().get("data");
        URI uri;
        try {
            uri = new URI(deeplink.replace(" ", "%20"));
        } catch (Exception e) {
            return gatewayError(422, deeplink, "Link tidak valid");
        }
        Command command = uri.getHost() == null ? null : commands.get(uri.getHost().toLowerCase());
        if (!"prosehat".equalsIgnoreCase(uri.getScheme()) || command == null) {
            return gatewayError(404, deeplink, "Perintah tidak dikenal");
        }
        return command.handle(r, deeplink, query(uri.getRawQuery()), data);
    }

    /** The query of a link, decoded; the first value of each name. */
    public static Map<String, String> query(String rawQuery) {
        Map<String, String> m = new LinkedHashMap<>();
        if (rawQuery == null) return m;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                m.putIfAbsent(k, v);
            } catch (Exception e) {
                // a malformed escape: the pair is left out
            }
        }
        return m;
    }

    /** A gateway answer: the command link (uri), status ok, a message and the data the page shows. */
    public static Resp gatewayOk(String deeplink, String message, Object data) {
        return Resp.json(200, Resp.obj("uri", deeplink, "status", "ok", "message", message, "data", data));
    }

    public static Resp gatewayError(int http, String deeplink, String message) {
        return Resp.json(http, Resp.obj("uri", deeplink, "status", "error", "message", message, "data", null));
    }

    private static Resp crash(Req r) {
        JsonElement body = r.json();
        if (body == null || !body.isJsonObject()) {
            return Resp.json(422, Resp.obj("status", "error", "message", "Data tidak valid"));
        }
        crashes.add(body);
        return Resp.json(200, Resp.obj("status", "ok", "message", "Tercatat"));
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
