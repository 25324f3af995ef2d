// Part of the stand-in backend for the app's server (stubs/server): the catalogue the areas share:
// categories (with the tags their product lists are fetched by) and products with prices, stock,
// descriptions, category names, tags and the promo and prescription flags. Seeded from
// data/seed-catalog.json.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Catalog {

    /** Products a list page holds (product/cat, product/search, product/promo, product/all). */
    public static final int PAGE_SIZE = 4;

    public static final class Product {
        public String sku;
        public String name;
        /** A path on the server, e.g. /img/product/OBT-0001.png. */
        public String image;
        public String packaging;
        public String description;
        public String indications;
        public String contraIndications;
        public String preparation;
        public String composition;
        public String manufacturer;
        public int regularPrice;
        /** 0 when the product has no sale price. */
        public int salePrice;
        public int stock;
        public final List<String> categories = new ArrayList<>();
        public final List<String> tags = new ArrayList<>();
        public boolean promo;
        public boolean prescription;

        /** What one piece costs: the sale price when there is one, else the regular price. */
        public int price() {
            return salePrice > 0 && salePrice < regularPrice ? salePrice : regularPrice;
        }

        /** The discount in whole percent ("" when there is none), as the lists' badge shows it. */
        public String discount() {
            if (price() >= regularPrice || regularPrice == 0) return "";
            return Math.round((regularPrice - price()) * 100f / regularPrice) + "%";
        }

        public boolean inStock() {
            return stock > 0;
        }

        /** The first category name, as the app's analytics take it. */
        public String category() {
            return categories.isEmpty() ? "" : categories.get(0);
        }
    }

    public static final class Category {
        public String tag;
        public String name;
        public boolean isBanner;
        public String image;
        public String arrow;
        public String bgColor;
        public String txtColor;
        public String deeplink;
    }

    private static final Map<String, Product> products = new LinkedHashMap<>();
    private static final List<Category> categories = new ArrayList<>();

    static {
        JsonObject seed = StubServer.seed("seed-catalog.json");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.tag = Users.str(o, "tag");
            c.name = Users.str(o, "name");
            c.isBanner = o.has("isBanner") && o.get("isBanner").getAsBoolean();
            c.image = Users.orEmpty(Users.str(o, "image"));
            c.arrow = Users.orEmpty(Users.str(o, "arrow"));
            c.bgColor = Users.orEmpty(Users.str(o, "bgColor"));
            c.txtColor = Users.orEmpty(Users.str(o, "txtColor"));
            c.deeplink = Users.orEmpty(Users.str(o, "deeplink"));
            categories.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.sku = Users.str(o, "sku");
            p.name = Users.str(o, "name");
            p.image = "/img/product/" + p.sku + ".png";
            p.packaging = Users.orEmpty(Users.str(o, "packaging"));
            p.description = Users.orEmpty(Users.str(o, "description"));
            p.indications = Users.orEmpty(Users.str(o, "indications"));
            p.contraIndications = Users.orEmpty(Users.str(o, "contraIndications"));
            p.preparation = Users.orEmpty(Users.str(o, "preparation"));
            p.composition = Users.orEmpty(Users.str(o, "composition"));
            p.manufacturer = Users.orEmpty(Users.str(o, "manufacturer"));
            p.regularPrice = o.get("regularPrice").getAsInt();
            p.salePrice = o.has("salePrice") ? o.get("salePrice").getAsInt() : 0;
            p.stock = o.get("stock").getAsInt();
            for (JsonElement c : o.getAsJsonArray("categories")) p.categories.add(c.getAsString());
            for (JsonElement t : o.getAsJsonArray("tags")) p.tags.add(t.getAsString());
            p.promo = o.has("promo") && o.get("promo").getAsBoolean();
            p.prescription = o.has("prescription") && o.get("prescription").getAsBoolean();
            products.put(p.sku, p);
        }
    }

    private Catalog() {
    }

    /** The product with this SKU, or null. */
    public static Product product(String sku) {
        return sku == null ? null : products.get(sku);
    }

    public static List<Product> all() {
        return new ArrayList<>(products.values());
    }

    public static List<Category> categories() {
        return categories;
    }

    public static Category category(String tag) {
        for (Category c : categories) if (c.tag.equalsIgnoreCase(tag)) return c;
        return null;
    }

    /** The products tagged tag; "all" (or null) is every product, "promo" the promo products. */
    public static List<Product> byTag(String tag) {
        List<Product> out = new ArrayList<>();
        for (Product p : products.values()) if (hasTag(p, tag)) out.add(p);
        return out;
    }

    public static List<Product> promo() {
        return byTag("promo");
    }

    /**
     * The products whose name, category, tag, maker or description holds every word of query (any case),
     * within the category tag cat ("all", "" or null: all products).
     */
    public static List<Product> search(String query, String cat) {
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Product> out = new ArrayList<>();
        for (Product p : products.values()) {
            if (!hasTag(p, cat)) continue;
            String text = (p.name + " " + String.join(" ", p.categories) + " " + String.join(" ", p.tags) + " "
                    + p.manufacturer + " " + p.description).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) if (!w.isEmpty() && !text.contains(w)) all = false;
            if (all) out.add(p);
        }
        return out;
    }

    /** Page page (from 1) of list; empty past the end. */
    public static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static boolean hasTag(Product p, String tag) {
        if (tag == null || tag.isEmpty() || tag.equalsIgnoreCase("all")) return true;
        if (tag.equalsIgnoreCase("promo")) return p.promo;
        for (String t : p.tags) if (t.equalsIgnoreCase(tag)) return true;
        return false;
    }
}
