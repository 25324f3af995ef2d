// Part of the stand-in backend for the app's server (stubs/server): online payment of an order that waits
// for payment. The REST v2 endpoints payment/{n} (the address of the hosted payment page of order n, n being
// the numeric part of the PO) and payment/{n}/payment_detail (amounts, pay code, channel and the
// instructions page, which the app loads with its token), and a plain stand-in for the billing service's
// hosted pages on pay.healthpay.example: the method list (/pay/{n}), a method's confirmation
// (/pay/{n}?select=<channel>), the bill it opens (/pending/{n}) and the redirect form (/pembayaran/proses).
// The billing stand-in takes no money: every bill it opens stays unpaid (PENDING). Channels come from
// data/seed-payment.json.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RestV2Payment {

    /** The billing service's host, as the app's URL rules name it (PaymentActivity, Utilities.getEndPointPayment). */
    static final String BILLING = "http://pay.healthpay.example";

    static final class Channel {
        String channel;
        String name;
        int fee;
        String payCodePrefix;
        final List<String> howTo = new ArrayList<>();
    }

    private static final List<Channel> channels = new ArrayList<>();
    /** The bill the billing stand-in opened per order id: the channel chosen; it stays unpaid. */
    private static final Map<Integer, Channel> bills = new HashMap<>();

    static {
        for (JsonElement e : StubServer.seed("seed-payment.json").getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            Channel c = new Channel();
            c.channel = o.get("channel").getAsString();
            c.name = o.get("name").getAsString();
            c.fee = o.get("fee").getAsInt();
            c.payCodePrefix = o.get("payCodePrefix").isJsonNull() ? null : o.get("payCodePrefix").getAsString();
            for (JsonElement step : o.getAsJsonArray("howTo")) c.howTo.add(step.getAsString());
            channels.add(c);
        }
    }

    private RestV2Payment() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v2/payment/{n}", RestV2Payment::linkPay);
        s.route("GET", "/v2/payment/{n}/payment_detail", RestV2Payment::detail);
        s.route("GET", "/html/payment/{n}/cara-bayar", RestV2Payment::howTo);
        s.route("GET", "/pay/{n}", RestV2Payment::payPage);
        s.route("POST", "/pending/{n}", RestV2Payment::openBill);
        s.route("GET", "/pending/{n}", RestV2Payment::pendingPage);
        s.route("POST", "/pembayaran/proses", RestV2Payment::redirectForm);
    }

    static Channel channel(String name) {
        if (name == null) return null;
        for (Channel c : channels) if (c.channel.equalsIgnoreCase(name)) return c;
        return null;
    }

    /** The virtual account or store code of the order's bill, ending in the order id; null for a plain transfer. */
    static String payCode(Channel c, Orders.Order o) {
        return c.payCodePrefix == null ? null : c.payCodePrefix + String.format(Locale.US, "%011d", o.id);
    }

    static long orderAmount(Orders.Order o) {
        return Math.round(o.total());
    }

    static String number(long n) {
        return String.format(Locale.US, "%,d", n).replace(',', '.');
    }

    /** The channel the order is paid by: its open bill, or a manual transfer chosen when it was placed. */
    private static Channel chosen(Orders.Order o) {
        Channel c = bills.get(o.id);
        if (c == null && Orders.PAY_TRANSFER.equalsIgnoreCase(o.paymentMethod)) c = channel(Orders.PAY_TRANSFER);
        return c;
    }

    /** Opens (or replaces) the order's unpaid bill for the channel; the order is then paid by that channel. */
    private static void openBill(Orders.Order o, Channel c) {
        bills.put(o.id, c);
        o.paymentMethod = c.channel;
    }

    // ---- REST v2 (the app's backend) ----

    private static Orders.Order ownOrder(Req r, Users.User u) {
        Orders.Order o = Orders.byPoOrId(r.param("n"));
        return o != null && o.user == u ? o : null;
    }

    private static Resp linkPay(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = ownOrder(r, u);
        if (o == null) return RestV15Account.error(404, "Pesanan tidak ditemukan");
        if (!Orders.WAITING_PAYMENT.equals(o.status)) {
            return RestV15Account.error(400, "Pesanan " + o.po + " tidak sedang menunggu pembayaran");
        }
        return RestV15Account.ok("message", "", "data", Resp.obj("uri", BILLING + "/pay/" + o.id));
    }

    private static Resp detail(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = ownOrder(r, u);
        if (o == null) return RestV15Account.error(404, "Pesanan tidak ditemukan");
        Channel c = chosen(o);
        if (c == null) return RestV15Account.error(400, "Metode pembayaran pesanan " + o.po + " belum dipilih");
        long orderAmount = orderAmount(o);
        return RestV15Account.ok("message", "", "data", Resp.obj(
                "orderId", o.po,
                "amount", String.valueOf(orderAmount + c.fee),
                "orderAmount", String.valueOf(orderAmount),
                "fee", number(c.fee),
                "payCode", payCode(c, o),
                "channelTitle", c.name,
                "linkHowTo", r.baseUrl() + "/html/payment/" + o.id + "/cara-bayar"));
    }

    /** The instructions page of PaymentDetailActivity, which sends the user's token as X-API-Token. */
    private static Resp howTo(Req r) {
        Users.User u = r.user();
        if (u == null) return Resp.html(401, Html.layout("Cara Pembayaran", "<p>Silahkan login terlebih dahulu.</p>"));
        Orders.Order o = ownOrder(r, u);
        Channel c = o == null ? null : chosen(o);
        if (c == null) return Resp.html(404, Html.layout("Cara Pembayaran", "<p>Tagihan tidak ditemukan.</p>"));
        return Resp.html(200, Html.layout("Cara Pembayaran " + c.name, steps(c, o)));
    }

    private static String steps(Channel c, Orders.Order o) {
        String code = payCode(c, o);
        String amount = "Rp" + number(orderAmount(o) + c.fee);
        StringBuilder b = new StringBuilder("<ol>");
        for (String step : c.howTo) {
            b.append("<li>").append(Html.esc(step.replace("{payCode}", code == null ? "" : code).replace("{amount}", amount))).append("</li>");
        }
        return b.append("</ol>").toString();
    }

    // ---- the billing service's hosted pages (stand-in) ----

    /** A billing page; with header=hidden (the app's flag) the page leaves out its own header. */
    private static Resp page(Req r, int status, String title, String body) {
        String html = Html.layout(title, body);
        if ("hidden".equals(r.query("header"))) html = html.replace("<h1>" + Html.esc(title) + "</h1>\n", "");
        return Resp.html(status, html);
    }

    private static String amountRows(Orders.Order o, Channel c) {
        long amount = orderAmount(o);
        return "<p>Tagihan " + Html.esc(o.po) + "</p><table>"
                + "<tr><td>Total pesanan</td><td>Rp" + number(amount) + "</td></tr>"
                + "<tr><td>Biaya " + Html.esc(c.name) + "</td><td>Rp" + number(c.fee) + "</td></tr>"
                + "<tr><td><b>Total bayar</b></td><td><b>Rp" + number(amount + c.fee) + "</b></td></tr></table>";
    }

    /** The method list, or with select=<channel> that method's confirmation. */
    private static Resp payPage(Req r) {
        Orders.Order o = Orders.byPoOrId(r.param("n"));
        if (o == null) return page(r, 404, "Pembayaran", "<p>Tagihan tidak ditemukan.</p>");
        if (!Orders.WAITING_PAYMENT.equals(o.status)) {
            return page(r, 200, "Pembayaran", "<p>Pesanan " + Html.esc(o.po) + " tidak sedang menunggu pembayaran.</p>");
        }
        String select = r.query("select");
        if (select != null) {
            Channel c = channel(select);
            if (c == null) return page(r, 404, "Pembayaran", "<p>Metode pembayaran tidak tersedia.</p>");
            return page(r, 200, "Bayar dengan " + c.name, amountRows(o, c)
                    + "<form method=\"post\" action=\"" + BILLING + "/pending/" + o.id + "\">"
                    + "<input type=\"hidden\" name=\"channel\" value=\"" + Html.esc(c.channel) + "\">"
                    + "<button type=\"submit\">Bayar</button></form>"
                    + "<p><a href=\"" + BILLING + "/pay/" + o.id + "\">Ganti metode pembayaran</a></p>");
        }
        StringBuilder b = new StringBuilder("<p>Tagihan " + Html.esc(o.po) + ": Rp" + number(orderAmount(o)) + "</p>");
        if (bills.containsKey(o.id)) {
            b.append("<p><a href=\"").append(BILLING).append("/pending/").append(o.id)
                    .append("\">Lihat tagihan yang belum dibayar</a></p>");
        }
        b.append("<ul>");
        for (Channel c : channels) {
            b.append("<li><a href=\"").append(BILLING).append("/pay/").append(o.id).append("?select=")
                    .append(c.channel).append("\">").append(Html.esc(c.name)).append("</a> (biaya Rp")
                    .append(number(c.fee)).append(")</li>");
        }
        return page(r, 200, "Pilih Metode Pembayaran", b.append("</ul>").toString());
    }

    /** The confirmation's "Bayar": opens the bill, which stays unpaid, and shows it. */
    private static Resp openBill(Req r) {
        Orders.Order o = Orders.byPoOrId(r.param("n"));
        if (o == null) return page(r, 404, "Pembayaran", "<p>Tagihan tidak ditemukan.</p>");
        if (!Orders.WAITING_PAYMENT.equals(o.status)) {
            return page(r, 400, "Pembayaran", "<p>Pesanan " + Html.esc(o.po) + " tidak sedang menunggu pembayaran.</p>");
        }
        Channel c = channel(r.form("channel"));
        if (c == null) return page(r, 400, "Pembayaran", "<p>Metode pembayaran tidak tersedia.</p>");
        openBill(o, c);
        return pendingPage(r);
    }

    private static Resp pendingPage(Req r) {
        Orders.Order o = Orders.byPoOrId(r.param("n"));
        Channel c = o == null ? null : bills.get(o.id);
        if (c == null) return page(r, 404, "Pembayaran", "<p>Belum ada tagihan untuk pesanan ini.</p>");
        String code = payCode(c, o);
        return page(r, 200, "Menunggu Pembayaran", amountRows(o, c)
                + (code == null ? "" : "<p>Kode pembayaran: <b>" + code + "</b></p>")
                + "<p>Status: belum dibayar</p>" + steps(c, o)
                + "<p><a href=\"" + BILLING + "/pay/" + o.id + "\">Ganti metode pembayaran</a></p>");
    }

    /**
     * PaymentRedirectActivity's form (orderId, email, via, paymentMethod): opens the bill and answers a page
     * that hands the result to the app through its "Android" interface (execute), or closes the screen with a
     * message (closeActivity) when the bill can't be opened.
     */
    private static Resp redirectForm(Req r) {
        Orders.Order o = Orders.byPoOrId(r.form("orderId"));
        String problem = null;
        Channel c = channel(r.form("paymentMethod"));
        if (o == null || o.user.email == null || !o.user.email.equalsIgnoreCase(r.form("email"))) {
            problem = "Tagihan tidak ditemukan";
        } else if (!Orders.WAITING_PAYMENT.equals(o.status)) {
            problem = "Pesanan " + o.po + " tidak sedang menunggu pembayaran";
        } else if (c == null) {
            problem = "Metode pembayaran tidak tersedia";
        }
        if (problem != null) {
            return Resp.html(200, Html.layout("Pembayaran", "<p>" + Html.esc(problem) + "</p>"
                    + "<script>var message = " + Resp.GSON.toJson(problem) + "; Android.closeActivity(message);</script>"));
        }
        openBill(o, c);
        String code = payCode(c, o);
        String amount = "Rp" + number(orderAmount(o) + c.fee);
        Map<String, Object> result = Resp.obj(
                "resultType", code != null ? "payCode" : "bankTransfer",
                "status", "PENDING",
                "title", "Menunggu Pembayaran",
                "description", "Bayar " + amount + " melalui " + c.name
                        + (code != null ? " dengan kode pembayaran " + code : "") + ".");
        if (code != null) result.put("payCode", code);
        return Resp.html(200, Html.layout("Pembayaran", amountRows(o, c)
                + "<script>var result = " + Resp.GSON.toJson(result) + ";</script>"
                + "<button onclick=\"Android.execute(JSON.stringify(result))\">Lanjut</button>"
                + "<button onclick=\"Android.closeActivity('Pembayaran dibatalkan')\">Batal</button>"));
    }
}
