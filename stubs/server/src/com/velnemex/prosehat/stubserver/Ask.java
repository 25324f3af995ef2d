// Part of the stand-in backend for the app's server (stubs/server): Tanya ProSehat (questions to ProSehat's
// pharmacists and doctors). GET /v1.5/ask/categories (the doctor categories), POST /v2/ask {type, category,
// subject, message} opens a thread, GET /v2/ask lists the user's threads, GET /v2/ask/{ticketId} gives one
// thread (and marks its answers read), POST /v2/ask/{ticketId}/reply {message} adds the user's reply.
// Seeded from data/seed-ask.json. A thread's own messages have the author "me".
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Ask {

    /** The topics TanyaProSehat_Activity sends (and CartManualInput_Activity, as "product"). */
    static final List<String> TYPES = Arrays.asList("product", "order", "app", "tanya_dokter");

    static final class Message {
        String author;
        String message;
        long timestamp;

        Message(String author, String message, long timestamp) {
            this.author = author;
            this.message = message;
            this.timestamp = timestamp;
        }
    }

    static final class Thread {
        String ticketId;
        Users.User owner;
        String type;
        String category;
        String subject;
        String status;
        String isRead;
        final List<Message> replies = new ArrayList<>();

        long lastReplyTimestamp() {
            return replies.isEmpty() ? 0 : replies.get(replies.size() - 1).timestamp;
        }
    }

    private static final Map<String, String> categories = new LinkedHashMap<>();
    private static final Map<String, Thread> threads = new LinkedHashMap<>();
    private static int nextTicket = 2001;

    static {
        JsonObject seed = StubServer.seed("seed-ask.json");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            categories.put(Users.str(e.getAsJsonObject(), "id"), Users.str(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : seed.getAsJsonArray("threads")) {
            JsonObject o = e.getAsJsonObject();
            Thread t = new Thread();
            t.ticketId = Users.str(o, "ticketId");
            t.owner = Users.byEmail(Users.str(o, "user"));
            t.type = Users.str(o, "type");
            t.category = Users.str(o, "category");
            t.subject = Users.str(o, "subject");
            t.status = Users.str(o, "status");
            t.isRead = Users.str(o, "isRead");
            for (JsonElement m : o.getAsJsonArray("replies")) {
                JsonObject mo = m.getAsJsonObject();
                t.replies.add(new Message(Users.str(mo, "author"), Users.str(mo, "message"), mo.get("timestamp").getAsLong()));
            }
            threads.put(t.ticketId, t);
        }
    }

    private Ask() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v1.5/ask/categories", Ask::categories);
        s.route("POST", "/v2/ask", Ask::newQuestion);
        s.route("GET", "/v2/ask", Ask::list);
        s.route("GET", "/v2/ask/{id}", Ask::thread);
        s.route("POST", "/v2/ask/{id}/reply", Ask::reply);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> json(Thread t) {
        List<Object> replies = new ArrayList<>();
        for (Message m : t.replies) replies.add(Resp.obj("author", m.author, "message", m.message, "timestamp", m.timestamp));
        return Resp.obj("ticketId", t.ticketId, "subject", t.subject, "status", t.status, "type", t.type,
                "category", t.category, "isRead", t.isRead, "lastReplyTimestamp", t.lastReplyTimestamp(), "replies", replies);
    }

    private static Resp status(int http, String status, String message, Object data) {
        return Resp.json(http, Resp.obj("status", status, "message", message, "data", data));
    }

    /** The thread answers (TanyaProSehatThreadContentServerResponse): error flag, message, thread. */
    private static Resp threadReply(int http, boolean error, String message, Thread t) {
        return Resp.json(http, Resp.obj("error", error, "message", message, "data", t == null ? null : json(t)));
    }

    private static Resp categories(Req r) {
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, String> c : categories.entrySet()) data.add(Resp.obj("id", c.getKey(), "name", c.getValue()));
        return status(200, "ok", "", data);
    }

    private static Resp newQuestion(Req r) {
        Users.User u = r.user();
        if (u == null) return status(401, "error", "Silahkan login terlebih dahulu", null);
        String type = r.form("type");
        String subject = r.form("subject") == null ? "" : r.form("subject").trim();
        String message = r.form("message") == null ? "" : r.form("message").trim();
        String category = r.form("category") == null ? "" : r.form("category");
        if (!TYPES.contains(type)) return status(200, "error", "Topik pertanyaan tidak dikenal", null);
        if (subject.isEmpty()) return status(200, "error", "Perihal harus diisi", null);
        if (message.isEmpty()) return status(200, "error", "Pertanyaan harus diisi", null);
        if (type.equals("tanya_dokter") && !categories.containsKey(category)) {
            return status(200, "error", "Pilih kategori pertanyaan", null);
        }
        Thread t = new Thread();
        t.ticketId = "TPS-" + nextTicket++;
        t.owner = u;
        t.type = type;
        t.category = type.equals("tanya_dokter") ? category : "";
        t.subject = subject;
        t.status = "open";
        t.isRead = "1";
        t.replies.add(new Message("me", message, now()));
        threads.put(t.ticketId, t);
        return status(200, "ok", "Pertanyaan Anda sudah kami terima", Resp.obj("ticketId", t.ticketId));
    }

    private static Resp list(Req r) {
        Users.User u = r.user();
        if (u == null) return status(401, "error", "Silahkan login terlebih dahulu", null);
        List<Thread> mine = new ArrayList<>();
        for (Thread t : threads.values()) if (t.owner == u) mine.add(t);
        mine.sort(Comparator.comparingLong(Thread::lastReplyTimestamp).reversed());
        List<Object> data = new ArrayList<>();
        for (Thread t : mine) data.add(json(t));
        return status(200, "ok", "", data);
    }

    private static Thread own(Req r) {
        Thread t = threads.get(r.param("id"));
        return t != null && t.owner == r.user() ? t : null;
    }

    private static Resp thread(Req r) {
        if (r.user() == null) return threadReply(401, true, "Silahkan login terlebih dahulu", null);
        Thread t = own(r);
        if (t == null) return threadReply(404, true, "Pertanyaan tidak ditemukan", null);
        t.isRead = "1";
        return threadReply(200, false, "", t);
    }

    private static Resp reply(Req r) {
        if (r.user() == null) return threadReply(401, true, "Silahkan login terlebih dahulu", null);
        Thread t = own(r);
        if (t == null) return threadReply(404, true, "Pertanyaan tidak ditemukan", null);
        String message = r.form("message") == null ? "" : r.form("message").trim();
        if (message.isEmpty()) return threadReply(200, true, "Balasan harus diisi", t);
        if ("close".equals(t.status)) return threadReply(200, true, "Percakapan ini sudah ditutup", t);
        t.replies.add(new Message("me", message, now()));
        return threadReply(200, false, "Balasan terkirim", t);
    }
}
