// Part of the stand-in backend for the app's server (stubs/server): the state the areas share: users,
// sign-in tokens, the stand-in SMS gateway (it keeps the last message sent to each number or email),
// verification tickets, Facebook accounts and API clients. Seeded from data/seed-users.json.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Users {

    public static final class User {
        public int id;
        public String uuid;
        public String name;
        public String email;
        public String phone;
        public String password;
        public String gender;
        public String dob;
        public String photo;
        public String address = "";
        public String province = "";
        public String city = "";
        public String district = "";
        public boolean verifyPhone;
        public boolean verifyEmail;
        public boolean active = true;
        public boolean newsletter;
        public String facebookId;
        public String referralCode;
        public String referredBy;
        /** The code of the last account-activation SMS (legacy REST flow), null when none is pending. */
        public String activationCode;
        public String regId;
    }

    /** A code sent by SMS (or email) for sign-up or password reset, and the token that stands for it. */
    public static final class Ticket {
        public final String purpose;
        public final String target;
        public final String code;
        public final boolean verified;

        Ticket(String purpose, String target, String code, boolean verified) {
            this.purpose = purpose;
            this.target = target;
            this.code = code;
            this.verified = verified;
        }
    }

    /** A Facebook account as Facebook's Graph API would describe the owner of an access token. */
    public static final class FbAccount {
        public String facebookId;
        public String name;
        public String email;
        public String photo;
    }

    public static final String SMS_VERIFY = "Verifikasi Akun ProSehat, berikut ini kode sahabat sehat: ";
    public static final String SMS_FORGOT = "Lupa Password ProSehat, berikut ini kode sahabat sehat: ";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<User> users = new ArrayList<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, String> lastSms = new HashMap<>();
    private static final Map<String, Ticket> tickets = new HashMap<>();
    private static final Map<String, FbAccount> fbAccounts = new HashMap<>();
    private static final Map<String, String> clients = new HashMap<>();

    static {
        JsonObject seed = StubServer.seed("seed-users.json");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.uuid = str(o, "uuid");
            u.name = str(o, "name");
            u.email = str(o, "email");
            u.phone = str(o, "phone");
            u.password = str(o, "password");
            u.gender = str(o, "gender");
            u.dob = str(o, "dob");
            u.photo = str(o, "photo");
            u.address = orEmpty(str(o, "address"));
            u.province = orEmpty(str(o, "province"));
            u.city = orEmpty(str(o, "city"));
            u.district = orEmpty(str(o, "district"));
            u.verifyPhone = o.has("verify_phone") && o.get("verify_phone").getAsBoolean();
            u.verifyEmail = o.has("verify_email") && o.get("verify_email").getAsBoolean();
            u.facebookId = str(o, "facebook_id");
            u.referralCode = str(o, "referral_code");
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("facebook_accounts")) {
            JsonObject o = e.getAsJsonObject();
            FbAccount f = new FbAccount();
            f.facebookId = str(o, "facebook_id");
            f.name = str(o, "name");
            f.email = str(o, "email");
            f.photo = str(o, "photo");
            fbAccounts.put(str(o, "access_token"), f);
        }
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            clients.put(str(e.getAsJsonObject(), "client_id"), str(e.getAsJsonObject(), "client_secret"));
        }
    }

    private Users() {
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** How phone numbers and emails are compared: emails ignore case; 08.., 628.. and +628.. are one number. */
    public static String key(String phoneOrEmail) {
        if (phoneOrEmail == null) return null;
        String s = phoneOrEmail.trim().toLowerCase(Locale.ROOT);
        if (s.contains("@")) return s;
        s = s.replaceAll("[^0-9]", "");
        if (s.startsWith("62")) s = "0" + s.substring(2);
        return s;
    }

    public static boolean isEmail(String phoneOrEmail) {
        return phoneOrEmail != null && phoneOrEmail.contains("@");
    }

    public static List<User> all() {
        return users;
    }

    public static User byId(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public static User byEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (User u : users) if (u.email != null && key(u.email).equals(key(email))) return u;
        return null;
    }

    public static User byPhone(String phone) {
        if (phone == null || key(phone).isEmpty()) return null;
        for (User u : users) if (u.phone != null && key(u.phone).equals(key(phone))) return u;
        return null;
    }

    /** The user with this email (when it holds an @) or phone number. */
    public static User byPhoneOrEmail(String phoneOrEmail) {
        return isEmail(phoneOrEmail) ? byEmail(phoneOrEmail) : byPhone(phoneOrEmail);
    }

    public static User byFacebookId(String facebookId) {
        if (facebookId == null) return null;
        for (User u : users) if (facebookId.equals(u.facebookId)) return u;
        return null;
    }

    public static User create(String name, String email, String phone, String password) {
        User u = new User();
        int max = 0;
        for (User x : users) max = Math.max(max, x.id);
        u.id = max + 1;
        u.uuid = UUID.randomUUID().toString();
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.password = password;
        String letters = name == null ? "" : name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        u.referralCode = (letters.length() > 5 ? letters.substring(0, 5) : letters) + u.id;
        users.add(u);
        return u;
    }

    public static String issueToken(User u) {
        String t = randomHex(20);
        tokens.put(t, u);
        return t;
    }

    public static User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static void revokeToken(String token) {
        if (token != null) tokens.remove(token);
    }

    /** A six-digit code. */
    public static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The stand-in SMS gateway: "sends" text + a new code to the number (or email) and returns the code. */
    public static String sendCode(String phoneOrEmail, String text) {
        String code = newCode();
        lastSms.put(key(phoneOrEmail), text + code);
        return code;
    }

    static String lastSmsText(String phoneOrEmail) {
        return lastSms.get(key(phoneOrEmail));
    }

    /** Sends a code for purpose ("register", "forgot") and returns the ticket's token. */
    public static String openTicket(String purpose, String target, String smsText) {
        String code = sendCode(target, smsText);
        String token = randomHex(16);
        tickets.put(token, new Ticket(purpose, key(target), code, false));
        return token;
    }

    /** The ticket behind a token, or null. */
    public static Ticket ticket(String token) {
        return token == null ? null : tickets.get(token);
    }

    /** Swaps a code ticket for a verified one (a new token), as the code was right. */
    public static String verifyTicket(String token) {
        Ticket t = tickets.remove(token);
        String verified = randomHex(16);
        tickets.put(verified, new Ticket(t.purpose, t.target, null, true));
        return verified;
    }

    public static void closeTicket(String token) {
        tickets.remove(token);
    }

    public static FbAccount facebookAccount(String accessToken) {
        return accessToken == null ? null : fbAccounts.get(accessToken);
    }

    public static boolean clientValid(String clientId, String clientSecret) {
        return clientId != null && clientSecret != null && clientSecret.equals(clients.get(clientId));
    }
}
