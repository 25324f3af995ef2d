// Part of the stand-in backend for the app's server (stubs/server): the orders every user has placed
// (cart, prescription and vaccination orders), with their PO ("PS-<id>"), items, fees, totals, shipping,
// payment, the status they stand at (the status strings the app reads) and the history of those statuses,
// and the prescription photos uploaded with them; also the couriers, payment methods and coupons that
// price an order (seeded from data/seed-orders.json). The areas create orders and move them along here;
// toJson gives an order in the shape the app reads (responseModel/ResponseOrder).
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public final class Orders {

    // The order statuses as the app names them (OrderList_OrderDetails_Fragment, OrderListAdapter, ...).
    public static final String ORDER_VERIFY = "order-verify";
    public static final String ORDER_INVALID = "order-invalid";
    public static final String ORDER_VALID = "order-valid";
    public static final String STOCK_AVAILABLE = "stock-available";
    public static final String STOCK_EMPTY = "stock-empty";
    public static final String ORDER_CONF = "order-conf";
    public static final String CANCELLED_USER = "cancelled-user";
    public static final String WAITING_PAYMENT = "waiting-payment";
    public static final String PAYMENT_CONF = "payment-conf";
    public static final String PAID = "paid";
    public static final String CANCELLED_NOPAY = "cancelled-nopay";
    public static final String MAKING = "making";
    public static final String MAKING_COD = "making-cod";
    public static final String EN_ROUTE = "en-route";
    public static final String RETURNED = "returned";
    public static final String COMPLETED = "completed";
    public static final String REFUNDED = "refunded";
    public static final String SUBSCRIPTION = "subscription";

    public static final String TYPE_CART = "cart";
    public static final String TYPE_PRESCRIPTION = "prescription";
    public static final String TYPE_VAKSINASI = "vaksinasi";

    /** Payment methods as OrderList_Activity routes them. */
    public static final String PAY_GATEWAY = "DefaultPaymentGateway";
    public static final String PAY_TRANSFER = "BankTransferManual";
    public static final String PAY_COD = "COD";

    public static final class Item {
        public String sku;
        public String name;
        public String variant = "";
        public String brand = "";
        public String category = "";
        public String image;
        public int qty;
        public float regularPrice;
        public float salePrice;

        public Item() {
        }

        public Item(String sku, String name, int qty, float regularPrice, float salePrice) {
            this.sku = sku;
            this.name = name;
            this.qty = qty;
            this.regularPrice = regularPrice;
            this.salePrice = salePrice;
        }

        public float lineTotal() {
            return qty * salePrice;
        }
    }

    public static final class Fee {
        public final String label;
        public final float value;

        public Fee(String label, float value) {
            this.label = label;
            this.value = value;
        }
    }

    /** One step of an order's history: the status it reached and when. */
    public static final class Event {
        public final String status;
        public final String time;

        Event(String status, String time) {
            this.status = status;
            this.time = time;
        }
    }

    /** An uploaded prescription photo. */
    public static final class Image {
        public final String contentType;
        public final byte[] data;

        public Image(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static final class Order {
        public int id;
        public String po;
        public String type;
        public Users.User user;

        public final List<Item> items = new ArrayList<>();
        /** Extra fees (service, packing, ...) shown as label and value; shipping, tax and discount are apart. */
        public final List<Fee> fees = new ArrayList<>();
        public float shippingFee;
        public float tax;
        /** A discount given apart from the coupon (e.g. by an area's own promotion). */
        public float discount;
        /** The coupon code used, or null; its discount is computed from the order (couponDiscount). */
        public String voucherCode;
        public String walletVoucherLabel;
        public float walletVoucherValue;

        public String recipientName;
        public String recipientPhone;
        public String patientName;
        public String patientGender;
        public String patientBirth;
        public String address;
        public String province;
        public String city;
        public String district;
        public String note;
        public String courier;
        public String shippingMethod;

        public String paymentMethod;
        /** What the user sent about the payment (bank transfer: acc_holder, bank, acc_num, rekTujuan, payDate, amount). */
        public final Map<String, String> payment = new LinkedHashMap<>();

        public String status;
        public final List<Event> timeline = new ArrayList<>();
        public String transactionTime;

        public String diagnosis;
        public final List<Image> prescriptions = new ArrayList<>();

        public Integer rating;

        public Integer subscriptionInterval;
        public Integer subscriptionId;
        public boolean subscriptionCancelled;

        /** Anything an area keeps beside the order (e.g. the vaccination booking's patient, doctor, schedule). */
        public final Map<String, Object> extra = new LinkedHashMap<>();

        public float subtotal() {
            float s = 0;
            for (Item i : items) s += i.lineTotal();
            return s;
        }

        public float feesTotal() {
            float s = 0;
            for (Fee f : fees) s += f.value;
            return s;
        }

        /** What the coupon takes off (0 without a coupon or when its minimum purchase is not met). */
        public float couponDiscount() {
            Coupon c = coupon(voucherCode);
            return c == null ? 0 : c.discount(subtotal(), shippingFee);
        }

        /** The discount and the coupon's together. */
        public float discountTotal() {
            return discount + couponDiscount();
        }

        /** subtotal + fees + shipping + tax - discounts - wallet voucher, never below zero. */
        public float total() {
            return Math.max(0, subtotal() + feesTotal() + shippingFee + tax - discountTotal() - walletVoucherValue);
        }

        public String lastTime() {
            return timeline.isEmpty() ? transactionTime : timeline.get(timeline.size() - 1).time;
        }
    }

    /** A courier service and what it charges from the pharmacy (origin) to a region. */
    public static final class Courier {
        public String code;
        public String kurir;
        public String name;
        public String desc;
        public int fee;
        /** Added when the destination lies outside the origin's province. */
        public int outsideFee;
        public boolean sameCity;
        public boolean sameProvince;
        /** Pays on delivery. */
        public boolean cod;

        /** Whether it delivers to the region named by province and city. */
        public boolean serves(String province, String city) {
            if (sameCity && !origin(originCity, city)) return false;
            return !sameProvince || origin(originProvince, province);
        }

        /** Its fee to that province. */
        public int feeTo(String province) {
            return fee + (origin(originProvince, province) ? 0 : outsideFee);
        }

        public Map<String, Object> json(String province) {
            return Resp.obj("code", code, "kurir", kurir, "name", name, "desc", desc, "fee", feeTo(province), "cod", cod);
        }
    }

    public static final class Coupon {
        public String code;
        public String info;
        public int percent;
        public int cap;
        public int minPurchase;
        /** Takes the shipping fee off (up to cap) instead of a share of the subtotal. */
        public boolean shipping;

        public boolean applies(float subtotal) {
            return subtotal >= minPurchase;
        }

        public float discount(float subtotal, float shippingFee) {
            if (!applies(subtotal)) return 0;
            float d = shipping ? shippingFee : subtotal * percent / 100f;
            return cap > 0 ? Math.min(d, cap) : d;
        }
    }

    private static final List<Order> orders = new ArrayList<>();
    private static int nextId = 1001;
    private static final List<Courier> couriers = new ArrayList<>();
    private static final List<Coupon> coupons = new ArrayList<>();
    /** code -> name of the payment methods the shipping pages offer. */
    public static final Map<String, String> paymentMethods = new LinkedHashMap<>();
    static String originProvince;
    static String originCity;

    static {
        JsonObject seed = StubServer.seed("seed-orders.json");
        originProvince = seed.getAsJsonObject("origin").get("province").getAsString();
        originCity = seed.getAsJsonObject("origin").get("city").getAsString();
        for (JsonElement e : seed.getAsJsonArray("couriers")) {
            JsonObject o = e.getAsJsonObject();
            Courier c = new Courier();
            c.code = Users.str(o, "code");
            c.kurir = Users.str(o, "kurir");
            c.name = Users.str(o, "name");
            c.desc = Users.str(o, "desc");
            c.fee = o.get("fee").getAsInt();
            c.outsideFee = o.has("outsideFee") ? o.get("outsideFee").getAsInt() : 0;
            c.sameCity = o.has("sameCity") && o.get("sameCity").getAsBoolean();
            c.sameProvince = o.has("sameProvince") && o.get("sameProvince").getAsBoolean();
            c.cod = o.has("cod") && o.get("cod").getAsBoolean();
            couriers.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("payments")) {
            paymentMethods.put(Users.str(e.getAsJsonObject(), "code"), Users.str(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon c = new Coupon();
            c.code = Users.str(o, "code");
            c.info = Users.str(o, "info");
            c.percent = o.has("percent") ? o.get("percent").getAsInt() : 0;
            c.cap = o.has("cap") ? o.get("cap").getAsInt() : 0;
            c.minPurchase = o.has("minPurchase") ? o.get("minPurchase").getAsInt() : 0;
            c.shipping = o.has("shipping") && o.get("shipping").getAsBoolean();
            coupons.add(c);
        }
    }

    private Orders() {
    }

    private static boolean origin(String originName, String name) {
        return name != null && originName.equalsIgnoreCase(name.trim());
    }

    /** The couriers that deliver to the region (province and city names). */
    public static List<Courier> couriersFor(String province, String city) {
        List<Courier> l = new ArrayList<>();
        for (Courier c : couriers) if (c.serves(province, city)) l.add(c);
        return l;
    }

    /** The courier with this code among those that deliver to the region, or null. */
    public static Courier courier(String code, String province, String city) {
        for (Courier c : couriersFor(province, city)) if (c.code.equalsIgnoreCase(code == null ? "" : code.trim())) return c;
        return null;
    }

    /** The coupon with this code (any case), or null. */
    public static Coupon coupon(String code) {
        if (code == null) return null;
        for (Coupon c : coupons) if (c.code.equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * A new order of type (cart, prescription, vaksinasi) for the user, with its items and fees, standing at
     * status. Recipient and patient start as the user; the caller fills in the rest.
     */
    public static Order create(Users.User u, String type, List<Item> items, List<Fee> fees, String status) {
        Order o = new Order();
        o.id = nextId++;
        o.po = "PS-" + o.id;
        o.type = type;
        o.user = u;
        if (items != null) o.items.addAll(items);
        if (fees != null) o.fees.addAll(fees);
        o.recipientName = u.name;
        o.recipientPhone = u.phone;
        o.patientName = u.name;
        o.patientGender = u.gender;
        o.patientBirth = u.dob;
        o.address = u.address;
        o.province = u.province;
        o.city = u.city;
        o.district = u.district;
        o.transactionTime = now();
        orders.add(o);
        setStatus(o, status);
        return o;
    }

    public static Order byPo(String po) {
        if (po == null) return null;
        for (Order o : orders) if (o.po.equalsIgnoreCase(po.trim())) return o;
        return null;
    }

    /** The order whose PO ends in "-id" (the app sends the numeric part of the PO to payment and reorder). */
    public static Order byId(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    /** The order by its full PO or by its numeric part. */
    public static Order byPoOrId(String poOrId) {
        Order o = byPo(poOrId);
        if (o != null || poOrId == null) return o;
        try {
            return byId(Integer.parseInt(poOrId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Order bySubscriptionId(int id) {
        for (Order o : orders) if (o.subscriptionId != null && o.subscriptionId == id) return o;
        return null;
    }

    /** The user's orders, newest first. */
    public static List<Order> of(Users.User u) {
        List<Order> l = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user == u) l.add(orders.get(i));
        return l;
    }

    /** Moves the order to status and notes it in its history. */
    public static void setStatus(Order o, String status) {
        o.status = status;
        o.timeline.add(new Event(status, now()));
    }

    /** Whether the user may still cancel: up to waiting for payment (OrderList_OrderDetails_Fragment's rule). */
    public static boolean cancellable(Order o) {
        switch (o.status) {
            case ORDER_VERIFY:
            case ORDER_INVALID:
            case ORDER_VALID:
            case STOCK_AVAILABLE:
            case STOCK_EMPTY:
            case ORDER_CONF:
            case WAITING_PAYMENT:
                return true;
            default:
                return false;
        }
    }

    /** The status a new order stands at once placed: it waits for payment, or is prepared at once with COD. */
    public static String placedStatus(String paymentMethod) {
        return PAY_COD.equalsIgnoreCase(paymentMethod) ? MAKING_COD : WAITING_PAYMENT;
    }

    /** The URL the app loads a prescription photo from: <url>/<token>/<identifier>/<build>/android is appended. */
    public static String prescriptionUrl(String baseUrl, Order o, int index) {
        return baseUrl + "/v2/prescription/image/" + o.po + "/" + index;
    }

    /** The order as the app reads it (responseModel/ResponseOrder). */
    public static Map<String, Object> toJson(Order o, String baseUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("po", o.po);
        m.put("type", o.type);
        m.put("status", o.status);
        m.put("recipientName", o.recipientName);
        m.put("recipientPhone", o.recipientPhone);
        m.put("patientName", o.patientName);
        m.put("patientGender", o.patientGender);
        m.put("patientBirth", o.patientBirth);
        m.put("address", o.address);
        m.put("paymentMethod", o.paymentMethod);
        m.put("shippingMethod", o.shippingMethod);
        m.put("voucherCode", o.voucherCode);
        m.put("shippingFee", o.shippingFee);
        m.put("subtotal", o.subtotal());
        m.put("discount", o.discountTotal());
        m.put("fees", o.feesTotal());
        m.put("tax", o.tax);
        m.put("total", o.total());
        if (o.walletVoucherLabel != null) {
            Map<String, String> w = new LinkedHashMap<>();
            w.put("label", o.walletVoucherLabel);
            w.put("value", String.valueOf((long) o.walletVoucherValue));
            m.put("walletVoucher", w);
        } else {
            m.put("walletVoucher", null);
        }
        List<String> pres = new ArrayList<>();
        for (int i = 0; i < o.prescriptions.size(); i++) pres.add(prescriptionUrl(baseUrl, o, i));
        m.put("prescriptions", pres);
        m.put("diagnosis", o.diagnosis);
        m.put("transactionTime", o.transactionTime);
        m.put("subscriptionInterval", o.subscriptionInterval);
        m.put("subscriptionId", o.subscriptionId);
        m.put("subscriptionOrderedAt", o.subscriptionId == null ? null : o.transactionTime);
        m.put("subscriptionLastProcessedAt", o.subscriptionId == null ? null : o.lastTime());
        List<Object> items = new ArrayList<>();
        for (Item i : o.items) {
            items.add(Resp.obj("sku", i.sku, "name", i.name, "variant", i.variant, "brand", i.brand,
                    "category", i.category, "qty", i.qty, "regularPrice", i.regularPrice,
                    "salePrice", i.salePrice, "image", i.image));
        }
        m.put("items", items);
        List<Object> fees = new ArrayList<>();
        for (Fee f : o.fees) fees.add(Resp.obj("label", f.label, "value", f.value));
        m.put("fees_", fees);
        List<Object> timeline = new ArrayList<>();
        for (Event e : o.timeline) timeline.add(Resp.obj("status", e.status, "time", e.time));
        m.put("timeline", timeline);
        return m;
    }

    /**
     * The pharmacy's own staff work (no app of theirs calls this server): verifying an order, packing and
     * shipping. Tests and the start reach it through these methods, also from
     * another class loader of the JVM (a second Robolectric sandbox), through JMX.
     */
    public interface Staff {
        /** Moves the order with this PO to status. */
        void setStatus(String po, String status);
    }

    private static final String JMX_NAME = "com.velnemex.prosehat.stubserver:type=OrdersStaff";

    /** Makes Staff reachable; called once, by the class loader that runs the server. */
    static void registerStaff() {
        Staff staff = new Staff() {
            @Override
            public void setStatus(String po, String status) {
                synchronized (StubServer.LOCK) {
                    Orders.setStatus(byPo(po), status);
                }
            }
        };
        try {
            MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(JMX_NAME);
            if (!jmx.isRegistered(name)) jmx.registerMBean(new StandardMBean(staff, Staff.class), name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The staff moves the order with this PO to status. */
    public static void staffSetStatus(String po, String status) {
        staff("setStatus", new Object[]{po, status}, new String[]{String.class.getName(), String.class.getName()});
    }

    private static void staff(String op, Object[] args, String[] types) {
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(JMX_NAME), op, args, types);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
