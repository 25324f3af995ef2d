// Part of the stand-in backend for the app's server (stubs/server): POST /graphql, the operations the
// app's Apollo client sends (sign-up with an SMS code, Facebook sign-in, password reset, profile).
// Each answer holds the fields of the operation's selection set, built from the shared state; errors
// carry http_code and code, which the callers read from customAttributes.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Graphql {

    /** Seconds before the app may ask for a new code (resend_time). */
    static final int RESEND_TIME = 60;

    interface Resolver {
        Object resolve(Req r, Map<String, Object> vars);
    }

    static final class GqlError extends RuntimeException {
        final int httpCode;
        final int code;

        GqlError(int httpCode, int code, String message) {
            super(message);
            this.httpCode = httpCode;
            this.code = code;
        }
    }

    /** One field of a selection set. */
    static final class Sel {
        String alias;
        String name;
        List<Sel> subs;
    }

    private static final Map<String, Resolver> fields = new HashMap<>();

    private Graphql() {
    }

    static void register(StubServer s) {
        fields.put("getUserProfile", Graphql::getUserProfile);
        fields.put("userRegister", Graphql::userRegister);
        fields.put("verificationRegister", Graphql::verificationRegister);
        fields.put("setNewUser", Graphql::setNewUser);
        fields.put("facebookLogin", Graphql::facebookLogin);
        fields.put("forgotPassword", Graphql::forgotPassword);
        fields.put("verificationForgotPassword", Graphql::verificationForgotPassword);
        fields.put("setNewPassword", Graphql::setNewPassword);
        fields.put("updateUserPassword", Graphql::updateUserPassword);
        fields.put("updateUserProfile", Graphql::updateUserProfile);
        fields.put("updatePhoneNumber", Graphql::updatePhoneNumber);
        s.route("POST", "/graphql", Graphql::handle);
    }

    static Resp handle(Req r) {
        JsonElement body = r.json();
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("query")) {
            return Resp.json(400, Resp.obj("errors", Resp.list(error("Body must be {query, variables, operationName}", 400, 400))));
        }
        JsonObject o = body.getAsJsonObject();
        Map<String, Object> vars = new HashMap<>();
        JsonElement v = o.get("variables");
        if (v != null && v.isJsonPrimitive()) v = new com.google.gson.JsonParser().parse(v.getAsString());
        if (v != null && v.isJsonObject()) {
            vars = Resp.GSON.fromJson(v, new TypeToken<Map<String, Object>>() { }.getType());
        }
        List<Sel> root;
        try {
            root = parse(o.get("query").getAsString());
        } catch (RuntimeException e) {
            return Resp.json(200, Resp.obj("errors", Resp.list(error("Syntax error: " + e.getMessage(), 400, 400))));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> errors = new ArrayList<>();
        for (Sel sel : root) {
            Resolver resolver = fields.get(sel.name);
            try {
                // An unknown root field only nulls its own alias, and the other fields in the
                // request still run. Under GraphQL validation, a field the schema does not define
                // rejects the whole request before any field executes, and the answer then has no
                // data entry.
                if (resolver == null) throw new GqlError(400, 400, "Cannot query field \"" + sel.name + "\"");
                data.put(sel.alias, project(resolver.resolve(r, vars), sel.subs));
            } catch (GqlError e) {
                data.put(sel.alias, null);
                errors.add(error(e.getMessage(), e.httpCode, e.code));
            }
        }
        Map<String, Object> out = Resp.obj("data", data);
        if (!errors.isEmpty()) out.put("errors", errors);
        return Resp.json(200, out);
    }

    /**
     * Each error carries just message, http_code and code, all at the top level. GraphQL errors
     * also give locations and path, and the spec puts extra entries such as these codes under
     * extensions.
     */
    private static Map<String, Object> error(String message, int httpCode, int code) {
        return Resp.obj("message", message, "http_code", httpCode, "code", code);
    }

    // ---- the operations ----

    private static Object getUserProfile(Req r, Map<String, Object> vars) {
        return user(r, auth(r));
    }

    private static Object userRegister(Req r, Map<String, Object> vars) {
        String target = required(vars, "phone_or_email");
        if (bool(vars, "must_unique") && Users.byPhoneOrEmail(target) != null) {
            throw new GqlError(422, 4221, Users.isEmail(target) ? "Email sudah terdaftar" : "Nomor handphone sudah terdaftar");
        }
        String token = Users.openTicket("register", target, Users.SMS_VERIFY);
        return Resp.obj("__typename", "UserRegisterPayload", "token", token, "resend_time", RESEND_TIME);
    }

    private static Object verificationRegister(Req r, Map<String, Object> vars) {
        String token = checkCode("register", required(vars, "token"), required(vars, "code"));
        return Resp.obj("__typename", "VerificationRegisterPayload", "token", token, "resend_time", RESEND_TIME);
    }

    private static Object setNewUser(Req r, Map<String, Object> vars) {
        client(vars);
        String name = required(vars, "name");
        String email = required(vars, "email");
        String phone = required(vars, "phone");
        String password = required(vars, "password");
        Users.Ticket t = Users.ticket(required(vars, "token"));
        if (t == null || !t.verified || !t.purpose.equals("register") || !t.target.equals(Users.key(phone))) {
            throw new GqlError(422, 4224, "Nomor handphone belum diverifikasi");
        }
        checkNewPassword(password, str(vars, "password_confirmation"));
        if (!email.contains("@")) throw new GqlError(422, 4220, "Format email salah");
        if (Users.byEmail(email) != null) throw new GqlError(422, 4221, "Email sudah terdaftar");
        // The verified value may be an email (sign-up by email): then the account has no phone yet.
        String realPhone = Users.isEmail(phone) ? "" : phone;
        if (!realPhone.isEmpty() && Users.byPhone(realPhone) != null) throw new GqlError(422, 4221, "Nomor handphone sudah terdaftar");
        Users.closeTicket(str(vars, "token"));
        Users.User u = Users.create(name, email, realPhone, password);
        u.verifyPhone = !realPhone.isEmpty();
        u.verifyEmail = Users.isEmail(phone) && Users.key(phone).equals(Users.key(email));
        u.newsletter = bool(vars, "newsletter");
        return Resp.obj("__typename", "AuthPayload", "access_token", Users.issueToken(u),
                "refresh_token", Users.randomHex(20), "user", user(r, u));
    }

    private static Object facebookLogin(Req r, Map<String, Object> vars) {
        client(vars);
        Users.FbAccount fb = Users.facebookAccount(required(vars, "fb_access_token"));
        if (fb == null) throw new GqlError(401, 4011, "Token Facebook tidak valid");
        Map<String, Object> fbUser = Resp.obj("__typename", "FacebookUser", "facebook_id", fb.facebookId,
                "email", fb.email, "name", fb.name, "photo", absolute(r, fb.photo));
        Users.User u = Users.byFacebookId(fb.facebookId);
        if (u == null) u = Users.byEmail(fb.email);
        if (u == null) {
            return Resp.obj("__typename", "FacebookLoginPayload", "facebook_user", fbUser, "status", "register",
                    "access_token", null, "user", null);
        }
        if (u.facebookId == null) u.facebookId = fb.facebookId;
        if (u.photo == null) u.photo = fb.photo;
        return Resp.obj("__typename", "FacebookLoginPayload", "facebook_user", fbUser, "status", "login",
                "access_token", Users.issueToken(u), "user", user(r, u));
    }

    private static Object forgotPassword(Req r, Map<String, Object> vars) {
        String target = required(vars, "phone_or_email");
        if (Users.byPhoneOrEmail(target) == null) {
            throw new GqlError(404, 4041, Users.isEmail(target) ? "Email tidak terdaftar" : "Nomor handphone tidak terdaftar");
        }
        String token = Users.openTicket("forgot", target, Users.SMS_FORGOT);
        return Resp.obj("__typename", "ForgotPasswordPayload", "token", token, "resend_time", RESEND_TIME);
    }

    private static Object verificationForgotPassword(Req r, Map<String, Object> vars) {
        String token = checkCode("forgot", required(vars, "token"), required(vars, "code"));
        return Resp.obj("__typename", "VerificationForgotPasswordPayload", "token", token);
    }

    private static Object setNewPassword(Req r, Map<String, Object> vars) {
        String token = required(vars, "token");
        Users.Ticket t = Users.ticket(token);
        if (t == null || !t.verified || !t.purpose.equals("forgot")) throw new GqlError(422, 4224, "Token tidak valid");
        String password = required(vars, "password");
        checkNewPassword(password, str(vars, "password_confirmation"));
        Users.User u = Users.byPhoneOrEmail(t.target);
        if (u == null) throw new GqlError(404, 4041, "Akun tidak ditemukan");
        u.password = password;
        Users.closeTicket(token);
        return Resp.obj("__typename", "SetNewPasswordPayload", "status", true);
    }

    private static Object updateUserPassword(Req r, Map<String, Object> vars) {
        Users.User u = auth(r);
        if (!required(vars, "old_password").equals(u.password)) throw new GqlError(422, 4222, "Password lama salah");
        String password = required(vars, "new_password");
        checkNewPassword(password, str(vars, "new_password_confirmation"));
        u.password = password;
        return user(r, u);
    }

    private static Object updateUserProfile(Req r, Map<String, Object> vars) {
        Users.User u = auth(r);
        String email = required(vars, "email");
        String phone = required(vars, "phone");
        if (!email.contains("@")) throw new GqlError(422, 4220, "Format email salah");
        Users.User other = Users.byEmail(email);
        if (other != null && other != u) throw new GqlError(422, 4221, "Email sudah terdaftar");
        other = Users.byPhone(phone);
        if (other != null && other != u) throw new GqlError(422, 4221, "Nomor handphone sudah terdaftar");
        if (!Users.key(email).equals(Users.key(u.email))) u.verifyEmail = false;
        if (!Users.key(phone).equals(Users.key(u.phone))) u.verifyPhone = false;
        u.name = required(vars, "name");
        u.email = email;
        u.phone = phone;
        u.dob = str(vars, "dob");
        u.gender = str(vars, "gender");
        return user(r, u);
    }

    private static Object updatePhoneNumber(Req r, Map<String, Object> vars) {
        Users.User u = auth(r);
        String token = required(vars, "token");
        Users.Ticket t = Users.ticket(token);
        if (t == null || !t.verified || !t.purpose.equals("register") || Users.isEmail(t.target)) {
            throw new GqlError(422, 4224, "Nomor handphone belum diverifikasi");
        }
        Users.User other = Users.byPhone(t.target);
        if (other != null && other != u) throw new GqlError(422, 4221, "Nomor handphone sudah terdaftar");
        Users.closeTicket(token);
        u.phone = t.target;
        u.verifyPhone = true;
        return user(r, u);
    }

    // ---- helpers ----

    /** The fields of the User type. */
    static Map<String, Object> user(Req r, Users.User u) {
        return Resp.obj("__typename", "User", "uuid", u.uuid, "name", u.name, "email", u.email, "phone", u.phone,
                "verify_phone", u.verifyPhone, "verify_email", u.verifyEmail, "active", u.active,
                "legacy_id", String.valueOf(u.id), "photo", absolute(r, u.photo), "dob", u.dob, "gender", u.gender,
                "facebook_id", u.facebookId);
    }

    /** A path on this server (seed photos) as a full URL. */
    private static String absolute(Req r, String url) {
        return url != null && url.startsWith("/") ? r.baseUrl() + url : url;
    }

    private static Users.User auth(Req r) {
        Users.User u = r.user();
        if (u == null) throw new GqlError(401, 4010, "Silahkan login terlebih dahulu");
        return u;
    }

    private static void client(Map<String, Object> vars) {
        if (!Users.clientValid(str(vars, "client_id"), str(vars, "client_secret"))) {
            throw new GqlError(401, 4012, "Client tidak valid");
        }
    }

    /** Checks the code of a ticket and returns the token of the verified ticket. */
    private static String checkCode(String purpose, String token, String code) {
        Users.Ticket t = Users.ticket(token);
        if (t == null || t.verified || !t.purpose.equals(purpose)) throw new GqlError(422, 4224, "Token tidak valid");
        if (!t.code.equals(code.trim())) throw new GqlError(422, 4223, "Kode verifikasi salah");
        return Users.verifyTicket(token);
    }

    private static void checkNewPassword(String password, String confirmation) {
        if (password.length() < 6) throw new GqlError(422, 4220, "Password minimal 6 karakter");
        if (!password.equals(confirmation)) throw new GqlError(422, 4220, "Konfirmasi password tidak sama");
    }

    private static String str(Map<String, Object> vars, String name) {
        Object v = vars.get(name);
        return v == null ? null : v.toString();
    }

    private static String required(Map<String, Object> vars, String name) {
        String v = str(vars, name);
        if (v == null || v.trim().isEmpty()) throw new GqlError(422, 4220, "Data " + name + " harus diisi");
        return v;
    }

    private static boolean bool(Map<String, Object> vars, String name) {
        Object v = vars.get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }

    /** Keeps only the selected fields, under their aliases, at every level. */
    static Object project(Object value, List<Sel> subs) {
        if (subs == null || value == null) return value;
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) out.add(project(item, subs));
            return out;
        }
        Map<?, ?> src = (Map<?, ?>) value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Sel s : subs) out.put(s.alias, project(src.get(s.name), s.subs));
        return out;
    }

    // ---- a small parser for the operation's selection set ----

    /** The root fields of the (first) operation in the document. */
    static List<Sel> parse(String doc) {
        // Only the first selection set is read, so operationName in the body is never consulted
        // and a document with several operations always runs its first one. The operation keyword
        // is skipped too, so mutation fields also answer under a query. GraphQL runs the operation
        // that operationName names and resolves mutation fields only on the mutation type.
        int[] pos = {0};
        int depth = 0;
        // Skip "query name($vars...)" up to the first brace outside parentheses.
        while (pos[0] < doc.length()) {
            char c = doc.charAt(pos[0]);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == '"') skipString(doc, pos);
            else if (c == '{' && depth == 0) return selectionSet(doc, pos);
            pos[0]++;
        }
        throw new IllegalArgumentException("no selection set");
    }

    private static List<Sel> selectionSet(String doc, int[] pos) {
        List<Sel> out = new ArrayList<>();
        pos[0]++; // '{'
        while (true) {
            skipSpace(doc, pos);
            if (pos[0] >= doc.length()) throw new IllegalArgumentException("unclosed selection set");
            if (doc.charAt(pos[0]) == '}') {
                pos[0]++;
                return out;
            }
            Sel s = new Sel();
            // A fragment spread or inline fragment ("...") or a directive ("@") has no name here,
            // so name() throws and the request comes back as a syntax error. GraphQL allows all of
            // these in a selection set.
            s.name = s.alias = name(doc, pos);
            skipSpace(doc, pos);
            if (pos[0] < doc.length() && doc.charAt(pos[0]) == ':') {
                pos[0]++;
                skipSpace(doc, pos);
                s.name = name(doc, pos);
                skipSpace(doc, pos);
            }
            if (pos[0] < doc.length() && doc.charAt(pos[0]) == '(') {
                // Arguments written inline are skipped unread, and the resolvers take their input
                // only from the variables map. A literal such as token: "abc" therefore has no
                // effect, whereas GraphQL passes inline arguments to the field.
                skipArguments(doc, pos);
                skipSpace(doc, pos);
            }
            if (pos[0] < doc.length() && doc.charAt(pos[0]) == '{') s.subs = selectionSet(doc, pos);
            out.add(s);
        }
    }

    private static String name(String doc, int[] pos) {
        int start = pos[0];
        while (pos[0] < doc.length() && (Character.isLetterOrDigit(doc.charAt(pos[0])) || doc.charAt(pos[0]) == '_')) pos[0]++;
        if (start == pos[0]) throw new IllegalArgumentException("name expected at " + start);
        return doc.substring(start, pos[0]);
    }

    private static void skipArguments(String doc, int[] pos) {
        int depth = 0;
        while (pos[0] < doc.length()) {
            char c = doc.charAt(pos[0]);
            if (c == '"') skipString(doc, pos);
            else if (c == '(') depth++;
            else if (c == ')' && --depth == 0) {
                pos[0]++;
                return;
            }
            pos[0]++;
        }
    }

    private static void skipString(String doc, int[] pos) {
        pos[0]++;
        while (pos[0] < doc.length() && doc.charAt(pos[0]) != '"') {
            if (doc.charAt(pos[0]) == '\\') pos[0]++;
            pos[0]++;
        }
    }

    private static void skipSpace(String doc, int[] pos) {
        while (pos[0] < doc.length()) {
            char c = doc.charAt(pos[0]);
            if (c == '#') {
                while (pos[0] < doc.length() && doc.charAt(pos[0]) != '\n') pos[0]++;
            } else if (Character.isWhitespace(c) || c == ',') {
                pos[0]++;
            } else {
                return;
            }
        }
    }
}
