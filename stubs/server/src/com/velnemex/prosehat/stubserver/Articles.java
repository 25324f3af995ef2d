// Part of the stand-in backend for the app's server (stubs/server): health articles, seeded from
// data/seed-articles.json. GET /v1.5/articles/list/{page} lists them newest first, PAGE_SIZE a page
// (InfoKesehatan_Activity); the article page (key "article/", what prosehat://article?id= opens in
// InfoKesehatanDetailActivity) sends prosehat://article?id= through the gateway, which answers with the
// article, its title and the web link that Share sends.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class Articles {

    static final int PAGE_SIZE = 5;

    static final class Article {
        int id;
        String title;
        long timestamp;
        String poster;
        String body;
    }

    private static final List<Article> articles = new ArrayList<>();

    static {
        JsonObject seed = StubServer.seed("seed-articles.json");
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = o.get("id").getAsInt();
            a.title = Users.str(o, "title");
            a.timestamp = o.get("timestamp").getAsLong();
            a.poster = Users.str(o, "poster");
            a.body = Users.str(o, "body");
            articles.add(a);
        }
        articles.sort(Comparator.comparingLong((Article a) -> a.timestamp).reversed());
    }

    private Articles() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v1.5/articles/list/{page}", Articles::list);
        Html.cachedPage("article/", r -> articlePage());
        Html.command("article", Articles::article);
    }

    private static Article find(String id) {
        for (Article a : articles) if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    /** The web link of the article, which deeplink/extract maps back to prosehat://article?id=. */
    private static String webLink(Article a) {
        return "https://www.shop.example/artikel/" + a.id;
    }

    private static Resp list(Req r) {
        int page;
        try {
            page = Integer.parseInt(r.param("page"));
        } catch (NumberFormatException e) {
            return Resp.json(422, Resp.obj("status", "error", "message", "Halaman tidak valid"));
        }
        if (page < 1) return Resp.json(422, Resp.obj("status", "error", "message", "Halaman tidak valid"));
        List<Object> data = new ArrayList<>();
        String base = r.baseUrl();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(articles.size(), page * PAGE_SIZE); i++) {
            Article a = articles.get(i);
            data.add(Resp.obj("id", a.id, "timestamp", a.timestamp, "title", a.title, "poster", base + a.poster));
        }
        return Resp.json(200, Resp.obj("status", "ok", "message", "", "data", data));
    }

    /** prosehat://article?id=: the article the page shows. */
    private static Resp article(Req r, String deeplink, Map<String, String> q, JsonElement data) {
        Article a = find(q.get("id"));
        if (a == null) return Html.gatewayError(404, deeplink, "Artikel tidak ditemukan");
        return Html.gatewayOk(deeplink, "", Resp.obj("id", a.id, "title", a.title, "url", webLink(a),
                "timestamp", a.timestamp, "poster", r.baseUrl() + a.poster, "body", a.body));
    }

    private static String articlePage() {
        return Html.bridgePage("Artikel Kesehatan", ""
                + "function pageInit(){send('prosehat://article?'+APP.query,null);}\n"
                + "function onDataReceived(b64){var r=fromB64(b64),a=r.data;\n"
                + " show('<h2>'+esc(a.title)+'</h2><img src=\"'+a.poster+'\" width=\"100%\">'+a.body);}\n");
    }
}
