// Part of the stand-in backend for the app's server (stubs/server): each user's addresses (receiver,
// phone, street, region ids and names from Regions, map point) and which one is the default. Seeded from
// data/seed-addresses.json. Shared by the address, checkout and vaccination areas.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Addresses {

    public static final class Address {
        public String id;
        public int userId;
        /** The address's title, e.g. "Rumah". */
        public String name = "";
        public String phone = "";
        public String address = "";
        public String receiver = "";
        public String postalCode = "";
        public String districtId = "";
        public String district = "";
        public String cityId = "";
        public String city = "";
        public String provinceId = "";
        public String province = "";
        public boolean isDefault;
        public double lat;
        public double lng;

        /** The address as the app's Address_Model reads it. */
        public Map<String, Object> json() {
            return Resp.obj("id", id, "name", name, "phone", phone, "address", address, "receiver", receiver,
                    "postal_code", postalCode, "district_id", districtId, "district", district, "city_id", cityId,
                    "city", city, "province_id", provinceId, "province", province, "default", isDefault,
                    "lat", lat, "lng", lng);
        }
    }

    private static final List<Address> all = new ArrayList<>();
    private static int lastId = 5000;

    static {
        JsonObject seed = StubServer.seed("seed-addresses.json");
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            JsonObject o = e.getAsJsonObject();
            Users.User u = Users.byEmail(Users.str(o, "user"));
            Address a = new Address();
            a.name = Users.str(o, "name");
            a.phone = Users.str(o, "phone");
            a.address = Users.str(o, "address");
            a.receiver = Users.str(o, "receiver");
            Regions.Region d = Regions.find(Regions.districts(), Users.str(o, "district_id"));
            a.districtId = d.id;
            a.district = d.name;
            a.cityId = d.parent.id;
            a.city = d.parent.name;
            a.provinceId = d.parent.parent.id;
            a.province = d.parent.parent.name;
            a.postalCode = d.postalCode;
            a.lat = d.lat;
            a.lng = d.lng;
            add(u, a, o.has("default") && o.get("default").getAsBoolean());
        }
    }

    private Addresses() {
    }

    /** The user's addresses, the default first, then in the order added. */
    public static List<Address> of(Users.User u) {
        List<Address> out = new ArrayList<>();
        for (Address a : all) if (a.userId == u.id && a.isDefault) out.add(a);
        for (Address a : all) if (a.userId == u.id && !a.isDefault) out.add(a);
        return out;
    }

    /** The user's address with this id, or null (another user's address is not found). */
    public static Address byId(Users.User u, String id) {
        for (Address a : all) if (a.userId == u.id && a.id.equals(id)) return a;
        return null;
    }

    /** The user's default address, or null when the user has none. */
    public static Address defaultOf(Users.User u) {
        for (Address a : all) if (a.userId == u.id && a.isDefault) return a;
        return null;
    }

    /** Stores a new address of the user; the first one, or one asked to be the default, becomes the default. */
    public static Address add(Users.User u, Address a, boolean makeDefault) {
        a.id = String.valueOf(++lastId);
        a.userId = u.id;
        a.isDefault = false;
        boolean first = defaultOf(u) == null;
        all.add(a);
        if (makeDefault || first) setDefault(u, a);
        return a;
    }

    public static void setDefault(Users.User u, Address a) {
        for (Address x : all) if (x.userId == u.id) x.isDefault = x == a;
    }

    /** Removes the address; when it was the default, the user's first remaining address becomes the default. */
    public static void remove(Users.User u, Address a) {
        all.remove(a);
        if (a.isDefault) {
            List<Address> rest = of(u);
            if (!rest.isEmpty()) setDefault(u, rest.get(0));
        }
    }
}
