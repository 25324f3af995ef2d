// Part of the stand-in backend for the app's server (stubs/server): the REST v1.5 catalogue (categories,
// product lists by category, search and promo, with paging; product detail) and the native cart (cart,
// cart/add, cart/update, cart/remove, cart/voucher, cart/voucherRemove, order/checkout), computed from
// Catalog, Carts and Wallet.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class RestV15Catalog {

    /** Orders up to this total may be paid on delivery. */
    static final int COD_LIMIT = 1000000;

    private RestV15Catalog() {
    }

    static void register(StubServer s) {
        RestV15Account.cartCount = u -> Carts.of(u).count();
        s.route("GET", "/v1.5/product/categories", RestV15Catalog::categories);
        s.route("GET", "/v1.5/product/all", r -> list(r, Catalog.all()));
        s.route("GET", "/v1.5/product/cat/{tag}", r -> list(r, Catalog.byTag(r.param("tag"))));
        s.route("GET", "/v1.5/product/promo", r -> list(r, Catalog.promo()));
        s.route("GET", "/v1.5/product/search", r -> list(r, Catalog.search(r.query("q"), r.query("cat"))));
        s.route("GET", "/v1.5/product/item/{sku}", RestV15Catalog::item);
        s.route("GET", "/v1.5/cart", r -> withCart(r, c -> null));
        s.route("POST", "/v1.5/cart/add", RestV15Catalog::add);
        s.route("POST", "/v1.5/cart/update", RestV15Catalog::update);
        s.route("POST", "/v1.5/cart/remove", RestV15Catalog::remove);
        s.route("POST", "/v1.5/cart/voucher", RestV15Catalog::voucher);
        s.route("POST", "/v1.5/cart/voucherRemove", r -> withCart(r, c -> {
            c.voucher = null;
            return null;
        }));
        s.route("POST", "/v1.5/order/checkout", RestV15Catalog::checkout);
    }

    // ---- catalogue ----

    private static String url(Req r, String path) {
        return path == null || path.isEmpty() || path.contains("://") ? path : r.baseUrl() + path;
    }

    private static Resp categories(Req r) {
        List<Object> data = new ArrayList<>();
        for (Catalog.Category c : Catalog.categories()) {
            data.add(Resp.obj("tag", c.tag, "name", c.name, "isBanner", c.isBanner, "image", url(r, c.image),
                    "arrow", url(r, c.arrow), "bgColor", c.bgColor, "txtColor", c.txtColor, "deeplink", c.deeplink));
        }
        return RestV15Account.ok("data", data);
    }

    /** A product as the lists and the cart carry it (Drug(JSONObject)): prices as numbers, inStock Y/N. */
    public static Map<String, Object> product(Req r, Catalog.Product p) {
        return Resp.obj("sku", p.sku, "name", p.name, "image", url(r, p.image), "packaging", p.packaging,
                "regularPrice", p.regularPrice, "salePrice", p.price() < p.regularPrice ? p.salePrice : 0,
                "inStock", p.inStock() ? "Y" : "N", "discount", p.discount(), "category", p.category(),
                "brand", p.manufacturer, "variant", p.packaging);
    }

    /** One page (?page=N, from 1) of a product list; a page past the end has no items. */
    private static Resp list(Req r, List<Catalog.Product> all) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.query("page")));
        } catch (Exception ignored) {
        }
        List<Object> items = new ArrayList<>();
        for (Catalog.Product p : Catalog.page(all, page)) items.add(product(r, p));
        int pages = (all.size() + Catalog.PAGE_SIZE - 1) / Catalog.PAGE_SIZE;
        return RestV15Account.ok("page", page, "totalPage", pages, "total", all.size(), "items", items);
    }

    private static Resp item(Req r) {
        Catalog.Product p = Catalog.product(r.param("sku"));
        if (p == null) return RestV15Account.error(404, "Produk tidak ditemukan");
        Map<String, Object> m = product(r, p);
        m.put("description", p.description);
        m.put("indications", p.indications);
        m.put("contraIndications", p.contraIndications);
        m.put("manufacturer", p.manufacturer);
        m.put("composition", p.composition);
        m.put("drugPreparationCategory", p.preparation);
        m.put("categories", p.categories);
        m.put("tags", p.tags);
        m.put("stock", p.stock);
        return Resp.json(200, m);
    }

    // ---- native cart ----

    private interface CartChange {
        /** Changes the cart; returns an error reply to send instead, or null. */
        Resp apply(Carts.Cart c) throws Exception;
    }

    /** For the signed-in user: applies the change, then answers with the whole cart. */
    private static Resp withCart(Req r, CartChange change) throws Exception {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Carts.Cart c = Carts.of(u);
        Resp refused = change.apply(c);
        if (refused != null) return refused;
        return RestV15Account.ok("message", "", "data", c.isEmpty() ? null : cart(r, c));
    }

    /** The cart as Cart_Activity and FindDrugs_Activity read it. */
    public static Map<String, Object> cart(Req r, Carts.Cart c) {
        List<Object> items = new ArrayList<>();
        List<Object> info = new ArrayList<>();
        for (Map.Entry<String, Integer> e : c.items.entrySet()) {
            Catalog.Product p = Catalog.product(e.getKey());
            if (p == null) continue;
            Map<String, Object> m = product(r, p);
            m.put("qty", e.getValue());
            items.add(m);
            if (p.prescription) {
                info.add(Resp.obj("content", "Pembelian " + p.name + " harus menyertakan resep dokter."));
            }
            if (e.getValue() > p.stock) {
                info.add(Resp.obj("content", p.stock == 0 ? "Stok " + p.name + " habis."
                        : "Stok " + p.name + " tinggal " + p.stock + "."));
            }
        }
        List<Object> shippingInfo = new ArrayList<>();
        for (String s : shipping(c.total())) shippingInfo.add(Resp.obj("title", shippingTitle(s), "content", shippingText(s)));
        Wallet.Voucher v = c.voucher();
        Object voucher = v == null ? null : Resp.obj("voucher_code", v.code, "type", v.type,
                "nominal", String.valueOf(c.discount()), "cap", String.valueOf(v.cap));
        return Resp.obj("items", items, "subtotal", String.valueOf(c.subtotal()), "discount", String.valueOf(c.discount()),
                "total", String.valueOf(c.total()), "shippingInfo", shippingInfo, "info", info, "voucher", voucher);
    }

    /** The shipping methods open to an order of this total. */
    static List<String> shipping(int total) {
        List<String> s = new ArrayList<>();
        s.add("REGULER");
        s.add("SAMEDAY");
        if (total <= COD_LIMIT) s.add("COD");
        return s;
    }

    private static String shippingTitle(String code) {
        switch (code) {
            case "SAMEDAY":
                return "Pengiriman Sehari Sampai";
            case "COD":
                return "Bayar di Tempat (COD)";
            default:
                return "Pengiriman Reguler";
        }
    }

    private static String shippingText(String code) {
        switch (code) {
            case "SAMEDAY":
                return "Pesanan sebelum pukul 14.00 tiba di hari yang sama.";
            case "COD":
                return "Bayar saat pesanan tiba, untuk belanja sampai Rp " + String.format("%,d", COD_LIMIT).replace(',', '.') + ".";
            default:
                return "Tiba dalam 2-3 hari kerja.";
        }
    }

    private static int qty(Req r) {
        try {
            return Integer.parseInt(r.form("qty").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** null when qty pieces of p can be had, else the refusal. */
    private static Resp stockCheck(Catalog.Product p, int qty) {
        if (!p.inStock()) return RestV15Account.error(422, "Stok " + p.name + " habis");
        if (qty > p.stock) return RestV15Account.error(422, "Stok " + p.name + " tidak mencukupi, tersisa " + p.stock);
        return null;
    }

    private static Resp add(Req r) throws Exception {
        return withCart(r, c -> {
            Catalog.Product p = Catalog.product(r.form("sku"));
            if (p == null) return RestV15Account.error(404, "Produk tidak ditemukan");
            int qty = qty(r);
            if (qty < 1) return RestV15Account.error(422, "Jumlah produk tidak valid");
            int inCart = c.items.getOrDefault(p.sku, 0);
            Resp refused = stockCheck(p, inCart + qty);
            if (refused != null) return refused;
            c.add(p.sku, qty);
            return null;
        });
    }

    private static Resp update(Req r) throws Exception {
        return withCart(r, c -> {
            String sku = r.form("sku");
            if (sku == null || !c.items.containsKey(sku)) return RestV15Account.error(404, "Produk tidak ada di keranjang");
            int qty = qty(r);
            if (qty < 1) return RestV15Account.error(422, "Jumlah produk tidak valid");
            Resp refused = stockCheck(Catalog.product(sku), qty);
            if (refused != null) return refused;
            c.set(sku, qty);
            return null;
        });
    }

    private static Resp remove(Req r) throws Exception {
        return withCart(r, c -> {
            String sku = r.form("sku");
            if (sku == null || !c.items.containsKey(sku)) return RestV15Account.error(404, "Produk tidak ada di keranjang");
            c.remove(sku);
            return null;
        });
    }

    /** null when the user may use the voucher with this code, else the refusal. */
    private static Resp voucherCheck(Users.User u, String code) {
        Wallet.Voucher v = Wallet.find(u, code);
        if (v == null) return RestV15Account.error(404, "Voucher " + code + " tidak ditemukan");
        if (Wallet.USED.equals(v.status())) return RestV15Account.error(422, "Voucher " + v.code + " sudah digunakan");
        if (Wallet.EXPIRED.equals(v.status())) return RestV15Account.error(422, "Voucher " + v.code + " sudah kedaluwarsa");
        return null;
    }

    private static Resp voucher(Req r) throws Exception {
        return withCart(r, c -> {
            String code = r.form("voucher") == null ? "" : r.form("voucher").trim();
            if (code.isEmpty()) return RestV15Account.error(422, "Silahkan pilih voucher");
            if (c.isEmpty()) return RestV15Account.error(422, "Keranjang belanja masih kosong");
            Resp refused = voucherCheck(c.owner, code);
            if (refused != null) return refused;
            c.voucher = Wallet.find(c.owner, code).code;
            return null;
        });
    }

    // ---- checkout ----

    /** The cart field: Base64 of the gzip of the JSON list, or the JSON itself. */
    private static JsonArray decodeCart(String field) throws Exception {
        String json = field.trim();
        if (!json.startsWith("[")) {
            byte[] data = Base64.getMimeDecoder().decode(json);
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                json = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        return new JsonParser().parse(json).getAsJsonArray();
    }

    /** Checks the lines the app sends (sku, salePrice, regularPrice, qty) and the coupon; answers the shipping open to them. */
    private static Resp checkout(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        JsonArray lines;
        try {
            lines = decodeCart(r.form("cart") == null ? "" : r.form("cart"));
        } catch (Exception e) {
            return RestV15Account.error(422, "Data keranjang tidak valid");
        }
        if (lines.size() == 0) return RestV15Account.error(422, "Keranjang belanja masih kosong");
        int subtotal = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            Catalog.Product p = Catalog.product(Users.str(line, "sku"));
            if (p == null) return RestV15Account.error(404, "Produk " + Users.str(line, "sku") + " tidak ditemukan");
            int qty = line.get("qty").getAsInt();
            if (qty < 1) return RestV15Account.error(422, "Jumlah " + p.name + " tidak valid");
            Resp refused = stockCheck(p, qty);
            if (refused != null) return refused;
            float sale = line.has("salePrice") ? line.get("salePrice").getAsFloat() : 0;
            float regular = line.has("regularPrice") ? line.get("regularPrice").getAsFloat() : 0;
            int sent = (int) (sale > 0 ? sale : regular);
            if (sent != p.price()) {
                return RestV15Account.error(409, "Harga " + p.name + " telah berubah, silahkan muat ulang keranjang belanja");
            }
            subtotal += p.price() * qty;
        }
        String coupon = r.form("coupon") == null ? "" : r.form("coupon").trim();
        int discount = 0;
        if (!coupon.isEmpty()) {
            Resp refused = voucherCheck(u, coupon);
            if (refused != null) return refused;
            discount = Wallet.find(u, coupon).discount(subtotal);
        }
        return RestV15Account.ok("message", "", "data", Resp.obj("subtotal", String.valueOf(subtotal),
                "discount", String.valueOf(discount), "total", String.valueOf(subtotal - discount),
                "validShipping", shipping(subtotal - discount)));
    }
}
