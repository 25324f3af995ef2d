// Part of the stand-in backend for the app's server (stubs/server): the REST v1.5 endpoints of the start
// path, sign-in/up and the account (deeplink/extract, user/*, address/* regions, track, device/register).
// Replies follow the app's REST convention {status:"ok"|"error", message, ...}. Home settings for user/ping come from
// data/seed-home.json, link rules for deeplink/extract from data/seed-deeplinks.json.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class RestV15Account {

    /** Items in the user's cart, for user/ping; the cart area sets it. */
    public static ToIntFunction<Users.User> cartCount = u -> 0;

    private static final JsonObject home = StubServer.seed("seed-home.json");
    private static final JsonObject links = StubServer.seed("seed-deeplinks.json");
    /** Tracked events per device id (v1.5 track). */
    static final Map<String, List<JsonElement>> trackedEvents = new HashMap<>();
    /** Push registration ids (v1.5 device/register) sent while no one was signed in, per device id. */
    static final Map<String, String> deviceRegIds = new HashMap<>();

    private RestV15Account() {
    }

    static void register(StubServer s) {
        s.route("POST", "/v1.5/deeplink/extract", RestV15Account::deeplinkExtract);
        s.route("GET", "/v1.5/user/ping", RestV15Account::ping);
        s.route("POST", "/v1.5/user/login", RestV15Account::login);
        s.route("POST", "/v1.5/user/register", RestV15Account::register);
        s.route("POST", "/v1.5/user/activation/activate", RestV15Account::activate);
        s.route("GET", "/v1.5/user/activation/resend", RestV15Account::resend);
        s.route("POST", "/v1.5/user/logout", RestV15Account::logout);
        s.route("GET", "/v1.5/user/profile", RestV15Account::profile);
        s.route("POST", "/v1.5/user/profile", RestV15Account::updateProfile);
        s.route("POST", "/v1.5/user/changepassword", RestV15Account::changePassword);
        s.route("GET", "/v1.5/address/province", r -> regions(Regions.provinces()));
        s.route("GET", "/v1.5/address/city/{id}", r -> children(Regions.provinces(), r.param("id")));
        s.route("GET", "/v1.5/address/district/{id}", r -> children(Regions.cities(), r.param("id")));
        s.route("POST", "/v1.5/address/populate", RestV15Account::populate);
        s.route("POST", "/v1.5/track", RestV15Account::track);
        s.route("POST", "/v1.5/device/register", RestV15Account::registerDevice);
    }

    static Resp ok(Object... kv) {
        Map<String, Object> m = Resp.obj("status", "ok");
        m.putAll(Resp.obj(kv));
        return Resp.json(200, m);
    }

    static Resp error(int http, String message) {
        return Resp.json(http, Resp.obj("status", "error", "message", message));
    }

    static Resp unauthorized() {
        return error(401, "Silahkan login terlebih dahulu");
    }

    /** A user as the REST callers read it (Login_Activity, EditProfile_Activity). */
    static Map<String, Object> user(Users.User u) {
        return Resp.obj("id", u.id, "fullname", u.name, "email", u.email, "gender", u.gender, "birth", u.dob,
                "phone", u.phone, "address", u.address, "province", u.province, "city", u.city,
                "district", u.district, "verified", u.verifyPhone);
    }

    private static Resp signedIn(Users.User u, String message) {
        return ok("message", message, "user", user(u), "baseToken", Users.issueToken(u), "identifier", u.uuid,
                "timestamp", System.currentTimeMillis() / 1000);
    }

    // ---- deep links ----

    /** A prosehat:// link is already what the app opens; a web link of the shop maps by the seed rules. */
    private static Resp deeplinkExtract(Req r) {
        String url = r.form("url");
        if (url == null || url.trim().isEmpty()) return error(422, "url harus diisi");
        URI uri;
        try {
            uri = new URI(url.trim());
        } catch (Exception e) {
            return error(422, "Link tidak valid");
        }
        if ("prosehat".equalsIgnoreCase(uri.getScheme())) return ok("response", Resp.obj("deeplink", url.trim()));
        boolean webHost = false;
        for (JsonElement h : links.getAsJsonArray("webHosts")) webHost |= h.getAsString().equalsIgnoreCase(uri.getHost());
        if (!webHost) return error(404, "Link tidak dikenali");
        String[] path = (uri.getPath() == null ? "" : uri.getPath()).replaceAll("^/+|/+$", "").split("/");
        for (JsonElement e : links.getAsJsonArray("rules")) {
            String[] rule = e.getAsJsonObject().get("path").getAsString().split("/");
            if (rule.length != path.length) continue;
            String link = e.getAsJsonObject().get("link").getAsString();
            boolean match = true;
            for (int i = 0; i < rule.length && match; i++) {
                if (rule[i].startsWith("{")) link = link.replace(rule[i], encode(path[i]));
                else match = rule[i].equalsIgnoreCase(path[i]);
            }
            if (!match) continue;
            // Campaign parameters (utm_*) of the web link stay on the deep link.
            if (uri.getRawQuery() != null) link += (link.contains("?") ? "&" : "?") + uri.getRawQuery();
            return ok("response", Resp.obj("deeplink", link));
        }
        return error(404, "Link tidak dikenali");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- ping ----

    private static Resp ping(Req r) {
        Users.User u = r.user();
        String base = r.baseUrl();
        List<Object> banners = new ArrayList<>();
        for (JsonElement e : home.getAsJsonArray("homeBanners")) {
            JsonObject b = e.getAsJsonObject();
            banners.add(Resp.obj("title", b.get("title").getAsString(), "image", base + b.get("image").getAsString(),
                    "url", b.get("url").getAsString()));
        }
        List<Object> orderBanners = new ArrayList<>();
        for (JsonElement e : home.getAsJsonArray("ordersListBanners")) {
            JsonObject b = e.getAsJsonObject();
            orderBanners.add(Resp.obj("image", base + b.get("image").getAsString(), "url", b.get("url").getAsString()));
        }
        String shareCoupon = "";
        if (u != null && u.referralCode != null) shareCoupon = home.get("shareCouponText").getAsString().replace("{code}", u.referralCode);
        int latest = home.get("latestVersionCode").getAsInt();
        Boolean isUpdate = null;
        try {
            isUpdate = Integer.parseInt(r.header("X-Client-Version")) < latest;
        } catch (Exception ignored) {
        }
        String popupKey = home.get("popupPage").getAsString();
        String popup = Html.hasPage(popupKey) ? base + "/html/page/html/" + popupKey : null;
        List<Object> info = new ArrayList<>();
        for (JsonElement e : home.getAsJsonArray("info")) info.add(Resp.GSON.fromJson(e, Object.class));
        return Resp.json(200, Resp.obj(
                "status", "ok",
                "message", home.get("message").getAsString(),
                "shareCoupon", shareCoupon,
                "bottomCartText", home.get("bottomCartText").getAsString(),
                "homeBanner", banners.isEmpty() ? "" : ((Map<?, ?>) banners.get(0)).get("image"),
                "homeBanners", banners,
                "ordersListBanner", orderBanners.isEmpty() ? "" : ((Map<?, ?>) orderBanners.get(0)).get("image"),
                "ordersListBanners", orderBanners,
                "activePromoCode", home.get("activePromoCode").getAsString(),
                "defaultShippingFee", home.get("defaultShippingFee").getAsDouble(),
                "kontesIbuPintar", home.get("kontesIbuPintar").getAsBoolean(),
                "isUpdate", isUpdate,
                "info", info,
                "popup", popup,
                "cartCount", String.valueOf(u == null ? 0 : cartCount.applyAsInt(u)),
                "timestamp", System.currentTimeMillis() / 1000));
    }

    // ---- sign-in, sign-up, activation ----

    private static Resp login(Req r) {
        String username = r.form("username");
        String password = r.form("password");
        Users.User u = username == null ? null : Users.byPhoneOrEmail(username);
        if (u == null || password == null || !password.equals(u.password)) return error(401, "Email atau password salah");
        if (!u.active) return error(403, "Akun tidak aktif");
        if (r.form("regId") != null) u.regId = r.form("regId");
        return signedIn(u, "Login berhasil");
    }

    private static Resp register(Req r) {
        String email = r.form("username");
        String phone = r.form("phone");
        String password = r.form("password");
        String fullname = r.form("fullname");
        if (isBlank(email) || isBlank(phone) || isBlank(password) || isBlank(fullname)) return error(422, "Data belum lengkap");
        if (!email.contains("@")) return error(422, "Format email salah");
        if (password.length() < 6) return error(422, "Password minimal 6 karakter");
        if (Users.byEmail(email) != null) return error(422, "Email sudah terdaftar");
        if (Users.byPhone(phone) != null) return error(422, "Nomor handphone sudah terdaftar");
        Users.User u = Users.create(fullname.trim(), email.trim(), phone.trim(), password);
        if (!isBlank(r.form("ref"))) u.referredBy = r.form("ref").trim();
        u.regId = r.form("regId");
        u.activationCode = Users.sendCode(u.phone, Users.SMS_VERIFY);
        return signedIn(u, "Registrasi berhasil, kode verifikasi telah dikirim");
    }

    private static Resp activate(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        if (u.verifyPhone) return error(422, "Akun sudah terverifikasi");
        String code = r.form("activationCode");
        if (u.activationCode == null || code == null || !u.activationCode.equals(code.trim())) {
            return error(422, "Kode verifikasi salah");
        }
        u.verifyPhone = true;
        u.activationCode = null;
        return Resp.json(200, Resp.obj("status", "success", "message", "Akun berhasil diverifikasi"));
    }

    private static Resp resend(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        if (u.verifyPhone) return error(422, "Akun sudah terverifikasi");
        u.activationCode = Users.sendCode(u.phone, Users.SMS_VERIFY);
        return ok("message", "Kode verifikasi telah dikirim ulang ke " + u.phone);
    }

    private static Resp logout(Req r) {
        Users.User u = r.user();
        if (u != null && u.regId != null && u.regId.equals(r.form("regId"))) u.regId = null;
        Users.revokeToken(r.token());
        return ok("message", "Logout berhasil");
    }

    // ---- profile ----

    private static Resp profile(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        return ok("message", "", "user", user(u));
    }

    private static Resp updateProfile(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        String email = r.form("email");
        String phone = r.form("phone");
        if (email != null) {
            if (!email.contains("@")) return error(422, "Format email salah");
            Users.User other = Users.byEmail(email);
            if (other != null && other != u) return error(422, "Email sudah terdaftar");
        }
        if (phone != null) {
            Users.User other = Users.byPhone(phone);
            if (other != null && other != u) return error(422, "Nomor handphone sudah terdaftar");
        }
        if (r.form("fullname") != null) u.name = r.form("fullname");
        if (email != null) {
            if (!Users.key(email).equals(Users.key(u.email))) u.verifyEmail = false;
            u.email = email;
        }
        if (phone != null) {
            if (!Users.key(phone).equals(Users.key(u.phone))) u.verifyPhone = false;
            u.phone = phone;
        }
        if (r.form("address") != null) u.address = r.form("address");
        if (r.form("province") != null) u.province = r.form("province");
        if (r.form("city") != null) u.city = r.form("city");
        if (r.form("district") != null) u.district = r.form("district");
        if (r.form("gender") != null) u.gender = r.form("gender");
        if (r.form("dob") != null) u.dob = r.form("dob");
        return ok("message", "Profil berhasil diperbarui", "user", user(u));
    }

    private static Resp changePassword(Req r) {
        Users.User u = r.user();
        if (u == null) return unauthorized();
        String old = r.form("oldPassword");
        String password = r.form("newPassword");
        if (old == null || !old.equals(u.password)) return error(422, "Password lama salah");
        if (password == null || password.length() < 6) return error(422, "Password minimal 6 karakter");
        if (!password.equals(r.form("newPasswordConfirmation"))) return error(422, "Konfirmasi password tidak sama");
        u.password = password;
        return ok("message", "Password berhasil diubah");
    }

    // ---- regions ----

    private static Resp regions(List<Regions.Region> list) {
        return ok("message", "", "data", Regions.json(list));
    }

    private static Resp children(List<Regions.Region> parents, String parent) {
        Regions.Region p = Regions.find(parents, parent);
        if (p == null) return error(404, "Wilayah tidak ditemukan");
        return regions(p.children);
    }

    /** All provinces, the cities of the given province and the districts of the given city (ids or names). */
    private static Resp populate(Req r) {
        Regions.Region province = Regions.find(Regions.provinces(), r.form("province"));
        Regions.Region city = province == null ? null : Regions.find(province.children, r.form("city"));
        Regions.Region district = city == null ? null : Regions.find(city.children, r.form("district"));
        Map<String, Object> selected = Resp.obj(
                "province", province == null ? null : Regions.json(province),
                "city", city == null ? null : Regions.json(city),
                "district", district == null ? null : Regions.json(district));
        Map<String, Object> ref = Resp.obj(
                "provinces", Regions.json(Regions.provinces()),
                "cities", province == null ? new ArrayList<>() : Regions.json(province.children),
                "districts", city == null ? new ArrayList<>() : Regions.json(city.children));
        return ok("message", "", "data", Resp.obj("selected", selected, "ref", ref));
    }

    // ---- tracking ----

    /** A batch of tracked events: raw JSON, or Base64 of the compressed JSON. */
    /** The device's push registration id: the signed-in user's, else the device's (X-API-DeviceId). */
    private static Resp registerDevice(Req r) {
        String regId = r.form("regId");
        if (isBlank(regId)) return error(422, "regId harus diisi");
        Users.User u = r.user();
        if (u != null) u.regId = regId;
        else deviceRegIds.put(r.header("X-API-DeviceId"), regId);
        return ok("message", "Perangkat terdaftar");
    }

    private static Resp track(Req r) {
        String deviceId = r.form("deviceId");
        String data = r.form("data");
        if (isBlank(deviceId) || isBlank(data)) return error(422, "deviceId dan data harus diisi");
        JsonElement events;
        try {
            String json = data.trim();
            if (!json.startsWith("[") && !json.startsWith("{")) json = inflate(Base64.getMimeDecoder().decode(json));
            events = new JsonParser().parse(json);
        } catch (Exception e) {
            return error(422, "Data tidak valid");
        }
        List<JsonElement> list = trackedEvents.computeIfAbsent(deviceId, k -> new ArrayList<>());
        int before = list.size();
        if (events.isJsonArray()) {
            for (JsonElement e : (JsonArray) events) list.add(e);
        } else {
            list.add(events);
        }
        return ok("message", (list.size() - before) + " event tersimpan");
    }

    private static String inflate(byte[] data) throws Exception {
        InputStream in = data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b
                ? new GZIPInputStream(new ByteArrayInputStream(data))
                : new InflaterInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
