// Part of the stand-in backend for the app's server (stubs/server): the vaccination booking. REST v2
// vaksinasi/* (the steps the native screens post: vaccine, address, patient, checklist, doctor, schedule,
// purchase; and what the pages fetch through the app's HTMLOUT bridge: the district's doctors, a doctor,
// the booking's totals, the booking's detail) and the HTML pages the vaccination screens load (the
// vaccine list "vaksinasi", product-detail.html, vaksin-doctor.html, vaksin-doctor-detail.html,
// vaksin-schedule.html, vaksin-review.html, vaksin-detail.html), with the command links
// (prosehat://addtovaksin, addtocart, vaksin-choose-doctor, vaksin-choose-schedule, patient-update) and
// the JavaScript functions the screens call (getPostData, onDataReceived, onResponseError,
// onAlertButtonClick, getAnalyticsData, onResume). A refused step answers HTTP 200 with status "error" and
// the message, because these screens show the message only for replies under 400; 401 asks for sign-in.
package com.velnemex.prosehat.stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RestV2Vaksinasi {

    private RestV2Vaksinasi() {
    }

    static void register(StubServer s) {
        s.route("POST", "/v2/vaksinasi/product", r -> withUser(r, RestV2Vaksinasi::product));
        s.route("POST", "/v2/vaksinasi/address", r -> withUser(r, RestV2Vaksinasi::address));
        s.route("POST", "/v2/vaksinasi/patient", r -> withUser(r, RestV2Vaksinasi::patient));
        s.route("POST", "/v2/vaksinasi/checkout", r -> withUser(r, RestV2Vaksinasi::checkout));
        s.route("GET", "/v2/vaksinasi/doctors", r -> withUser(r, RestV2Vaksinasi::doctors));
        s.route("GET", "/v2/vaksinasi/doctors/{uuid}", RestV2Vaksinasi::doctorGet);
        s.route("POST", "/v2/vaksinasi/doctor", r -> withUser(r, RestV2Vaksinasi::chooseDoctor));
        s.route("POST", "/v2/vaksinasi/schedule", r -> withUser(r, RestV2Vaksinasi::chooseSchedule));
        s.route("GET", "/v2/vaksinasi/cart", r -> withUser(r, RestV2Vaksinasi::cart));
        s.route("POST", "/v2/vaksinasi/purchase", r -> withUser(r, RestV2Vaksinasi::purchase));
        s.route("GET", "/v2/vaksinasi/detail", r -> withUser(r, RestV2Vaksinasi::detail));

        Html.page("vaksinasi", RestV2Vaksinasi::vaccineListPage);
        Html.page("product-detail.html", RestV2Vaksinasi::productPage);
        Html.page("vaksin-doctor.html", RestV2Vaksinasi::doctorListPage);
        Html.page("vaksin-doctor-detail.html", RestV2Vaksinasi::doctorPage);
        Html.page("vaksin-schedule.html", RestV2Vaksinasi::schedulePage);
        Html.page("vaksin-review.html", RestV2Vaksinasi::reviewPage);
        Html.page("vaksin-detail.html", RestV2Vaksinasi::detailPage);
    }

    private interface UserHandler {
        Resp handle(Req r, Users.User u);
    }

    private static Resp withUser(Req r, UserHandler h) {
        Users.User u = r.user();
        return u == null ? RestV15Account.unauthorized() : h.handle(r, u);
    }

    private static Resp ok(String message, Object data) {
        return RestV15Account.ok("message", message, "data", data);
    }

    private static Resp fail(String message) {
        return Resp.json(200, Resp.obj("status", "error", "message", message));
    }

    // ---- the booking steps ----

    private static Resp product(Req r, Users.User u) {
        Catalog.Product p = Vaccination.vaccine(r.form("sku"));
        if (p == null) return fail("Vaksin tidak ditemukan");
        if (!p.inStock()) return fail("Stok vaksin habis");
        return ok("Vaksin dipilih", booking(Vaccination.start(u, p)));
    }

    /** The booking not purchased yet, or null. */
    private static Vaccination.Booking open(Users.User u) {
        Vaccination.Booking b = Vaccination.booking(u);
        return b == null || b.purchased() ? null : b;
    }

    private static Resp address(Req r, Users.User u) {
        Vaccination.Booking b = open(u);
        if (b == null) return fail("Silakan pilih vaksin terlebih dahulu");
        Addresses.Address a = Addresses.byId(u, r.form("id"));
        if (a == null) return fail("Alamat tidak ditemukan");
        b.addressId = a.id;
        // Another address may lie in another district, where other doctors visit.
        b.doctorId = null;
        b.schedule = null;
        return ok("Alamat dipilih", a.json());
    }

    private static Resp patient(Req r, Users.User u) {
        Vaccination.Booking b = open(u);
        if (b == null) return fail("Silakan pilih vaksin terlebih dahulu");
        if (b.address() == null) return fail("Silakan pilih alamat terlebih dahulu");
        Patients.Patient p = Patients.byId(u, r.form("id"));
        if (p == null) return fail("Pasien tidak ditemukan");
        b.patientId = p.id;
        b.checkedOut = false;
        return ok("Pasien dipilih", patient(p));
    }

    private static Resp checkout(Req r, Users.User u) {
        Vaccination.Booking b = open(u);
        if (b == null) return fail("Silakan pilih vaksin terlebih dahulu");
        if (b.patient() == null) return fail("Silakan pilih pasien terlebih dahulu");
        b.kemoterapi = "true".equals(r.form("is_check_kemoterapi"));
        b.pregnant = "true".equals(r.form("is_check_pregnant"));
        b.checkedOut = true;
        return ok("Data pasien disimpan", booking(b));
    }

    private static Resp doctors(Req r, Users.User u) {
        Vaccination.Booking b = open(u);
        if (b == null) return fail("Silakan pilih vaksin terlebih dahulu");
        Addresses.Address a = b.address();
        if (a == null) return fail("Silakan pilih alamat terlebih dahulu");
        List<Object> list = new ArrayList<>();
        for (Vaccination.Doctor d : Vaccination.doctorsIn(a.districtId)) list.add(d.json());
        return ok(list.isEmpty() ? "Belum ada dokter yang melayani kecamatan " + a.district : "", list);
    }

    private static Resp doctorGet(Req r) {
        Vaccination.Doctor d = Vaccination.doctor(r.param("uuid"));
        if (d == null) return fail("Dokter tidak ditemukan");
        return ok("", d.json());
    }

    private static Resp chooseDoctor(Req r, Users.User u) {
        Vaccination.Booking b = Vaccination.booking(u);
        if (b == null) return fail("Silakan pilih vaksin terlebih dahulu");
        if (b.purchased()) return fail("Vaksinasi ini sudah dipesan");
        if (!b.checkedOut || b.patient() == null) return fail("Silakan lengkapi data pasien terlebih dahulu");
        Vaccination.Doctor d = Vaccination.doctor(r.form("doctorId"));
        if (d == null) return fail("Dokter tidak ditemukan");
        Addresses.Address a = b.address();
        if (!d.districtId.equals(a.districtId)) return fail(d.name + " tidak melayani kecamatan " + a.district);
        if (!d.id.equals(b.doctorId)) b.schedule = null;
        b.doctorId = d.id;
        return ok("Dokter dipilih", d.json());
    }

    private static Resp chooseSchedule(Req r, Users.User u) {
        Vaccination.Booking b = Vaccination.booking(u);
        if (b == null || b.doctor() == null) return fail("Silakan pilih dokter terlebih dahulu");
        String slot = r.form("datetime") == null ? "" : r.form("datetime").trim();
        if (!slot.equals(b.schedule) && !Vaccination.freeSchedules(b.doctor()).contains(slot)) {
            return fail("Jadwal tidak tersedia, silakan pilih jadwal lain");
        }
        Vaccination.schedule(b, slot);
        return ok("Jadwal dipilih", Resp.obj("schedule", slot, "doctor", b.doctor().name, "po", b.po));
    }

    /** The booking in progress as the screens' "Cart" replies read it; data null when there is none. */
    private static Resp cart(Req r, Users.User u) {
        Vaccination.Booking b = open(u);
        if (b == null) return ok("", null);
        Map<String, Object> data = booking(b);
        List<Object> items = new ArrayList<>();
        Catalog.Product p = b.vaccine();
        if (p != null) {
            items.add(Resp.obj("sku", p.sku, "name", p.name, "qty", 1, "regularPrice", p.regularPrice,
                    "salePrice", p.price(), "image", r.baseUrl() + p.image));
        }
        data.put("items", items);
        List<Object> fees = new ArrayList<>();
        if (b.doctor() != null) fees.add(Resp.obj("title", Vaccination.VISIT_FEE, "value", b.fees()));
        data.put("fees", fees);
        data.put("subsidies", new ArrayList<>());
        data.put("canPurchase", b.complete());
        data.put("canCheckout", b.complete());
        return ok("", data);
    }

    private static Resp purchase(Req r, Users.User u) {
        Vaccination.Booking b = open(u);
        if (b == null) return fail("Belum ada vaksinasi yang dipesan");
        if (!b.complete()) return fail("Data pemesanan vaksinasi belum lengkap");
        if (!Vaccination.freeSchedules(b.doctor()).contains(b.schedule)) {
            return fail("Jadwal sudah tidak tersedia, silakan pilih jadwal lain");
        }
        Orders.Order o = Vaccination.purchase(b, r.baseUrl());
        return ok("Pesanan vaksinasi berhasil dibuat", Orders.toJson(o, r.baseUrl()));
    }

    private static Resp detail(Req r, Users.User u) {
        Vaccination.Booking b = Vaccination.booking(u);
        if (b == null) return fail("Belum ada pesanan vaksinasi");
        return ok("", booking(b));
    }

    private static Map<String, Object> patient(Patients.Patient p) {
        return Resp.obj("id", p.id, "name", p.name, "gender", p.gender, "age", p.age(), "dob", p.dob, "phone", p.phone);
    }

    /** The booking: each step chosen so far, the totals, and the order once purchased. */
    private static Map<String, Object> booking(Vaccination.Booking b) {
        Catalog.Product p = b.vaccine();
        Addresses.Address a = b.address();
        Patients.Patient patient = b.patient();
        Vaccination.Doctor d = b.doctor();
        Orders.Order o = b.po == null ? null : Orders.byPo(b.po);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sku", b.sku);
        m.put("vaccine", p == null ? null : p.name);
        m.put("address", a == null ? null : a.json());
        m.put("patient", patient == null ? null : patient(patient));
        m.put("is_check_kemoterapi", b.kemoterapi);
        m.put("is_check_pregnant", b.pregnant);
        m.put("doctor", d == null ? null : d.json());
        m.put("schedule", b.schedule);
        m.put("subtotal", b.subtotal());
        m.put("total", b.total());
        m.put("po", b.po);
        m.put("status", o == null ? null : o.status);
        return m;
    }

    // ---- the pages ----

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String rupiah(int value) {
        return "Rp " + String.format(java.util.Locale.ROOT, "%,d", value).replace(',', '.');
    }

    private static String link(String href, String text) {
        return "<a href=\"" + Html.esc(href) + "\">" + Html.esc(text) + "</a>";
    }

    /** What getPostData(key) sends through HTMLOUT.androidCallback: a GET of v2/path. */
    private static Map<String, Object> get(Req r, String key, String path) {
        return Resp.obj("url", r.baseUrl() + "/v2/" + path, "method", "GET", "data", "null", "key", key);
    }

    /**
     * A page around body. REQUESTS holds the bridge requests by key; getPostData(key) sends one, and each
     * is sent once the page has loaded. render holds, by key, the JavaScript function that shows a reply's data.
     */
    @SafeVarargs
    private static String page(String title, String body, String render, Map<String, Object>... requests) {
        Map<String, Object> byKey = new LinkedHashMap<>();
        for (Map<String, Object> q : requests) byKey.put((String) q.get("key"), q);
        String script = "<script>\n"
                + "var REQUESTS = " + Resp.GSON.toJson(byKey).replace("</", "<\\/") + ";\n"
                + "var RENDER = {" + render + "};\n"
                + "function el(id) { return document.getElementById(id); }\n"
                + "function esc(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;')"
                + ".replace(/>/g, '&gt;').replace(/\"/g, '&quot;'); }\n"
                + "function rupiah(n) { return 'Rp ' + String(n).replace(/\\B(?=(\\d{3})+(?!\\d))/g, '.'); }\n"
                + "function decode(b64) { return JSON.parse(decodeURIComponent(escape(atob(b64)))); }\n"
                + "function getPostData(key) { if (REQUESTS[key]) HTMLOUT.androidCallback(JSON.stringify(REQUESTS[key])); }\n"
                + "function onDataReceived(key, b64) { var res = decode(b64);"
                + " if (res.status == 'ok' && RENDER[key]) RENDER[key](res.data);"
                + " else if (res.status != 'ok') el('pesan').innerHTML = esc(res.message); }\n"
                + "function onResponseError(key, b64, code) { var res = decode(b64); el('pesan').innerHTML = esc(res.message); }\n"
                + "function onAlertButtonClick(label) { }\n"
                + "function getAnalyticsData(url) { }\n"
                + "function onResume() { for (var k in REQUESTS) getPostData(k); }\n"
                + "window.onload = onResume;\n"
                + "</script>";
        return Html.layout(title, "<p id=\"pesan\"></p>\n" + body + "\n" + script);
    }

    /** Home's Vaksinasi tile (prosehat://catalog?view=vaksinasi): the vaccines, each opening its product page. */
    private static String vaccineListPage(Req r) {
        StringBuilder b = new StringBuilder("<p>Vaksinasi di rumah oleh dokter. Pilih vaksin:</p>\n<ul>\n");
        for (Catalog.Product p : Vaccination.vaccines()) {
            b.append("<li>").append(link("prosehat://product?sku=" + enc(p.sku) + "&title=" + enc(p.name), p.name))
                    .append(" ").append(Html.esc(rupiah(p.price()))).append("</li>\n");
        }
        return Html.layout("Vaksinasi", b.append("</ul>").toString());
    }

    private static String productPage(Req r) {
        Catalog.Product p = Vaccination.vaccine(r.query("sku"));
        if (p == null) return page("Detail Produk", "<p>Vaksin tidak ditemukan.</p>", "");
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(Html.esc(p.name)).append("</h2>\n");
        b.append("<p>").append(Html.esc(p.packaging)).append(" &middot; ").append(Html.esc(p.manufacturer)).append("</p>\n");
        if (p.price() < p.regularPrice) b.append("<p><s>").append(Html.esc(rupiah(p.regularPrice))).append("</s></p>\n");
        b.append("<p><b>").append(Html.esc(rupiah(p.price()))).append("</b></p>\n");
        b.append("<div>").append(p.description).append("</div>\n");
        b.append("<p>Indikasi: ").append(Html.esc(p.indications)).append("</p>\n");
        b.append("<p>Kontraindikasi: ").append(Html.esc(p.contraIndications)).append("</p>\n");
        if (p.inStock()) {
            b.append("<p>").append(link("prosehat://addtovaksin?sku=" + enc(p.sku), "Pesan Vaksinasi di Rumah")).append("</p>\n");
            b.append("<p>").append(link("prosehat://addtocart?sku=" + enc(p.sku), "Tambah ke Keranjang")).append("</p>\n");
        } else {
            b.append("<p>Stok habis</p>\n");
        }
        String analytics = Resp.GSON.toJson(Resp.obj("type", "detail", "data", Resp.obj("sku", p.sku, "name", p.name,
                "category", p.category(), "brand", p.manufacturer, "variant", p.packaging)));
        b.append("<script>window.addEventListener('load', function () { HTMLOUT.analyticsCallback(JSON.stringify(")
                .append(analytics.replace("</", "<\\/")).append(")); });</script>");
        return page(p.name, b.toString(), "");
    }

    private static final String RENDER_TOTAL =
            "vaksinCart: function (d) { if (d) el('total').innerHTML = esc(rupiah(d.total)); }";

    private static String doctorListPage(Req r) {
        String render = "list_doctor: function (list) { var h = '';"
                + " for (var i = 0; i < list.length; i++) { var d = list[i];"
                + " h += '<li><b>' + esc(d.name) + '</b> ' + esc(d.speciality) + ', ' + esc(d.district)"
                + " + ', biaya kunjungan ' + esc(rupiah(d.fee))"
                + " + ' <a href=\"prosehat://vaksin-choose-doctor?id=' + encodeURIComponent(d.id) + '\">Pilih</a>'"
                + " + ' <a href=\"prosehat://doctor?doctor_uuid=' + encodeURIComponent(d.uuid) + '&title='"
                + " + encodeURIComponent(d.name) + '\">Profil</a></li>'; }"
                + " el('dokter').innerHTML = h || '<li>Belum ada dokter yang melayani kecamatan Anda.</li>'; },\n"
                + RENDER_TOTAL;
        return page("Pilih Dokter", "<ul id=\"dokter\"></ul>\n<p>Total: <span id=\"total\"></span></p>", render,
                get(r, "list_doctor", "vaksinasi/doctors"), get(r, "vaksinCart", "vaksinasi/cart"));
    }

    private static String doctorPage(Req r) {
        String uuid = r.query("doctor_uuid");
        Vaccination.Doctor d = Vaccination.doctor(uuid);
        if (d == null) return page("Profil Dokter", "<p>Dokter tidak ditemukan.</p>", "");
        StringBuilder b = new StringBuilder("<div id=\"profil\"></div>\n<h3>Vaksin</h3>\n<ul>\n");
        for (Catalog.Product p : Vaccination.vaccines()) {
            b.append("<li>").append(Html.esc(p.name)).append(" ").append(Html.esc(rupiah(p.price())));
            if (p.inStock()) {
                b.append(" ").append(link("prosehat://addtovaksin?sku=" + enc(p.sku), "Pesan Vaksinasi"))
                        .append(" ").append(link("prosehat://addtocart?sku=" + enc(p.sku), "Tambah ke Keranjang"));
            }
            b.append("</li>\n");
        }
        String render = "doctor: function (d) { el('profil').innerHTML = '<h2>' + esc(d.name) + '</h2><p>'"
                + " + esc(d.speciality) + ', ' + esc(d.experience) + '</p><p>' + esc(d.about) + '</p><p>Melayani kecamatan '"
                + " + esc(d.district) + ', biaya kunjungan ' + esc(rupiah(d.fee)) + '</p>'; }";
        return page(d.name, b.append("</ul>").toString(), render, get(r, "doctor", "vaksinasi/doctors/" + enc(d.uuid)));
    }

    private static String schedulePage(Req r) {
        Vaccination.Doctor d = Vaccination.doctor(r.query("doctor_id"));
        if (d == null) return page("Pilih Jadwal", "<p>Dokter tidak ditemukan.</p>", "");
        StringBuilder b = new StringBuilder("<h2>").append(Html.esc(d.name)).append("</h2>\n<ul>\n");
        List<String> slots = Vaccination.freeSchedules(d);
        for (String slot : slots) {
            b.append("<li>").append(link("prosehat://vaksin-choose-schedule?date=" + enc(slot), slot)).append("</li>\n");
        }
        if (slots.isEmpty()) b.append("<li>Belum ada jadwal kosong dalam ").append(Vaccination.DAYS_AHEAD).append(" hari ke depan.</li>\n");
        b.append("</ul>\n<p>Total: <span id=\"total\"></span></p>");
        return page("Pilih Jadwal", b.toString(), RENDER_TOTAL, get(r, "vaksinCart", "vaksinasi/cart"));
    }

    /** Renders a booking (the reply data of vaksinasi/cart or vaksinasi/detail) into the element "rincian". */
    private static final String RENDER_BOOKING = "function (d) { if (!d) { el('rincian').innerHTML = 'Belum ada vaksinasi yang dipesan.'; return; }"
            + " var h = '<p>Vaksin: ' + esc(d.vaccine) + '</p>';"
            + " if (d.address) h += '<p>Alamat: ' + esc(d.address.receiver) + ', ' + esc(d.address.address) + ', '"
            + " + esc(d.address.district) + ', ' + esc(d.address.city) + '</p>';"
            + " if (d.patient) h += '<p>Pasien: ' + esc(d.patient.name) + ' (' + esc(d.patient.age) + ' tahun)';"
            + " if (d.patient && d.po) h += ' <a href=\"prosehat://patient-update?id=' + encodeURIComponent(d.patient.id)"
            + " + '\">Perbarui data pasien</a>';"
            + " if (d.patient) h += '</p>';"
            + " if (d.doctor) h += '<p>Dokter: ' + esc(d.doctor.name) + '</p>';"
            + " if (d.schedule) h += '<p>Jadwal: ' + esc(d.schedule) + '</p>';"
            + " if (d.po) h += '<p>No. pesanan: ' + esc(d.po) + ' (' + esc(d.status) + ')</p>';"
            + " h += '<p>Total: ' + esc(rupiah(d.total)) + '</p>';"
            + " el('rincian').innerHTML = h; }";

    private static String reviewPage(Req r) {
        return page("Ringkasan Pesanan", "<div id=\"rincian\"></div>", "vaksinCart: " + RENDER_BOOKING,
                get(r, "vaksinCart", "vaksinasi/cart"));
    }

    private static String detailPage(Req r) {
        return page("Detail Pesanan", "<div id=\"rincian\"></div>", "vaksinDetail: " + RENDER_BOOKING,
                get(r, "vaksinDetail", "vaksinasi/detail"));
    }
}
