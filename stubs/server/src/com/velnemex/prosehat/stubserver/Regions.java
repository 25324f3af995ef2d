// Part of the stand-in backend for the app's server (stubs/server): provinces, cities and districts with
// their coordinates, shared by the address lists and the geocoder. Seeded from data/seed-regions.json.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Regions {

    public static final class Region {
        public String id;
        public String name;
        public double lat;
        public double lng;
        public String postalCode;
        public Region parent;
        public final List<Region> children = new ArrayList<>();
    }

    private static final List<Region> provinces = new ArrayList<>();

    static {
        JsonObject seed = StubServer.seed("seed-regions.json");
        for (JsonElement p : seed.getAsJsonArray("provinces")) {
            Region prov = read(p.getAsJsonObject(), null);
            provinces.add(prov);
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                Region city = read(c.getAsJsonObject(), prov);
                for (JsonElement d : c.getAsJsonObject().getAsJsonArray("districts")) {
                    read(d.getAsJsonObject(), city);
                }
            }
        }
    }

    private Regions() {
    }

    private static Region read(JsonObject o, Region parent) {
        Region r = new Region();
        r.id = o.get("id").getAsString();
        r.name = o.get("name").getAsString();
        r.lat = o.get("lat").getAsDouble();
        r.lng = o.get("lng").getAsDouble();
        r.postalCode = Users.str(o, "postal_code");
        r.parent = parent;
        if (parent != null) parent.children.add(r);
        return r;
    }

    public static List<Region> provinces() {
        return provinces;
    }

    public static List<Region> cities() {
        List<Region> all = new ArrayList<>();
        for (Region p : provinces) all.addAll(p.children);
        return all;
    }

    public static List<Region> districts() {
        List<Region> all = new ArrayList<>();
        for (Region c : cities()) all.addAll(c.children);
        return all;
    }

    /** The region in the list whose id or name (any case) is idOrName, or null. */
    public static Region find(List<Region> in, String idOrName) {
        if (idOrName == null) return null;
        String s = idOrName.trim();
        for (Region r : in) if (r.id.equals(s) || r.name.equalsIgnoreCase(s)) return r;
        return null;
    }

    /** A region as the app's Location model reads it: id, name, and the coordinates. */
    public static Map<String, Object> json(Region r) {
        Map<String, Object> m = Resp.obj("id", r.id, "name", r.name, "lat", r.lat, "lng", r.lng);
        if (r.postalCode != null) m.put("postal_code", r.postalCode);
        return m;
    }

    public static List<Object> json(List<Region> list) {
        List<Object> out = new ArrayList<>();
        for (Region r : list) out.add(json(r));
        return out;
    }
}
