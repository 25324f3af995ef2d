// Part of the stand-in backend for the app's server (stubs/server): the REST v2 wallet endpoints (dompet
// ProSehat): the summary with the user's referral code and voucher total, the voucher list, a voucher's
// terms, and entering another user's referral code, which puts a voucher in both wallets. Vouchers and
// referral codes are kept by Wallet and Users.
package com.velnemex.prosehat.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RestV2Wallet {

    /** What a referral gives each side, as the app's share text promises. */
    static final int REFERRAL_NOMINAL = 50000;
    static final int REFERRAL_DAYS = 90;

    private RestV2Wallet() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v2/wallet/ping", RestV2Wallet::ping);
        s.route("GET", "/v2/wallet", RestV2Wallet::list);
        s.route("GET", "/v2/wallet/sk/{code}", RestV2Wallet::terms);
        s.route("POST", "/v2/wallet/input_referral_code", RestV2Wallet::inputReferralCode);
    }

    /** The rupiah a voucher is worth at most: its nominal, or for a percent voucher its cap. */
    private static int worth(Wallet.Voucher v) {
        return "percent".equals(v.type) ? v.cap : v.nominal;
    }

    private static String rupiah(int n) {
        return "Rp" + String.format("%,d", n).replace(',', '.');
    }

    private static Resp ping(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        int total = 0;
        for (Wallet.Voucher v : Wallet.of(u)) if (v.available()) total += worth(v);
        String code = Wallet.referralCode(u);
        String share = "Yuk belanja produk kesehatan di ProSehat! Masukkan kode referral " + code
                + " di Dompet ProSehat dan dapatkan voucher " + rupiah(REFERRAL_NOMINAL) + ".";
        String ui = "Bagikan kode referral Anda. Setiap teman yang memasukkan kode Anda mendapat voucher "
                + rupiah(REFERRAL_NOMINAL) + ", dan Anda juga mendapat voucher " + rupiah(REFERRAL_NOMINAL) + ".";
        return RestV15Account.ok("message", "", "data", Resp.obj("referralCode", code,
                "totalVoucher", String.valueOf(total), "textShare", share, "textUI", ui));
    }

    /** A voucher as the wallet screens read it: every value a string, type "%" for a percent voucher. */
    private static Map<String, Object> json(Wallet.Voucher v) {
        return Resp.obj("voucher_code", v.code, "type", "percent".equals(v.type) ? "%" : "Rp",
                "nominal", String.valueOf(v.nominal), "cap", String.valueOf(v.cap), "label", v.label,
                "created_at", v.createdAt, "expiredAt", v.expiredAt == null ? "" : v.expiredAt + " 23:59:59",
                "status", v.status(), "sk", termsHtml(v));
    }

    private static Resp list(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        List<Object> data = new ArrayList<>();
        for (Wallet.Voucher v : Wallet.of(u)) data.add(json(v));
        return RestV15Account.ok("message", "", "data", data);
    }

    private static String termsHtml(Wallet.Voucher v) {
        String value = "percent".equals(v.type)
                ? "Potongan " + v.nominal + "%" + (v.cap > 0 ? " maksimal " + rupiah(v.cap) : "")
                : "Potongan " + rupiah(v.nominal);
        return "<h4>" + escape(v.label) + "</h4><ul>"
                + "<li>Kode voucher: <b>" + escape(v.code) + "</b></li>"
                + "<li>" + value + " untuk satu kali belanja.</li>"
                + "<li>Berlaku sampai " + v.expiredAt + ".</li>"
                + "<li>Tidak dapat digabung dengan promo lain dan tidak dapat ditukar dengan uang tunai.</li></ul>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Resp terms(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Wallet.Voucher v = Wallet.find(u, r.param("code"));
        if (v == null) return RestV15Account.error(404, "Voucher tidak ditemukan");
        return RestV15Account.ok("message", "", "data", termsHtml(v));
    }

    private static Resp inputReferralCode(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        String code = r.form("referralCode") == null ? "" : r.form("referralCode").trim();
        if (code.isEmpty()) return RestV15Account.error(422, "Silahkan masukkan kode referral");
        Users.User owner = null;
        for (Users.User x : Users.all()) if (code.equalsIgnoreCase(x.referralCode)) owner = x;
        if (owner == null) return RestV15Account.error(404, "Kode referral tidak ditemukan");
        if (owner == u) return RestV15Account.error(422, "Anda tidak dapat menggunakan kode referral Anda sendiri");
        if (u.referredBy != null) return RestV15Account.error(422, "Anda sudah pernah memasukkan kode referral");
        u.referredBy = owner.referralCode;
        Wallet.Voucher mine = Wallet.add(u, "REF" + Users.randomHex(3).toUpperCase(), "nominal", REFERRAL_NOMINAL, 0,
                "Voucher Referral " + owner.referralCode, REFERRAL_DAYS);
        Wallet.add(owner, "REF" + Users.randomHex(3).toUpperCase(), "nominal", REFERRAL_NOMINAL, 0,
                "Voucher Referral " + u.referralCode, REFERRAL_DAYS);
        return RestV15Account.ok("message", "Kode referral berhasil digunakan", "data", json(mine));
    }
}
