// Part of the stand-in backend for the app's server (stubs/server): the REST v2 order calls and the HTML
// order pages. The shipping pages (detail-kirim.html for the cart, prescription-detail-kirim.html for a
// prescription) build each user's checkout here through the app's bridge (address, courier, payment method,
// note; v2 shippingdetail/* and prescription/*), then purchase turns it into an order; the bank transfer
// confirmation (v2 payment), the paged order history (v2 order?page=N), reorder, the order detail page
// (order-detail.html and v2 order/detail/{po}) and the uploaded prescription photos.
package com.velnemex.prosehat.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RestV2Orders {

    /** Orders per page of v2 order?page=N. */
    public static final int PAGE_SIZE = 10;

    /** What a shipping page has chosen so far for the user's next order. */
    static final class Checkout {
        String addressId;
        String courier;
        String payment = Orders.PAY_GATEWAY;
        String note = "";
        String coupon;
    }

    /** The cart checkout (shippingdetail) and the prescription checkout (opened by prescription/checkout). */
    private static final Map<Integer, Checkout> cartCheckouts = new HashMap<>();
    private static final Map<Integer, Checkout> prescriptionCheckouts = new HashMap<>();

    private RestV2Orders() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v2/shippingdetail", r -> summary(r, false));
        s.route("POST", "/v2/shippingdetail/selectaddress", r -> selectAddress(r, false));
        s.route("POST", "/v2/shippingdetail/courier", r -> choose(r, false, "courier"));
        s.route("POST", "/v2/shippingdetail/payment", r -> choose(r, false, "payment"));
        s.route("POST", "/v2/shippingdetail/note", r -> choose(r, false, "note"));
        s.route("POST", "/v2/shippingdetail/purchase", RestV2Orders::purchase);
        s.route("POST", "/v2/prescription/checkout", RestV2Orders::prescriptionCheckout);
        s.route("GET", "/v2/prescription/shippingdetail", r -> summary(r, true));
        s.route("POST", "/v2/prescription/selectaddress", r -> selectAddress(r, true));
        s.route("POST", "/v2/prescription/courier", r -> choose(r, true, "courier"));
        s.route("POST", "/v2/prescription/payment", r -> choose(r, true, "payment"));
        s.route("POST", "/v2/prescription/note", r -> choose(r, true, "note"));
        s.route("POST", "/v2/prescription/purchase", RestV2Orders::prescriptionPurchase);
        s.route("GET", "/v2/prescription/image/{po}/{index}/*", RestV2Orders::prescriptionImage);
        s.route("POST", "/v2/payment", RestV2Orders::payment);
        s.route("GET", "/v2/order", RestV2Orders::page);
        s.route("GET", "/v2/order/detail/{po}", RestV2Orders::detail);
        s.route("POST", "/v2/order/reorder", RestV2Orders::reorder);
        Html.page("detail-kirim.html", r -> shippingPage("Detail Pengiriman", "/v2/shippingdetail", "shippingdetail"));
        Html.page("prescription-detail-kirim.html", r -> shippingPage("Detail Pengiriman Resep", "/v2/prescription/shippingdetail", "prescription"));
        Html.page("order-detail.html", RestV2Orders::orderPage);
    }

    private static Resp ok(String message, Object data) {
        return Resp.json(200, Resp.obj("status", "ok", "message", message, "data", data));
    }

    private static Checkout checkout(Users.User u, boolean prescription) {
        return (prescription ? prescriptionCheckouts : cartCheckouts).computeIfAbsent(u.id, k -> new Checkout());
    }

    /** The address chosen for the checkout, else the user's default address, or null. */
    private static Addresses.Address address(Users.User u, Checkout ch) {
        Addresses.Address a = ch.addressId == null ? null : Addresses.byId(u, ch.addressId);
        return a != null ? a : Addresses.defaultOf(u);
    }

    private static Orders.Courier courier(Checkout ch, Addresses.Address a) {
        return a == null ? null : Orders.courier(ch.courier, a.province, a.city);
    }

    /** Pay on delivery goes with a courier that collects it, and such a courier takes no other way to pay. */
    private static boolean paymentFits(Checkout ch, Orders.Courier c) {
        return c != null && c.cod == Orders.PAY_COD.equals(ch.payment);
    }

    /**
     * The checkout as the shipping page and the app's fee panel read it (keys with "Cart"): the items, the
     * address and couriers, the fees and subsidies, the total and whether it can be bought.
     */
    private static Map<String, Object> summary(Users.User u, boolean prescription) {
        Checkout ch = checkout(u, prescription);
        Carts.Cart cart = Carts.of(u);
        Addresses.Address a = address(u, ch);
        Orders.Courier c = courier(ch, a);
        List<Object> items = new ArrayList<>();
        int subtotal = 0;
        if (!prescription) {
            for (Map.Entry<String, Integer> e : cart.items.entrySet()) {
                Catalog.Product p = Catalog.product(e.getKey());
                if (p == null) continue;
                items.add(Resp.obj("sku", p.sku, "name", p.name, "qty", e.getValue(), "price", p.price(),
                        "regularPrice", p.regularPrice, "image", p.image));
            }
            subtotal = cart.subtotal();
        }
        int fee = c == null ? 0 : c.feeTo(a.province);
        List<Object> fees = new ArrayList<>();
        if (c != null) fees.add(Resp.obj("title", "Ongkos Kirim (" + c.name + ")", "value", fee));
        List<Object> subsidies = new ArrayList<>();
        int off = 0;
        if (!prescription && cart.discount() > 0) {
            Wallet.Voucher v = cart.voucher();
            subsidies.add(Resp.obj("title", v.label, "value", cart.discount()));
            off += cart.discount();
        }
        Orders.Coupon coupon = Orders.coupon(ch.coupon);
        if (coupon != null && coupon.discount(subtotal, fee) > 0) {
            int d = Math.round(coupon.discount(subtotal, fee));
            subsidies.add(Resp.obj("title", "Kupon " + coupon.code, "value", d));
            off += d;
        }
        List<Object> couriers = new ArrayList<>();
        if (a != null) for (Orders.Courier x : Orders.couriersFor(a.province, a.city)) couriers.add(x.json(a.province));
        List<Object> payments = new ArrayList<>();
        for (Map.Entry<String, String> p : Orders.paymentMethods.entrySet()) payments.add(Resp.obj("code", p.getKey(), "name", p.getValue()));
        boolean hasGoods = prescription || !items.isEmpty();
        return Resp.obj("items", items, "address", a == null ? null : a.json(), "couriers", couriers,
                "courier", c == null ? null : c.code, "payments", payments, "payment", ch.payment, "note", ch.note,
                "coupon", coupon == null ? null : coupon.code, "subtotal", subtotal, "total", Math.max(0, subtotal + fee - off),
                "fees", fees, "subsidies", subsidies, "canPurchase", hasGoods && a != null && paymentFits(ch, c));
    }

    private static Resp summary(Req r, boolean prescription) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        if (!prescription && Carts.of(u).isEmpty()) return ok("Keranjang belanja kosong", null);
        return ok("", summary(u, prescription));
    }

    /** v2 shippingdetail/selectaddress and prescription/selectaddress (API.apiAddressSelect, from the address list). */
    private static Resp selectAddress(Req r, boolean prescription) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Addresses.Address a = Addresses.byId(u, r.form("id"));
        if (a == null) return RestV15Account.error(404, "Alamat tidak ditemukan");
        Checkout ch = checkout(u, prescription);
        ch.addressId = a.id;
        if (courier(ch, a) == null) ch.courier = null;
        return ok("Alamat pengiriman dipilih", a.json());
    }

    /** The shipping page's choices: courier {code}, payment {method}, note {note}; the reply is the new summary. */
    private static Resp choose(Req r, boolean prescription, String what) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Checkout ch = checkout(u, prescription);
        Addresses.Address a = address(u, ch);
        switch (what) {
            case "courier":
                if (a == null) return RestV15Account.error(400, "Pilih alamat pengiriman terlebih dahulu");
                Orders.Courier c = Orders.courier(r.form("code"), a.province, a.city);
                if (c == null) return RestV15Account.error(400, "Kurir tidak melayani alamat ini");
                ch.courier = c.code;
                if (c.cod) ch.payment = Orders.PAY_COD;
                else if (Orders.PAY_COD.equals(ch.payment)) ch.payment = Orders.PAY_GATEWAY;
                break;
            case "payment":
                String m = r.form("method");
                if (m == null || !Orders.paymentMethods.containsKey(m)) return RestV15Account.error(400, "Metode pembayaran tidak dikenal");
                ch.payment = m;
                break;
            default:
                ch.note = r.form("note") == null ? "" : r.form("note").trim();
        }
        return ok("", summary(u, prescription));
    }

    /** Why the checkout can't be bought yet, or null. */
    private static String refusal(Users.User u, Checkout ch) {
        Addresses.Address a = address(u, ch);
        if (a == null) return "Pilih alamat pengiriman terlebih dahulu";
        Orders.Courier c = courier(ch, a);
        if (c == null) return "Pilih kurir pengiriman terlebih dahulu";
        if (!paymentFits(ch, c)) return "Metode pembayaran tidak sesuai dengan kurir";
        return null;
    }

    /** Fills the order's shipping from the checkout, and the rest the checkout chose. */
    private static void ship(Orders.Order o, Users.User u, Checkout ch) {
        Addresses.Address a = address(u, ch);
        Orders.Courier c = courier(ch, a);
        o.recipientName = a.receiver;
        o.recipientPhone = a.phone;
        o.address = a.address + ", " + a.district + ", " + a.city + ", " + a.province + " " + a.postalCode;
        o.province = a.province;
        o.city = a.city;
        o.district = a.district;
        o.courier = c.code;
        o.shippingMethod = c.name;
        o.shippingFee = c.feeTo(a.province);
        o.paymentMethod = ch.payment;
        o.note = ch.note;
        o.voucherCode = Orders.coupon(ch.coupon) == null ? null : Orders.coupon(ch.coupon).code;
    }

    private static Resp purchase(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Carts.Cart cart = Carts.of(u);
        if (cart.isEmpty()) return RestV15Account.error(400, "Keranjang belanja kosong");
        Checkout ch = checkout(u, false);
        String refused = refusal(u, ch);
        if (refused != null) return RestV15Account.error(400, refused);
        List<Orders.Item> items = new ArrayList<>();
        for (Map.Entry<String, Integer> e : cart.items.entrySet()) {
            Catalog.Product p = Catalog.product(e.getKey());
            if (p != null) items.add(RestV15Orders.item(p, e.getValue()));
        }
        Orders.Order o = Orders.create(u, Orders.TYPE_CART, items, null, Orders.placedStatus(ch.payment));
        ship(o, u, ch);
        Wallet.Voucher v = cart.voucher();
        if (v != null) {
            o.walletVoucherLabel = v.label;
            o.walletVoucherValue = cart.discount();
        }
        cart.clear();
        cartCheckouts.remove(u.id);
        return ok("Pesanan berhasil dibuat", Orders.toJson(o, r.baseUrl()));
    }

    /** Opens the prescription checkout (from the photos screen), with the coupon it sends, if any. */
    private static Resp prescriptionCheckout(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        String code = r.form("coupon");
        if (code != null && !code.trim().isEmpty() && Orders.coupon(code) == null) {
            return RestV15Account.error(400, "Kupon tidak valid");
        }
        Checkout ch = new Checkout();
        ch.coupon = code;
        prescriptionCheckouts.put(u.id, ch);
        return ok("Silakan lengkapi detail pengiriman", null);
    }

    /** The prescription order: the photos and diagnosis sent now, the rest from the checkout; a pharmacist verifies it. */
    private static Resp prescriptionPurchase(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Checkout ch = prescriptionCheckouts.get(u.id);
        if (ch == null) return RestV15Account.error(400, "Silakan kirim foto resep terlebih dahulu");
        List<Req.Part> photos = r.files("prescription[]");
        String diagnosis = r.form("diagnosis");
        if (photos.isEmpty()) return RestV15Account.error(400, "Foto resep belum dilampirkan");
        if (diagnosis == null || diagnosis.isEmpty()) return RestV15Account.error(400, "Diagnosa belum diisi");
        String refused = refusal(u, ch);
        if (refused != null) return RestV15Account.error(400, refused);
        Orders.Order o = Orders.create(u, Orders.TYPE_PRESCRIPTION, null, null, Orders.ORDER_VERIFY);
        ship(o, u, ch);
        o.diagnosis = diagnosis;
        for (Req.Part p : photos) o.prescriptions.add(new Orders.Image(p.contentType, p.data));
        prescriptionCheckouts.remove(u.id);
        return ok("Resep terkirim dan akan diperiksa apoteker", Orders.toJson(o, r.baseUrl()));
    }

    /** <url>/<token>/<identifier>/<build>/android: the photo, for the order's owner only. */
    private static Resp prescriptionImage(Req r) {
        Orders.Order o = Orders.byPo(r.param("po"));
        String rest = r.param("*");
        Users.User u = Users.byToken(rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest);
        int i = RestV15Orders.parseInt(r.param("index"));
        if (o == null || u == null || o.user != u) return RestV15Account.unauthorized();
        if (i < 0 || i >= o.prescriptions.size()) return RestV15Account.error(404, "Foto resep tidak ditemukan");
        Orders.Image img = o.prescriptions.get(i);
        return Resp.bytes(200, img.contentType == null ? "image/jpeg" : img.contentType, img.data);
    }

    /** v2 payment from the bank transfer confirmation (channel BankTransferManual). */
    private static Resp payment(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        if (!Orders.PAY_TRANSFER.equals(r.form("channel"))) {
            return Resp.json(400, Resp.obj("status", "error", "message", "Metode pembayaran tidak dikenal"));
        }
        Orders.Order o = RestV15Orders.own(u, r.form("po"));
        if (o == null || o.id != RestV15Orders.parseInt(r.form("orderId"))) {
            return Resp.json(404, Resp.obj("status", "error", "message", "Pesanan tidak ditemukan"));
        }
        String refused = RestV15Orders.transfer(o, r.form("acc_holder"), r.form("bank"), r.form("acc_num"), r.form("amount"));
        if (refused != null) return Resp.json(400, Resp.obj("status", "error", "message", refused));
        o.payment.put("rekTujuan", r.form("rekTujuan"));
        o.payment.put("payDate", r.form("payDate"));
        return ok("", Resp.obj("resultType", "message", "status", "PENDING", "title", "Konfirmasi Transfer Diterima",
                "description", "Transfer " + RestV15Orders.rupiah(o.total()) + " ke " + r.form("rekTujuan")
                        + " untuk pesanan #" + o.po + " sedang kami periksa."));
    }

    private static Resp page(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        int page = Math.max(1, RestV15Orders.parseInt(r.query("page")));
        List<Orders.Order> all = Orders.of(u);
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            data.add(Orders.toJson(all.get(i), r.baseUrl()));
        }
        return ok(data.isEmpty() ? "Tidak ada pesanan lagi" : "", data);
    }

    /** The order detail page's data: the order, and its items, fees and total in the shape of the fee panel. */
    private static Resp detail(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = RestV15Orders.own(u, r.param("po"));
        if (o == null) return Resp.json(404, Resp.obj("status", "error", "message", "Pesanan tidak ditemukan"));
        Map<String, Object> order = Orders.toJson(o, r.baseUrl());
        List<Object> fees = new ArrayList<>();
        if (o.shippingFee > 0) fees.add(Resp.obj("title", "Ongkos Kirim (" + o.shippingMethod + ")", "value", Math.round(o.shippingFee)));
        for (Orders.Fee f : o.fees) fees.add(Resp.obj("title", f.label, "value", Math.round(f.value)));
        if (o.tax > 0) fees.add(Resp.obj("title", "Pajak", "value", Math.round(o.tax)));
        List<Object> subsidies = new ArrayList<>();
        if (o.walletVoucherLabel != null) subsidies.add(Resp.obj("title", o.walletVoucherLabel, "value", Math.round(o.walletVoucherValue)));
        if (o.discountTotal() > 0) subsidies.add(Resp.obj("title", o.voucherCode == null ? "Diskon" : "Kupon " + o.voucherCode, "value", Math.round(o.discountTotal())));
        List<Object> timeline = new ArrayList<>();
        for (Orders.Event e : o.timeline) timeline.add(Resp.obj("status", e.status, "label", label(e.status), "time", e.time));
        Map<String, Object> answer = Resp.obj("order", order, "items", order.get("items"), "timeline", timeline,
                "subtotal", Math.round(o.subtotal()), "total", Math.round(o.total()),
                "canCheckout", Orders.WAITING_PAYMENT.equals(o.status), "canCancel", Orders.cancellable(o),
                "fees", fees, "subsidies", subsidies);
        if (Orders.TYPE_VAKSINASI.equals(o.type)) {
            // vaksinasi/schedule moves the user's current booking, so only its order offers the doctor's free slots.
            Vaccination.Booking b = Vaccination.booking(u);
            Vaccination.Doctor d = Vaccination.doctor((String) o.extra.get("doctorId"));
            answer.put("vaccination", Resp.obj("schedule", o.extra.get("schedule"), "doctor", o.extra.get("doctor"),
                    "slots", b != null && o.po.equals(b.po) && d != null ? Vaccination.freeSchedules(d) : new ArrayList<>()));
        }
        return ok("", answer);
    }

    /** Adds a past order's products to the user's cart. orderId: the PO's number (v2) or the whole PO. */
    static Resp reorder(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = Orders.byPoOrId(r.form("orderId"));
        if (o == null || o.user != u) return RestV15Account.error(404, "Pesanan tidak ditemukan");
        if (o.items.isEmpty()) return RestV15Account.error(400, "Pesanan resep tidak dapat dipesan ulang");
        Carts.Cart cart = Carts.of(u);
        List<Object> items = new ArrayList<>();
        for (Orders.Item i : o.items) {
            Catalog.Product p = Catalog.product(i.sku);
            if (p == null || !p.inStock()) continue;
            cart.add(p.sku, i.qty);
            items.add(Resp.obj("sku", p.sku, "name", p.name, "variant", p.packaging, "qty", String.valueOf(i.qty),
                    "regularPrice", String.valueOf(p.regularPrice), "brand", p.manufacturer, "category", p.category()));
        }
        if (items.isEmpty()) return RestV15Account.error(400, "Produk pesanan ini sedang tidak tersedia");
        return ok("Produk ditambahkan ke keranjang", Resp.obj("items", items));
    }

    /** What the order detail shows for a status. */
    static String label(String status) {
        switch (status) {
            case Orders.ORDER_VERIFY: return "Menunggu verifikasi apoteker";
            case Orders.ORDER_INVALID: return "Resep tidak valid";
            case Orders.ORDER_VALID: return "Resep valid";
            case Orders.STOCK_AVAILABLE: return "Stok tersedia";
            case Orders.STOCK_EMPTY: return "Stok belum tersedia";
            case Orders.ORDER_CONF: return "Menunggu konfirmasi Anda";
            case Orders.CANCELLED_USER: return "Dibatalkan";
            case Orders.WAITING_PAYMENT: return "Menunggu pembayaran";
            case Orders.PAYMENT_CONF: return "Pembayaran sedang diperiksa";
            case Orders.PAID: return "Pembayaran diterima";
            case Orders.CANCELLED_NOPAY: return "Dibatalkan, tidak dibayar";
            case Orders.MAKING:
            case Orders.MAKING_COD: return "Pengemasan";
            case Orders.EN_ROUTE: return "Pengiriman";
            case Orders.RETURNED: return "Retur";
            case Orders.COMPLETED: return "Pesanan diterima";
            case Orders.REFUNDED: return "Dana telah dikembalikan";
            case Orders.SUBSCRIPTION: return "Langganan";
            default: return status;
        }
    }

    /** The page's part shared by the three pages: the functions the app calls into and the bridge call. */
    private static final String BRIDGE_JS = ""
            + "function api(path){return location.protocol+'//'+location.host+path;}\n"
            + "function call(method,path,data,key){HTMLOUT.androidCallback(JSON.stringify({url:api(path),method:method,"
            + "data:data==null?'null':JSON.stringify(data),key:key}));}\n"
            + "function decode(b64){return JSON.parse(decodeURIComponent(escape(atob(b64))));}\n"
            + "function onResponseError(key,b64,code){document.getElementById('error').textContent=decode(b64).message;}\n"
            + "function onAlertButtonClick(label){if(window.onAlert){window.onAlert(decodeURIComponent(label));}}\n"
            + "function getPostData(key){}\n"
            + "function getAnalyticsData(url){}\n"
            + "function esc(s){return String(s==null?'':s).replace(/[&<>\"']/g,function(c){return '&#'+c.charCodeAt(0)+';';});}\n"
            + "function rp(n){return 'Rp '+String(Math.round(n)).replace(/\\B(?=(\\d{3})+(?!\\d))/g,'.');}\n";

    /**
     * A shipping page: it loads the checkout (key "getCart", so the app's fee panel follows), links to the
     * address list (prosehat://address?act=select&api=...), and posts the courier, payment method and note
     * (keys ending in "Cart"). The app's own button buys.
     */
    private static String shippingPage(String title, String summaryPath, String api) {
        String prefix = api.equals("prescription") ? "/v2/prescription/" : "/v2/shippingdetail/";
        String body = "<div id=\"error\"></div>\n"
                + "<section><h2>Alamat Pengiriman</h2><div id=\"address\"></div>\n"
                + "<a href=\"prosehat://address?act=select&amp;api=" + api + "\">Pilih Alamat</a></section>\n"
                + "<section id=\"items\"></section>\n"
                + "<section><h2>Kurir</h2><div id=\"couriers\"></div></section>\n"
                + "<section><h2>Pembayaran</h2><div id=\"payments\"></div></section>\n"
                + "<section><h2>Catatan</h2><textarea id=\"note\"></textarea>"
                + "<button onclick=\"call('POST','" + prefix + "note',{note:document.getElementById('note').value},'noteCart')\">Simpan</button></section>\n"
                + "<section id=\"fees\"></section>\n"
                + "<script>\n" + BRIDGE_JS
                + "function onDataReceived(key,b64){var r=decode(b64);var d=r.data;if(!d){document.getElementById('items').textContent=r.message;return;}\n"
                + " var a=d.address;document.getElementById('address').innerHTML=a?esc(a.receiver)+' ('+esc(a.phone)+')<br>'+esc(a.address)+', '+esc(a.district)+', '+esc(a.city)+', '+esc(a.province):'Belum ada alamat';\n"
                + " document.getElementById('items').innerHTML=d.items.map(function(i){return '<div>'+esc(i.name)+' x'+i.qty+' '+rp(i.price*i.qty)+'</div>';}).join('');\n"
                + " document.getElementById('couriers').innerHTML=d.couriers.map(function(c){return '<label><input type=radio name=c '+(c.code==d.courier?'checked ':'')"
                + "+'onclick=\"call(\\'POST\\',\\'" + prefix + "courier\\',{code:\\''+c.code+'\\'},\\'courierCart\\')\">'+esc(c.name)+' - '+esc(c.desc)+' '+rp(c.fee)+'</label><br>';}).join('');\n"
                + " document.getElementById('payments').innerHTML=d.payments.map(function(p){return '<label><input type=radio name=p '+(p.code==d.payment?'checked ':'')"
                + "+'onclick=\"call(\\'POST\\',\\'" + prefix + "payment\\',{method:\\''+p.code+'\\'},\\'paymentCart\\')\">'+esc(p.name)+'</label><br>';}).join('');\n"
                + " document.getElementById('note').value=d.note;\n"
                + " document.getElementById('fees').innerHTML=d.fees.concat(d.subsidies).map(function(f){return '<div>'+esc(f.title)+' '+rp(f.value)+'</div>';}).join('')+'<b>Total '+rp(d.total)+'</b>';}\n"
                + "call('GET','" + summaryPath + "',null,'getCart');\n"
                + "</script>";
        return Html.layout(title, body);
    }

    /**
     * The order detail page (order-detail.html?order_id=<po>): the order, a vaccination's schedule and doctor with
     * links to the doctor's free slots, its timeline, and cancelling through the app's dialog.
     */
    private static String orderPage(Req r) {
        String po = r.query("order_id") == null ? "" : r.query("order_id");
        String body = "<div id=\"error\"></div>\n<section id=\"order\"></section>\n<section id=\"vaccination\"></section>\n"
                + "<ol id=\"timeline\"></ol>\n"
                + "<a id=\"cancel\" style=\"display:none\" href=\"prosehat-order://alert?title=Batalkan%20Pesanan"
                + "&amp;message=Apakah%20Anda%20yakin%20untuk%20membatalkan%20pesanan%20ini%3F&amp;buttons=Ya|Tidak\">Batalkan Pesanan</a>\n"
                + "<script>\nvar PO=" + Resp.GSON.toJson(po) + ";\n" + BRIDGE_JS
                + "window.onAlert=function(label){if(label=='Ya'){call('POST','/v1.5/order/cancel',{po:PO},'cancelOrder');}};\n"
                + "function onDataReceived(key,b64){var r=decode(b64);if(key=='cancelOrder'){load();return;}var d=r.data;var o=d.order;\n"
                + " document.getElementById('order').innerHTML='<h2>Pesanan #'+esc(o.po)+'</h2>'+d.items.map(function(i){return '<div>'+esc(i.name)+' x'+i.qty+' '+rp(i.salePrice*i.qty)+'</div>';}).join('')"
                + "+'<div>'+esc(o.recipientName)+' - '+esc(o.address)+'</div><b>Total '+rp(d.total)+'</b>';\n"
                + " var v=d.vaccination;document.getElementById('vaccination').innerHTML=v?'<h2>Jadwal Vaksinasi</h2><div>'+esc(v.schedule)+' - '+esc(v.doctor)+'</div>'"
                + "+v.slots.map(function(t){return '<div><a href=\"prosehat://vaksin-choose-schedule?date='+encodeURIComponent(t)+'\">Ubah jadwal ke '+esc(t)+'</a></div>';}).join(''):'';\n"
                + " document.getElementById('timeline').innerHTML=d.timeline.map(function(t){return '<li>'+esc(t.time)+' '+esc(t.label)+'</li>';}).join('');\n"
                + " document.getElementById('cancel').style.display=d.canCancel?'':'none';}\n"
                + "function load(){call('GET','/v2/order/detail/'+encodeURIComponent(PO),null,'orderCart');}\nload();\n"
                + "</script>";
        return Html.layout("Detail Pesanan", body);
    }
}
