// Part of the stand-in backend for the app's server (stubs/server): the HTML cart and the v2 cart endpoints.
// POST /v2/cart/addtocart {sku, qty} (CatalogDetailActivity); the cart page /html/daftar-belanja.html
// (Cart_Html_Activity), whose script asks for GET /v2/cart, POST /v2/cart/update {sku, qty} and
// POST /v2/cart/remove {sku} through HTMLOUT.androidCallback; POST /v2/cart/checkout (the order button);
// and the gateway command prosehat://addtocart?sku=&qty=&act= (Extra_Activity and the catalogue pages).
// The cart itself is the user's Carts.Cart. The fee panel: the estimated shipping fee (seed-home.json
// defaultShippingFee) and, as subsidies, free shipping from a subtotal of FREE_SHIPPING_FROM and the
// wallet voucher applied to the cart.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RestV2Cart {

    /** The subtotal from which shipping is free ("Gratis ongkir untuk belanja minimal Rp 100.000"). */
    static final int FREE_SHIPPING_FROM = 100000;
    private static final int SHIPPING_FEE = StubServer.seed("seed-home.json").get("defaultShippingFee").getAsInt();

    private RestV2Cart() {
    }

    static void register(StubServer s) {
        s.route("POST", "/v2/cart/addtocart", RestV2Cart::addToCart);
        s.route("GET", "/v2/cart", RestV2Cart::cart);
        s.route("POST", "/v2/cart/update", RestV2Cart::update);
        s.route("POST", "/v2/cart/remove", RestV2Cart::remove);
        s.route("POST", "/v2/cart/checkout", RestV2Cart::checkout);
        Html.page("daftar-belanja.html", RestV2Cart::cartPage);
        Html.command("addtocart", RestV2Cart::addToCartCommand);
    }

    private static Resp ok(String message, Object data) {
        return Resp.json(200, Resp.obj("status", "ok", "message", message, "data", data));
    }

    private static Resp error(int http, String message) {
        return Resp.json(http, Resp.obj("status", "error", "message", message, "data", null));
    }

    private static Resp unauthorized() {
        return error(401, "Silahkan login terlebih dahulu");
    }

    /** Why qty pieces of sku can't go in a cart (null when they can). */
    private static String refuse(Catalog.Product p, int qty) {
        if (p == null) return "Produk tidak ditemukan";
        if (qty < 1) return "Jumlah produk minimal 1";
        if (!p.inStock()) return "Stok " + p.name + " habis";
        if (qty > p.stock) return "Stok " + p.name + " tinggal " + p.stock;
        return null;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A cart line as the app reads it (Drug(JSONObject) + qty, and the analytics fields). */
    private static Map<String, Object> line(Catalog.Product p, int qty) {
        return Resp.obj("sku", p.sku, "name", p.name, "image", p.image, "packaging", p.packaging,
                "regularPrice", p.regularPrice, "salePrice", p.salePrice, "price", p.price(),
                "inStock", p.inStock() ? "Y" : "N", "stock", p.stock, "discount", p.discount(),
                "category", p.category(), "brand", p.manufacturer, "variant", p.packaging, "qty", qty);
    }

    private static List<Object> lines(Carts.Cart cart) {
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Integer> e : cart.items.entrySet()) {
            Catalog.Product p = Catalog.product(e.getKey());
            if (p != null) items.add(line(p, e.getValue()));
        }
        return items;
    }

    /** Every line's product exists and is in stock for its quantity. */
    private static boolean canCheckout(Carts.Cart cart) {
        if (cart.isEmpty()) return false;
        for (Map.Entry<String, Integer> e : cart.items.entrySet()) {
            if (refuse(Catalog.product(e.getKey()), e.getValue()) != null) return false;
        }
        return true;
    }

    /** The cart as the cart page and its fee panel read it; null for an empty cart. */
    private static Map<String, Object> cartData(Carts.Cart cart) {
        if (cart.isEmpty()) return null;
        int subtotal = cart.subtotal();
        List<Object> fees = Resp.list(Resp.obj("title", "Perkiraan Ongkos Kirim", "value", SHIPPING_FEE));
        List<Object> subsidies = new ArrayList<>();
        int off = 0;
        if (subtotal >= FREE_SHIPPING_FROM) {
            subsidies.add(Resp.obj("title", "Gratis Ongkir", "value", SHIPPING_FEE));
            off += SHIPPING_FEE;
        }
        Wallet.Voucher v = cart.voucher();
        if (v != null && cart.discount() > 0) {
            subsidies.add(Resp.obj("title", "Voucher " + v.code, "value", cart.discount()));
            off += cart.discount();
        }
        return Resp.obj("items", lines(cart), "subtotal", subtotal, "fees", fees, "subsidies", subsidies,
                "total", subtotal + SHIPPING_FEE - off, "canCheckout", canCheckout(cart),
                "voucher", v == null ? null : Resp.obj("code", v.code));
    }

    private static Resp addToCart(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        Catalog.Product p = Catalog.product(r.form("sku"));
        Carts.Cart cart = Carts.of(u);
        int qty = number(r.form("qty"));
        if (qty < 1) return error(200, "Jumlah produk minimal 1");
        String why = refuse(p, p == null ? qty : qty + cart.items.getOrDefault(p.sku, 0));
        if (why != null) return error(200, why);
        cart.add(p.sku, qty);
        return ok("Produk ini ditambahkan", Resp.obj("items", lines(cart)));
    }

    private static Resp cart(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        Carts.Cart cart = Carts.of(u);
        return ok(cart.isEmpty() ? "Keranjang belanja kosong" : "", cartData(cart));
    }

    private static Resp update(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        Carts.Cart cart = Carts.of(u);
        String sku = r.form("sku");
        if (sku == null || !cart.items.containsKey(sku)) return error(200, "Produk tidak ada di keranjang");
        int qty = number(r.form("qty"));
        String why = refuse(Catalog.product(sku), qty);
        if (why != null) return error(200, why);
        cart.set(sku, qty);
        return ok("Jumlah produk diubah", cartData(cart));
    }

    private static Resp remove(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        Carts.Cart cart = Carts.of(u);
        String sku = r.form("sku");
        if (sku == null || !cart.items.containsKey(sku)) return error(200, "Produk tidak ada di keranjang");
        cart.remove(sku);
        return ok("Produk dihapus dari keranjang", cartData(cart));
    }

    /** Checks the cart can be ordered and hands back its lines; the order itself is made on the shipping page. */
    private static Resp checkout(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        Carts.Cart cart = Carts.of(u);
        if (cart.isEmpty()) return error(200, "Keranjang belanja kosong");
        if (!canCheckout(cart)) return error(200, "Stok sebagian produk tidak mencukupi");
        Wallet.Voucher v = cart.voucher();
        return ok("", Resp.obj("voucher", v == null ? null : Resp.obj("code", v.code), "items", lines(cart),
                "subtotal", cart.subtotal(), "total", cart.total()));
    }

    /** prosehat://addtocart?sku=&qty=&act=: adds to the cart and says how many lines it holds. */
    private static Resp addToCartCommand(Req r, String deeplink, Map<String, String> q, JsonElement data) {
        Users.User u = r.user();
        if (u == null) return Html.gatewayError(401, deeplink, "Silahkan login terlebih dahulu");
        Catalog.Product p = Catalog.product(q.get("sku"));
        Carts.Cart cart = Carts.of(u);
        int qty = q.containsKey("qty") ? number(q.get("qty")) : 1;
        if (qty < 1) return Html.gatewayError(200, deeplink, "Jumlah produk minimal 1");
        String why = refuse(p, p == null ? qty : qty + cart.items.getOrDefault(p.sku, 0));
        if (why != null) return Html.gatewayError(200, deeplink, why);
        cart.add(p.sku, qty);
        String act = "to_cart".equals(q.get("act")) ? "to_cart" : "continue_shopping";
        return Html.gatewayOk(deeplink, "Produk ini ditambahkan", Resp.obj("totalCartItem", String.valueOf(cart.count()),
                "act", act, "product", Resp.obj("sku", p.sku, "name", p.name, "variant", p.packaging,
                        "qty", String.valueOf(qty), "price", String.valueOf(p.price()), "brand", p.manufacturer,
                        "category", p.category())));
    }

    /**
     * The cart page. Its script asks for the cart (key "getCart"), changes a quantity ("updateCart") or
     * takes a line out ("removeCart") through HTMLOUT.androidCallback({url, method, data, key}); the app
     * hands the replies to onDataReceived(key, b64) and fills its fee panel from those whose key holds "Cart".
     */
    private static String cartPage(Req r) {
        String v2 = r.baseUrl() + "/v2/";
        return Html.layout("Keranjang Belanja", "<div id=\"content\"><p>Memuat...</p></div>\n<script>\n"
                + Html.bridgeScript()
                + "var V2='" + v2 + "';\n"
                + "function request(url,method,data,key){HTMLOUT.androidCallback(JSON.stringify({url:V2+url,method:method,data:data,key:key}));}\n"
                + "function load(){request('cart','GET',null,'getCart');}\n"
                + "function setQty(sku,qty){request('cart/update','POST',{sku:sku,qty:String(qty)},'updateCart');}\n"
                + "function removeItem(sku){request('cart/remove','POST',{sku:sku},'removeCart');}\n"
                + "function onDataReceived(key,b64){var r=fromB64(b64);if(r.status!='ok')return;var d=r.data;\n"
                + " if(d==null){show('<p>Keranjang belanja kosong.</p>');return;}\n"
                + " var h='<ul>';for(var i=0;i<d.items.length;i++){var it=d.items[i];\n"
                + "  h+='<li>'+esc(it.name)+' '+rupiah(it.price)+' x '+it.qty\n"
                + "   +' <button onclick=\"setQty(\\''+it.sku+'\\','+(it.qty+1)+')\">+</button>'\n"
                + "   +' <button onclick=\"setQty(\\''+it.sku+'\\','+(it.qty-1)+')\">-</button>'\n"
                + "   +' <button onclick=\"removeItem(\\''+it.sku+'\\')\">Hapus</button></li>';}\n"
                + " show(h+'</ul>');}\n"
                + "function onResponseError(key,b64,code){show('<p class=\"error\">Gagal memuat keranjang ('+code+').</p>');}\n"
                + "load();\n"
                + "</script>");
    }
}
