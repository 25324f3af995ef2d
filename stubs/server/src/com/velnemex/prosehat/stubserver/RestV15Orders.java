// Part of the stand-in backend for the app's server (stubs/server): the REST v1.5 order calls of the
// native order form and order history: shipping methods and fees for a region, coupons, new cart and
// prescription orders, confirming, cancelling, rating, receiving, the legacy transfer confirmation,
// the order list and one order's status, and reorder. State in Orders (and the user's cart in Carts).
package com.velnemex.prosehat.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RestV15Orders {

    private RestV15Orders() {
    }

    static void register(StubServer s) {
        Orders.registerStaff();
        s.route("POST", "/v1.5/order/get_detail", RestV15Orders::shippingMethods);
        s.route("POST", "/v1.5/order/get_shipping_fee", RestV15Orders::shippingFee);
        s.route("POST", "/v1.5/coupon/get", RestV15Orders::coupon);
        s.route("POST", "/v1.5/order/new", r -> newOrder(r, false));
        s.route("POST", "/v1.5/order/prescription", r -> newOrder(r, true));
        s.route("POST", "/v1.5/order/confirm", RestV15Orders::confirm);
        s.route("POST", "/v1.5/order/cancel", RestV15Orders::cancel);
        s.route("POST", "/v1.5/order/cancel/subscription", RestV15Orders::cancelSubscription);
        s.route("POST", "/v1.5/order/feedback", RestV15Orders::feedback);
        s.route("POST", "/v1.5/order/received", RestV15Orders::received);
        s.route("POST", "/v1.5/order/payment", RestV15Orders::payment);
        s.route("GET", "/v1.5/order/list", RestV15Orders::list);
        s.route("GET", "/v1.5/order/status/{po}", RestV15Orders::status);
        s.route("POST", "/v1.5/order/reorder", RestV2Orders::reorder);
    }

    static Resp ok(String message) {
        return Resp.json(200, Resp.obj("status", "ok", "message", message));
    }

    /** The user's order with this PO, or null (another user's order is not found). */
    static Orders.Order own(Users.User u, String po) {
        Orders.Order o = Orders.byPo(po);
        return o == null || o.user != u ? null : o;
    }

    static Resp notFound() {
        return RestV15Account.error(404, "Pesanan tidak ditemukan");
    }

    /** The district (with its city and province) named by the three names the order form sends, or null. */
    private static Regions.Region district(String province, String city, String district) {
        Regions.Region p = Regions.find(Regions.provinces(), province);
        if (p == null) return null;
        for (Regions.Region d : Regions.districts()) {
            if (d.name.equalsIgnoreCase(trim(district)) && d.parent.name.equalsIgnoreCase(trim(city)) && d.parent.parent == p) return d;
        }
        return null;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static Resp shippingMethods(Req r) {
        if (r.user() == null) return RestV15Account.unauthorized();
        Regions.Region d = district(r.form("province"), r.form("city"), r.form("district"));
        if (d == null) return RestV15Account.error(400, "Alamat pengiriman tidak dikenal");
        List<Object> online = new ArrayList<>();
        List<Object> cod = new ArrayList<>();
        for (Orders.Courier c : Orders.couriersFor(d.parent.parent.name, d.parent.name)) {
            Map<String, Object> m = Resp.obj("name", c.name, "desc", c.desc, "code", c.code, "kurir", c.kurir);
            (c.cod ? cod : online).add(m);
        }
        return Resp.json(200, Resp.obj("status", "ok", "message", "", "data", Resp.obj("online", online, "cod", cod)));
    }

    /** The price list for the user's cart sent with that courier: subtotal, shipping, voucher, total. */
    private static Resp shippingFee(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Regions.Region d = district(r.form("province"), r.form("city"), r.form("district"));
        if (d == null) return RestV15Account.error(400, "Alamat pengiriman tidak dikenal");
        Orders.Courier c = Orders.courier(r.form("code"), d.parent.parent.name, d.parent.name);
        if (c == null || !c.kurir.equalsIgnoreCase(trim(r.form("courier")))) {
            return RestV15Account.error(400, "Metode pengiriman tidak tersedia untuk alamat ini");
        }
        Carts.Cart cart = Carts.of(u);
        int fee = c.feeTo(d.parent.parent.name);
        List<Object> rows = new ArrayList<>();
        if (!cart.isEmpty()) rows.add(Resp.obj("name", "Subtotal", "value", rupiah(cart.subtotal())));
        rows.add(Resp.obj("name", "Ongkos Kirim (" + c.name + ")", "value", rupiah(fee)));
        if (cart.discount() > 0) rows.add(Resp.obj("name", "Voucher", "value", "- " + rupiah(cart.discount())));
        rows.add(Resp.obj("name", "Total", "value", rupiah(cart.total() + fee)));
        return Resp.json(200, Resp.obj("status", "ok", "message", "", "data", rows));
    }

    static String rupiah(float value) {
        return "Rp " + String.format("%,d", Math.round(value)).replace(',', '.');
    }

    /** The items[i][sku], items[i][qty] fields of a form, as order items priced from the catalogue. */
    private static List<Orders.Item> items(Req r) {
        List<Orders.Item> items = new ArrayList<>();
        for (int i = 0; r.form("items[" + i + "][sku]") != null; i++) {
            Catalog.Product p = Catalog.product(r.form("items[" + i + "][sku]"));
            int qty = parseInt(r.form("items[" + i + "][qty]"));
            if (p == null || qty <= 0) continue;
            items.add(item(p, qty));
        }
        return items;
    }

    static Orders.Item item(Catalog.Product p, int qty) {
        Orders.Item i = new Orders.Item(p.sku, p.name, qty, p.regularPrice, p.price());
        i.image = p.image;
        i.variant = p.packaging;
        i.brand = p.manufacturer;
        i.category = p.category();
        return i;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Resp coupon(Req r) {
        if (r.user() == null) return RestV15Account.unauthorized();
        Orders.Coupon c = Orders.coupon(r.form("coupon"));
        List<Orders.Item> items = items(r);
        float subtotal = 0;
        for (Orders.Item i : items) subtotal += i.lineTotal();
        if (c == null) {
            return Resp.json(200, Resp.obj("status", "invalid coupon", "message", "Kupon tidak valid"));
        }
        if (!items.isEmpty() && !c.applies(subtotal)) {
            return Resp.json(200, Resp.obj("status", "invalid coupon", "message", "Minimal belanja " + rupiah(c.minPurchase)));
        }
        return Resp.json(200, Resp.obj("status", "ok", "coupon", c.code, "info", c.info,
                "value", items.isEmpty() ? 0 : Math.round(c.discount(subtotal, 0))));
    }

    private static Resp error(String message) {
        return RestV15Account.error(400, message);
    }

    /** order/new and order/prescription: the order form's fields; the reply is the order itself. */
    private static Resp newOrder(Req r, boolean prescription) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        List<Orders.Item> items = prescription ? new ArrayList<>() : items(r);
        List<Req.Part> photos = r.files("prescription[]");
        if (!prescription && items.isEmpty()) return error("Keranjang belanja kosong");
        if (prescription && photos.isEmpty()) return error("Foto resep belum dilampirkan");
        Regions.Region d = district(r.form("province"), r.form("city"), r.form("district"));
        if (d == null) return error("Alamat pengiriman tidak dikenal");
        Orders.Courier c = Orders.courier(r.form("shipping_code"), d.parent.parent.name, d.parent.name);
        if (c == null) return error("Metode pengiriman tidak tersedia untuk alamat ini");
        String coupon = trim(r.form("coupon"));
        if (!coupon.isEmpty() && Orders.coupon(coupon) == null) return error("Kupon tidak valid");
        int interval = parseInt(r.form("subscription_interval"));

        Orders.Order o = Orders.create(u, prescription ? Orders.TYPE_PRESCRIPTION : Orders.TYPE_CART, items, null,
                interval > 0 ? Orders.SUBSCRIPTION : Orders.ORDER_VERIFY);
        o.recipientName = r.form("recipient_name");
        o.recipientPhone = r.form("recipient_phone");
        o.patientName = r.form("patient_name");
        o.patientGender = r.form("patient_gender");
        o.patientBirth = r.form("patient_birth");
        o.address = r.form("address");
        o.province = d.parent.parent.name;
        o.city = d.parent.name;
        o.district = d.name;
        o.note = r.form("note");
        o.courier = c.code;
        o.shippingMethod = c.name;
        o.shippingFee = c.feeTo(o.province);
        o.paymentMethod = c.cod ? Orders.PAY_COD : Orders.PAY_GATEWAY;
        o.voucherCode = coupon.isEmpty() ? null : Orders.coupon(coupon).code;
        o.diagnosis = r.form("diagnosis");
        for (Req.Part p : photos) o.prescriptions.add(new Orders.Image(p.contentType, p.data));
        if (interval > 0) {
            o.subscriptionInterval = interval;
            o.subscriptionId = o.id;
        }
        if (!prescription) {
            Carts.Cart cart = Carts.of(u);
            Wallet.Voucher v = cart.voucher();
            if (v != null) {
                o.walletVoucherLabel = v.label;
                o.walletVoucherValue = v.discount((int) o.subtotal());
            }
            cart.clear();
        }
        return Resp.json(200, Orders.toJson(o, r.baseUrl()));
    }

    private static Resp confirm(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = own(u, r.form("po"));
        if (o == null) return notFound();
        if (!Orders.ORDER_CONF.equals(o.status)) return error("Pesanan belum dapat dikonfirmasi");
        Orders.setStatus(o, Orders.placedStatus(o.paymentMethod));
        return ok("Pesanan dikonfirmasi");
    }

    private static Resp cancel(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = own(u, r.form("po"));
        if (o == null) return notFound();
        if (!Orders.cancellable(o)) return error("Pesanan ini tidak dapat dibatalkan lagi");
        Orders.setStatus(o, Orders.CANCELLED_USER);
        return ok("Pesanan telah dibatalkan");
    }

    private static Resp cancelSubscription(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = Orders.bySubscriptionId(parseInt(r.form("id")));
        if (o == null || o.user != u) return error("Langganan tidak ditemukan");
        if (o.subscriptionCancelled) return error("Langganan sudah dibatalkan");
        o.subscriptionCancelled = true;
        Orders.setStatus(o, Orders.CANCELLED_USER);
        return ok("Langganan telah dibatalkan");
    }

    private static Resp feedback(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = own(u, r.form("po"));
        if (o == null) return notFound();
        int rating = parseInt(r.form("rating"));
        if (rating < 1 || rating > 5) return error("Nilai harus antara 1 dan 5");
        o.rating = rating;
        return ok("Terima kasih atas penilaian Anda");
    }

    private static Resp received(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = own(u, r.form("po"));
        if (o == null) return notFound();
        if (!Orders.EN_ROUTE.equals(o.status) && !Orders.RETURNED.equals(o.status)) return error("Pesanan belum dikirim");
        Orders.setStatus(o, Orders.COMPLETED);
        return ok("Pesanan telah diterima");
    }

    /**
     * A bank transfer the user reports (v1.5 order/payment, and v2 payment with channel BankTransferManual):
     * the order must wait for payment and the amount cover its total; it then waits for the transfer to be
     * checked (payment-conf).
     */
    static String transfer(Orders.Order o, String holder, String bank, String accNum, String amount) {
        if (!Orders.WAITING_PAYMENT.equals(o.status)) return "Pesanan ini tidak sedang menunggu pembayaran";
        float paid;
        try {
            paid = Float.parseFloat(amount.trim());
        } catch (Exception e) {
            return "Jumlah transfer tidak valid";
        }
        if (trim(holder).isEmpty() || trim(bank).isEmpty() || trim(accNum).isEmpty()) return "Data rekening belum lengkap";
        if (paid < Math.round(o.total())) return "Jumlah transfer kurang dari total pesanan " + rupiah(o.total());
        o.paymentMethod = Orders.PAY_TRANSFER;
        o.payment.put("acc_holder", holder.trim());
        o.payment.put("bank", bank.trim());
        o.payment.put("acc_num", accNum.trim());
        o.payment.put("amount", String.valueOf(Math.round(paid)));
        Orders.setStatus(o, Orders.PAYMENT_CONF);
        return null;
    }

    private static Resp payment(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = own(u, r.form("po"));
        if (o == null) return notFound();
        String refused = transfer(o, r.form("acc_holder"), r.form("bank"), r.form("acc_num"), r.form("amount"));
        return refused != null ? error(refused) : ok("Konfirmasi pembayaran diterima");
    }

    private static Resp list(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        List<Object> l = new ArrayList<>();
        for (Orders.Order o : Orders.of(u)) l.add(Orders.toJson(o, r.baseUrl()));
        return Resp.json(200, l);
    }

    private static Resp status(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Orders.Order o = own(u, r.param("po"));
        if (o == null) return notFound();
        return Resp.json(200, Orders.toJson(o, r.baseUrl()));
    }
}
