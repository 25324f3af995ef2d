// Part of the stand-in backend for the app's server (stubs/server): each user's patients (medical profile:
// birth date, gender, blood type, relation, allergies, hereditary diseases), the default patient, each
// patient's vaccination history, and the reference lists the patient forms offer (family relationships,
// allergies, genetic diseases, vaccines, complaints after vaccination). Seeded from data/seed-patients.json.
// Shared by the patient and vaccination areas.
package com.velnemex.prosehat.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Patients {

    /** One entry of a patient's vaccination history. */
    public static final class Vaccination {
        public String id;
        /** "yyyy-M-d", as the app sends it. */
        public String date = "";
        public String vaccineType = "";
        public List<String> complaints = new ArrayList<>();

        /** The entry as the app's Vaksin_Model reads it. */
        public Map<String, Object> json() {
            return Resp.obj("vaccinehistory_id", id, "vaccinehistory_date", date,
                    "vaccinehistory_vaccine_type", vaccineType, "vaccinehistory_complaint", new ArrayList<>(complaints));
        }
    }

    public static final class Patient {
        public String id;
        public int userId;
        public String name = "";
        /** "M" or "F". */
        public String gender = "";
        /** "yyyy-M-d", as the app sends it. */
        public String dob = "";
        public String phone = "";
        public String pob = "";
        public String height = "";
        public String weight = "";
        public String bloodType = "";
        public String familyRelationship = "";
        public List<String> allergy = new ArrayList<>();
        public List<String> geneticDisease = new ArrayList<>();
        public boolean isDefault;
        public final List<Vaccination> history = new ArrayList<>();

        /** Age in whole years on today's date, "" when the birth date can't be read. */
        public String age() {
            try {
                LocalDate birth = LocalDate.parse(dob, DateTimeFormatter.ofPattern("yyyy-M-d"));
                return String.valueOf(Period.between(birth, LocalDate.now()).getYears());
            } catch (RuntimeException e) {
                return "";
            }
        }

        /** The patient as the app's Patient_Model reads it (and "_id", which the add reply is read for). */
        public Map<String, Object> json() {
            return Resp.obj("id", id, "_id", id, "name", name, "gender", gender, "dob", dob, "phone", phone,
                    "pob", pob, "height", height, "weight", weight, "bloodType", bloodType,
                    "familyRelationship", familyRelationship, "age", age(), "default", isDefault,
                    "allergy", new ArrayList<>(allergy), "geneticdisease", new ArrayList<>(geneticDisease));
        }

        public Vaccination vaccination(String vid) {
            for (Vaccination v : history) if (v.id.equals(vid)) return v;
            return null;
        }

        public Vaccination addVaccination(Vaccination v) {
            v.id = String.valueOf(++lastVaccinationId);
            history.add(v);
            return v;
        }
    }

    private static final List<Patient> all = new ArrayList<>();
    private static int lastId = 7000;
    private static int lastVaccinationId = 9000;

    /** Reference lists: plain names (family relationships, vaccines) or groups {parent, child[names]}. */
    public static final List<String> familyRelationships = new ArrayList<>();
    public static final List<String> vaccines = new ArrayList<>();
    public static final List<Object> allergyGroups = new ArrayList<>();
    public static final List<Object> geneticDiseaseGroups = new ArrayList<>();
    public static final List<Object> complaintGroups = new ArrayList<>();

    static {
        JsonObject seed = StubServer.seed("seed-patients.json");
        JsonObject ref = seed.getAsJsonObject("reference");
        for (JsonElement e : ref.getAsJsonArray("family-relationship")) familyRelationships.add(e.getAsString());
        for (JsonElement e : ref.getAsJsonArray("vaccine")) vaccines.add(e.getAsString());
        groups(ref.getAsJsonArray("allergy"), allergyGroups);
        groups(ref.getAsJsonArray("genetic-disease"), geneticDiseaseGroups);
        groups(ref.getAsJsonArray("complaint"), complaintGroups);
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            JsonObject o = e.getAsJsonObject();
            Patient p = new Patient();
            p.name = Users.str(o, "name");
            p.gender = Users.str(o, "gender");
            p.dob = Users.str(o, "dob");
            p.phone = Users.str(o, "phone");
            p.pob = Users.orEmpty(Users.str(o, "pob"));
            p.height = Users.orEmpty(Users.str(o, "height"));
            p.weight = Users.orEmpty(Users.str(o, "weight"));
            p.bloodType = Users.orEmpty(Users.str(o, "bloodType"));
            p.familyRelationship = Users.orEmpty(Users.str(o, "familyRelationship"));
            if (o.has("allergy")) for (JsonElement x : o.getAsJsonArray("allergy")) p.allergy.add(x.getAsString());
            if (o.has("geneticdisease")) for (JsonElement x : o.getAsJsonArray("geneticdisease")) p.geneticDisease.add(x.getAsString());
            add(Users.byEmail(Users.str(o, "user")), p);
            if (o.has("history")) {
                for (JsonElement h : o.getAsJsonArray("history")) {
                    JsonObject ho = h.getAsJsonObject();
                    Vaccination v = new Vaccination();
                    v.date = Users.str(ho, "date");
                    v.vaccineType = Users.str(ho, "vaccine");
                    for (JsonElement x : ho.getAsJsonArray("complaint")) v.complaints.add(x.getAsString());
                    p.addVaccination(v);
                }
            }
        }
    }

    private Patients() {
    }

    private static void groups(JsonArray in, List<Object> out) {
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            List<Object> child = new ArrayList<>();
            for (JsonElement c : o.getAsJsonArray("child")) child.add(c.getAsString());
            out.add(Resp.obj("parent", o.get("parent").getAsString(), "child", child));
        }
    }

    /** The user's patients, the default first, then in the order added. */
    public static List<Patient> of(Users.User u) {
        List<Patient> out = new ArrayList<>();
        for (Patient p : all) if (p.userId == u.id && p.isDefault) out.add(p);
        for (Patient p : all) if (p.userId == u.id && !p.isDefault) out.add(p);
        return out;
    }

    /** The user's patient with this id, or null (another user's patient is not found). */
    public static Patient byId(Users.User u, String id) {
        for (Patient p : all) if (p.userId == u.id && p.id.equals(id)) return p;
        return null;
    }

    public static Patient defaultOf(Users.User u) {
        for (Patient p : all) if (p.userId == u.id && p.isDefault) return p;
        return null;
    }

    /** Stores a new patient of the user; the user's first patient becomes the default. */
    public static Patient add(Users.User u, Patient p) {
        p.id = String.valueOf(++lastId);
        p.userId = u.id;
        p.isDefault = defaultOf(u) == null;
        all.add(p);
        return p;
    }

    public static void setDefault(Users.User u, Patient p) {
        for (Patient x : all) if (x.userId == u.id) x.isDefault = x == p;
    }

    /** Removes the patient; when it was the default, the user's first remaining patient becomes the default. */
    public static void remove(Users.User u, Patient p) {
        all.remove(p);
        if (p.isDefault) {
            List<Patient> rest = of(u);
            if (!rest.isEmpty()) setDefault(u, rest.get(0));
        }
    }
}
