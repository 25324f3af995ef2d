// Part of the stand-in backend for the app's server (stubs/server): the REST v2 endpoints of My Account's
// patients, vaccination history, addresses and area lists (v2 pasien/*, address/*, area/*), and the
// Google endpoints the address screens call (the geocoder, answered from the coordinates of Regions,
// and static map images). Replies follow the app's REST convention {status:"ok"|"error", message, data}.
package com.velnemex.prosehat.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Each route here maps to a handler; the address, patient, reference and vaccination-history
 * handlers first resolve the signed-in user and answer RestV15Account.unauthorized() when there is
 * none, while the area and Google handlers need no user.
 */
public final class RestV2Patients {

    private RestV2Patients() {
    }

    static void register(StubServer s) {
        s.route("GET", "/v2/area/province", r -> RestV15Account.ok("message", "", "data", Regions.json(Regions.provinces())));
        s.route("GET", "/v2/area/city/{id}", r -> areaChildren(Regions.provinces(), r.param("id")));
        s.route("GET", "/v2/area/district/{id}", r -> areaChildren(Regions.cities(), r.param("id")));

        s.route("GET", "/v2/address/all", RestV2Patients::addressAll);
        s.route("POST", "/v2/address/add", r -> addressSave(r, false));
        s.route("POST", "/v2/address/update", r -> addressSave(r, true));
        s.route("POST", "/v2/address/delete", RestV2Patients::addressDelete);
        s.route("POST", "/v2/address/setdefault", RestV2Patients::addressDefault);

        s.route("GET", "/v2/pasien/all", RestV2Patients::patientAll);
        s.route("GET", "/v2/pasien/get/{id}", RestV2Patients::patientGet);
        s.route("POST", "/v2/pasien/add", r -> patientSave(r, false));
        s.route("POST", "/v2/pasien/update", r -> patientSave(r, true));
        s.route("POST", "/v2/pasien/delete", RestV2Patients::patientDelete);
        s.route("POST", "/v2/pasien/setdefault", RestV2Patients::patientDefault);
        s.route("GET", "/v2/pasien/reference/family-relationship", r -> reference(r, Patients.familyRelationships));
        s.route("GET", "/v2/pasien/reference/vaccine", r -> reference(r, Patients.vaccines));
        s.route("GET", "/v2/pasien/reference/allergy", r -> reference(r, Patients.allergyGroups));
        s.route("GET", "/v2/pasien/reference/genetic-disease", r -> reference(r, Patients.geneticDiseaseGroups));
        s.route("GET", "/v2/pasien/reference/complaint", r -> reference(r, Patients.complaintGroups));
        s.route("GET", "/v2/pasien/vaccine_history/list/{pid}", RestV2Patients::historyList);
        s.route("POST", "/v2/pasien/vaccine_history/create/{pid}", r -> historySave(r, false));
        s.route("POST", "/v2/pasien/vaccine_history/update/{pid}/{vid}", r -> historySave(r, true));
        s.route("GET", "/v2/pasien/vaccine_history/delete/{pid}/{vid}", RestV2Patients::historyDelete);

        s.route("GET", "/maps/api/geocode/json", RestV2Patients::geocode);
        s.route("GET", "/maps/api/staticmap", RestV2Patients::staticMap);
    }

    private static Resp ok(String message, Object data) {
        return RestV15Account.ok("message", message, "data", data);
    }

    private static Resp error(int http, String message) {
        return RestV15Account.error(http, message);
    }

    // ---- areas ----

    private static Resp areaChildren(List<Regions.Region> parents, String id) {
        Regions.Region parent = Regions.find(parents, id);
        if (parent == null) return error(404, "Wilayah tidak ditemukan");
        return ok("", Regions.json(parent.children));
    }

    // ---- addresses ----

    private static Resp addressAll(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        List<Object> data = new ArrayList<>();
        for (Addresses.Address a : Addresses.of(u)) data.add(a.json());
        return ok("", data);
    }

    private static Resp addressSave(Req r, boolean update) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Addresses.Address a = update ? Addresses.byId(u, r.form("id")) : new Addresses.Address();
        if (a == null) return error(404, "Alamat tidak ditemukan");
        Regions.Region province = Regions.find(Regions.provinces(), r.form("province_id"));
        Regions.Region city = province == null ? null : Regions.find(province.children, r.form("city_id"));
        Regions.Region district = city == null ? null : Regions.find(city.children, r.form("district_id"));
        String[] required = {"name", "receiver", "phone", "address", "postal_code"};
        for (String f : required) {
            if (r.form(f) == null || r.form(f).trim().isEmpty()) return error(422, "Data alamat belum lengkap");
        }
        if (district == null) return error(422, "Silahkan pilih provinsi, kota dan kecamatan");
        a.name = r.form("name");
        a.receiver = r.form("receiver");
        a.phone = r.form("phone");
        a.address = r.form("address");
        a.postalCode = r.form("postal_code");
        a.provinceId = province.id;
        a.province = province.name;
        a.cityId = city.id;
        a.city = city.name;
        a.districtId = district.id;
        a.district = district.name;
        a.lat = number(r.form("lat"));
        a.lng = number(r.form("lng"));
        boolean makeDefault = "true".equalsIgnoreCase(r.form("default"));
        if (update) {
            if (makeDefault) Addresses.setDefault(u, a);
            return ok("Alamat berhasil diperbarui", a.json());
        }
        Addresses.add(u, a, makeDefault);
        return ok("Alamat berhasil ditambahkan", a.json());
    }

    private static Resp addressDelete(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Addresses.Address a = Addresses.byId(u, r.form("id"));
        if (a == null) return error(404, "Alamat tidak ditemukan");
        Addresses.remove(u, a);
        return ok("Alamat berhasil dihapus", null);
    }

    private static Resp addressDefault(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Addresses.Address a = Addresses.byId(u, r.form("id"));
        if (a == null) return error(404, "Alamat tidak ditemukan");
        Addresses.setDefault(u, a);
        return ok("Alamat utama berhasil diubah", a.json());
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- patients ----

    private static Resp patientAll(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        List<Object> data = new ArrayList<>();
        for (Patients.Patient p : Patients.of(u)) data.add(p.json());
        return ok("", data);
    }

    private static Resp patientGet(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Patients.Patient p = Patients.byId(u, r.param("id"));
        if (p == null) return error(404, "Pasien tidak ditemukan");
        return ok("", p.json());
    }

    private static Resp patientSave(Req r, boolean update) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Patients.Patient p = update ? Patients.byId(u, r.form("id")) : new Patients.Patient();
        if (p == null) return error(404, "Pasien tidak ditemukan");
        String[] required = {"name", "gender", "dob", "phone"};
        for (String f : required) {
            if (r.form(f) == null || r.form(f).trim().isEmpty()) return error(422, "Data pasien belum lengkap");
        }
        if (!r.form("gender").equals("M") && !r.form("gender").equals("F")) return error(422, "Jenis kelamin tidak dikenal");
        p.name = r.form("name");
        p.gender = r.form("gender");
        p.dob = r.form("dob");
        if (p.age().isEmpty()) return error(422, "Tanggal lahir tidak valid");
        p.phone = r.form("phone");
        p.pob = orEmpty(r.form("pob"));
        p.height = orEmpty(r.form("height"));
        p.weight = orEmpty(r.form("weight"));
        p.bloodType = orEmpty(r.form("bloodType"));
        p.familyRelationship = orEmpty(r.form("familyRelationship"));
        // A list is replaced when the form names it; "name[]" with an empty value sends an empty list.
        List<String> allergy = indexed(r, "allergy");
        if (allergy != null) p.allergy = allergy;
        List<String> disease = indexed(r, "geneticdisease");
        if (disease != null) p.geneticDisease = disease;
        if (update) return ok("Data pasien berhasil diperbarui", p.json());
        Patients.add(u, p);
        return ok("Data pasien berhasil ditambahkan", p.json());
    }

    private static Resp patientDelete(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Patients.Patient p = Patients.byId(u, r.form("id"));
        if (p == null) return error(404, "Pasien tidak ditemukan");
        Patients.remove(u, p);
        return ok("Data pasien berhasil dihapus", null);
    }

    private static Resp patientDefault(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Patients.Patient p = Patients.byId(u, r.form("id"));
        if (p == null) return error(404, "Pasien tidak ditemukan");
        Patients.setDefault(u, p);
        return ok("Pasien utama berhasil diubah", p.json());
    }

    private static Resp reference(Req r, List<?> list) {
        if (r.user() == null) return RestV15Account.unauthorized();
        return ok("", list);
    }

    /** The values of form fields name[0], name[1], ... in index order; null when the form has none of them. */
    private static List<String> indexed(Req r, String name) {
        Pattern p = Pattern.compile(Pattern.quote(name) + "\\[(\\d*)\\]");
        TreeMap<Integer, String> byIndex = new TreeMap<>();
        boolean named = false;
        for (Map.Entry<String, List<String>> e : r.formAll().entrySet()) {
            Matcher m = p.matcher(e.getKey());
            if (!m.matches()) continue;
            named = true;
            for (String v : e.getValue()) {
                if (v.trim().isEmpty()) continue;
                int i = m.group(1).isEmpty() ? byIndex.size() + 100000 : Integer.parseInt(m.group(1));
                byIndex.put(i, v);
            }
        }
        return named ? new ArrayList<>(byIndex.values()) : null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---- vaccination history ----

    private static Resp historyList(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Patients.Patient p = Patients.byId(u, r.param("pid"));
        if (p == null) return error(404, "Pasien tidak ditemukan");
        List<Object> data = new ArrayList<>();
        for (Patients.Vaccination v : p.history) data.add(v.json());
        return ok("", data);
    }

    private static Resp historySave(Req r, boolean update) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Patients.Patient p = Patients.byId(u, r.param("pid"));
        if (p == null) return error(404, "Pasien tidak ditemukan");
        Patients.Vaccination v = update ? p.vaccination(r.param("vid")) : new Patients.Vaccination();
        if (v == null) return error(404, "Riwayat vaksin tidak ditemukan");
        String date = r.form("vaccinehistory_date");
        String type = r.form("vaccinehistory_vaccine_type");
        if (date == null || date.trim().isEmpty()) return error(422, "Silahkan pilih tanggal vaksin");
        if (type == null || type.trim().isEmpty()) return error(422, "Silahkan pilih jenis vaksin");
        v.date = date;
        v.vaccineType = type;
        List<String> complaints = indexed(r, "vaccinehistory_complaint");
        if (complaints != null) v.complaints = complaints;
        if (update) return ok("Riwayat vaksin berhasil diperbarui", v.json());
        p.addVaccination(v);
        return ok("Riwayat vaksin berhasil ditambahkan", v.json());
    }

    private static Resp historyDelete(Req r) {
        Users.User u = r.user();
        if (u == null) return RestV15Account.unauthorized();
        Patients.Patient p = Patients.byId(u, r.param("pid"));
        if (p == null) return error(404, "Pasien tidak ditemukan");
        Patients.Vaccination v = p.vaccination(r.param("vid"));
        if (v == null) return error(404, "Riwayat vaksin tidak ditemukan");
        p.history.remove(v);
        return ok("Riwayat vaksin berhasil dihapus", null);
    }

    // ---- Google: geocoder and static maps ----

    /**
     * The geocoder: the address is matched against the districts, then the cities, then the provinces
     * (by name, any case; for "a, b, c" each part in turn), and answers with that region's coordinates.
     */
    private static Resp geocode(Req r) {
        String address = r.query("address");
        Regions.Region found = null;
        if (address != null) {
            for (String part : address.split(",")) {
                found = Regions.find(Regions.districts(), part);
                if (found == null) found = Regions.find(Regions.cities(), part);
                if (found == null) found = Regions.find(Regions.provinces(), part);
                if (found != null) break;
            }
        }
        if (found == null) return Resp.json(200, Resp.obj("results", new ArrayList<>(), "status", "ZERO_RESULTS"));
        StringBuilder name = new StringBuilder(found.name);
        for (Regions.Region x = found.parent; x != null; x = x.parent) name.append(", ").append(x.name);
        name.append(", Indonesia");
        // Google's geocoder needs an API key and answers REQUEST_DENIED without one, but this stub
        // ignores any key. Its single result also lacks the address_components and types fields
        // that Google returns. Its place_id is the matched region's own id, not a Google place ID.
        Map<String, Object> result = Resp.obj("formatted_address", name.toString(),
                "geometry", Resp.obj("location", Resp.obj("lat", found.lat, "lng", found.lng),
                        "location_type", "APPROXIMATE"),
                "place_id", found.id);
        return Resp.json(200, Resp.obj("results", Resp.list(result), "status", "OK"));
    }

    /** A static map image: a plain PNG of the asked size (at most 640 x 640) with a pin at the centre. */
    private static Resp staticMap(Req r) throws Exception {
        // Google's Static Maps API draws the map from center, zoom, markers and scale, and scale=2
        // doubles the pixel size. This stub ignores all of those and the key, and always draws a
        // flat background with one red dot. A missing or malformed size falls back to 640 x 400
        // here.
        int w = 640, h = 400;
        String size = r.query("size");
        if (size != null && size.matches("\\d+x\\d+")) {
            String[] wh = size.split("x");
            w = Math.max(1, Math.min(640, Integer.parseInt(wh[0])));
            h = Math.max(1, Math.min(640, Integer.parseInt(wh[1])));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE5E3DF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xEA4335));
        int d = Math.max(4, Math.min(w, h) / 12);
        g.fillOval(w / 2 - d / 2, h / 2 - d, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Resp.bytes(200, "image/png", out.toByteArray());
    }
}
