// Part of the stand-in backend for the app's server (stubs/server): each user's wallet (dompet ProSehat):
// the vouchers (code, type, value, cap, label, dates, available/used/expired) and the user's referral code.
// Seeded from data/seed-wallet.json. Used by the cart's voucher (Carts) and the wallet routes.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Wallet {

    public static final String AVAILABLE = "available";
    public static final String USED = "used";
    public static final String EXPIRED = "expired";

    public static final class Voucher {
        public String code;
        /** "nominal": value rupiah off; "percent": value percent off, at most cap rupiah (0: no cap). */
        public String type;
        public int nominal;
        public int cap;
        public String label;
        /** yyyy-MM-dd HH:mm:ss */
        public String createdAt;
        /** yyyy-MM-dd, the last day it can be used. */
        public String expiredAt;
        public String status;

        /** available, used or expired (an available voucher past its last day is expired). */
        public String status() {
            if (AVAILABLE.equals(status) && LocalDate.parse(expiredAt).isBefore(LocalDate.now())) return EXPIRED;
            return status;
        }

        public boolean available() {
            return AVAILABLE.equals(status());
        }

        /** What the voucher takes off a subtotal: never more than the subtotal. */
        public int discount(int subtotal) {
            int off = "percent".equals(type) ? subtotal * nominal / 100 : nominal;
            if ("percent".equals(type) && cap > 0) off = Math.min(off, cap);
            return Math.max(0, Math.min(off, subtotal));
        }
    }

    private static final Map<Integer, List<Voucher>> wallets = new HashMap<>();

    static {
        JsonObject seed = StubServer.seed("seed-wallet.json");
        for (JsonElement e : seed.getAsJsonArray("wallet")) {
            JsonObject o = e.getAsJsonObject();
            Users.User u = Users.byEmail(Users.str(o, "user"));
            Voucher v = new Voucher();
            v.code = Users.str(o, "voucher_code");
            v.type = Users.str(o, "type");
            v.nominal = o.get("nominal").getAsInt();
            v.cap = o.get("cap").getAsInt();
            v.label = Users.str(o, "label");
            v.createdAt = Users.str(o, "created_at");
            v.expiredAt = Users.str(o, "expiredAt");
            v.status = Users.str(o, "status");
            of(u).add(v);
        }
    }

    private Wallet() {
    }

    /** The user's vouchers, oldest first. */
    public static List<Voucher> of(Users.User u) {
        return wallets.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** The user's voucher with this code (any case), or null. */
    public static Voucher find(Users.User u, String code) {
        if (code == null) return null;
        for (Voucher v : of(u)) if (v.code.equalsIgnoreCase(code.trim())) return v;
        return null;
    }

    /** Puts a new available voucher in the user's wallet, valid for days days from today. */
    public static Voucher add(Users.User u, String code, String type, int nominal, int cap, String label, int days) {
        Voucher v = new Voucher();
        v.code = code;
        v.type = type;
        v.nominal = nominal;
        v.cap = cap;
        v.label = label;
        v.createdAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        v.expiredAt = LocalDate.now().plusDays(days).toString();
        v.status = AVAILABLE;
        of(u).add(v);
        return v;
    }

    /** The user's own referral code, which others enter to get a voucher. */
    public static String referralCode(Users.User u) {
        return u.referralCode;
    }
}
