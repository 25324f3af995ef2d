// Part of the stand-in backend for the app's server (stubs/server): vaccination at home. The vaccines are
// the catalogue's products of category "Vaksin"; the doctors (district served, visit fee, weekly hours)
// come from data/seed-vaccination.json; each user has one booking in progress (vaccine, address, patient,
// checklist, doctor, schedule), which the purchase turns into an order waiting for payment, or, when it
// has nothing to pay (a free vaccine from a doctor with no visit fee), an order already confirmed ("paid").
// A purchased booking stays the user's booking (its order detail, a new schedule) until the user starts another.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Vaccination {

    public static final String VACCINE_CATEGORY = "Vaksin";
    public static final String VISIT_FEE = "Biaya kunjungan dokter";
    /** How many days ahead, from tomorrow, a doctor's free schedules are offered. */
    public static final int DAYS_AHEAD = 7;

    public static final class Doctor {
        public String id;
        public String uuid;
        public String name;
        public String districtId;
        public String district;
        public String speciality;
        public String experience;
        public String about;
        public int fee;
        /** Days of the week the doctor visits, 1 = Monday .. 7 = Sunday. */
        public final List<Integer> days = new ArrayList<>();
        /** "HH:mm" */
        public final List<String> hours = new ArrayList<>();

        public Map<String, Object> json() {
            return Resp.obj("id", id, "uuid", uuid, "name", name, "district_id", districtId, "district", district,
                    "speciality", speciality, "experience", experience, "about", about, "fee", fee,
                    "image", "/img/doctor-" + id + ".png");
        }
    }

    public static final class Booking {
        public final Users.User user;
        public String sku;
        public String addressId;
        public String patientId;
        /** The checklist was sent (vaksinasi/checkout) for the patient now chosen. */
        public boolean checkedOut;
        public boolean kemoterapi;
        public boolean pregnant;
        public String doctorId;
        /** "yyyy-MM-dd HH:mm" */
        public String schedule;
        /** The order's PO once purchased. */
        public String po;

        Booking(Users.User user) {
            this.user = user;
        }

        public Catalog.Product vaccine() {
            return Vaccination.vaccine(sku);
        }

        public Addresses.Address address() {
            return addressId == null ? null : Addresses.byId(user, addressId);
        }

        public Patients.Patient patient() {
            return patientId == null ? null : Patients.byId(user, patientId);
        }

        public Doctor doctor() {
            return Vaccination.doctor(doctorId);
        }

        public boolean purchased() {
            return po != null;
        }

        /** Every step is done: what the purchase needs. */
        public boolean complete() {
            return vaccine() != null && address() != null && patient() != null && checkedOut && doctor() != null
                    && schedule != null;
        }

        /** The vaccine's price. */
        public int subtotal() {
            Catalog.Product p = vaccine();
            return p == null ? 0 : p.price();
        }

        /** The doctor's visit fee, once a doctor is chosen. */
        public int fees() {
            Doctor d = doctor();
            return d == null ? 0 : d.fee;
        }

        public int total() {
            return subtotal() + fees();
        }
    }

    private static final List<Doctor> doctors = new ArrayList<>();
    private static final Map<Integer, Booking> bookings = new HashMap<>();
    /** "doctorId yyyy-MM-dd HH:mm" of every purchased booking. */
    private static final Map<String, Booking> taken = new HashMap<>();

    static {
        JsonObject seed = StubServer.seed("seed-vaccination.json");
        for (JsonElement e : seed.getAsJsonArray("doctors")) {
            JsonObject o = e.getAsJsonObject();
            Doctor d = new Doctor();
            d.id = Users.str(o, "id");
            d.uuid = Users.str(o, "uuid");
            d.name = Users.str(o, "name");
            Regions.Region district = Regions.find(Regions.districts(), Users.str(o, "district_id"));
            d.districtId = district.id;
            d.district = district.name;
            d.speciality = Users.orEmpty(Users.str(o, "speciality"));
            d.experience = Users.orEmpty(Users.str(o, "experience"));
            d.about = Users.orEmpty(Users.str(o, "about"));
            d.fee = o.get("fee").getAsInt();
            for (JsonElement x : o.getAsJsonArray("days")) d.days.add(x.getAsInt());
            for (JsonElement x : o.getAsJsonArray("hours")) d.hours.add(x.getAsString());
            doctors.add(d);
        }
    }

    private Vaccination() {
    }

    /** The catalogue's vaccines. */
    public static List<Catalog.Product> vaccines() {
        List<Catalog.Product> out = new ArrayList<>();
        for (Catalog.Product p : Catalog.all()) if (isVaccine(p)) out.add(p);
        return out;
    }

    /** The vaccine with this SKU, or null (also for a product that is no vaccine). */
    public static Catalog.Product vaccine(String sku) {
        Catalog.Product p = Catalog.product(sku);
        return p != null && isVaccine(p) ? p : null;
    }

    private static boolean isVaccine(Catalog.Product p) {
        for (String c : p.categories) if (c.equalsIgnoreCase(VACCINE_CATEGORY)) return true;
        return false;
    }

    public static List<Doctor> doctors() {
        return doctors;
    }

    /** The doctor by id or uuid, or null. */
    public static Doctor doctor(String idOrUuid) {
        if (idOrUuid == null) return null;
        for (Doctor d : doctors) if (d.id.equals(idOrUuid) || d.uuid.equals(idOrUuid)) return d;
        return null;
    }

    /** The doctors who visit the district. */
    public static List<Doctor> doctorsIn(String districtId) {
        List<Doctor> out = new ArrayList<>();
        for (Doctor d : doctors) if (d.districtId.equals(districtId)) out.add(d);
        return out;
    }

    /** The doctor's visiting hours from tomorrow for DAYS_AHEAD days that no purchased booking holds. */
    public static List<String> freeSchedules(Doctor d) {
        List<String> out = new ArrayList<>();
        LocalDate day = LocalDate.now();
        for (int i = 1; i <= DAYS_AHEAD; i++) {
            LocalDate date = day.plusDays(i);
            if (!d.days.contains(date.getDayOfWeek().getValue())) continue;
            for (String hour : d.hours) {
                String slot = date.format(DateTimeFormatter.ISO_LOCAL_DATE) + " " + hour;
                if (!taken.containsKey(d.id + " " + slot)) out.add(slot);
            }
        }
        return out;
    }

    /** The user's booking (in progress or last purchased), or null when the user has not started one. */
    public static Booking booking(Users.User u) {
        return bookings.get(u.id);
    }

    /** Starts a new booking of the vaccine for the user; it replaces one not purchased yet. */
    public static Booking start(Users.User u, Catalog.Product vaccine) {
        Booking b = new Booking(u);
        b.sku = vaccine.sku;
        bookings.put(u.id, b);
        return b;
    }

    /** Sets the booking's schedule; a purchased booking moves its order's slot to the new one. */
    public static void schedule(Booking b, String slot) {
        if (b.purchased()) {
            taken.remove(b.doctorId + " " + b.schedule);
            taken.put(b.doctorId + " " + slot, b);
            Orders.Order o = Orders.byPo(b.po);
            if (o != null) o.extra.put("schedule", slot);
        }
        b.schedule = slot;
    }

    /**
     * Turns the complete booking into an order, and holds its doctor's slot. The order waits for payment; one
     * with nothing to pay needs no payment and stands confirmed at once.
     */
    public static Orders.Order purchase(Booking b, String baseUrl) {
        Catalog.Product p = b.vaccine();
        Addresses.Address a = b.address();
        Patients.Patient patient = b.patient();
        Doctor d = b.doctor();
        Orders.Item item = new Orders.Item(p.sku, p.name, 1, p.regularPrice, p.price());
        item.category = p.category();
        item.brand = p.manufacturer;
        item.image = baseUrl + p.image;
        List<Orders.Item> items = new ArrayList<>();
        items.add(item);
        List<Orders.Fee> fees = new ArrayList<>();
        fees.add(new Orders.Fee(VISIT_FEE, d.fee));
        Orders.Order o = Orders.create(b.user, Orders.TYPE_VAKSINASI, items, fees,
                b.total() == 0 ? Orders.PAID : Orders.WAITING_PAYMENT);
        o.recipientName = a.receiver;
        o.recipientPhone = a.phone;
        o.address = a.address;
        o.province = a.province;
        o.city = a.city;
        o.district = a.district;
        o.patientName = patient.name;
        o.patientGender = patient.gender;
        o.patientBirth = patient.dob;
        o.extra.put("patientId", patient.id);
        o.extra.put("doctor", d.name);
        o.extra.put("doctorId", d.id);
        o.extra.put("schedule", b.schedule);
        b.po = o.po;
        taken.put(d.id + " " + b.schedule, b);
        return o;
    }
}
