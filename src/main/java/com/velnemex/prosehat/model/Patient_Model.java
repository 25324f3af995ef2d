/*
 * Represents one patient as public fields, created empty or parsed from JSON, plus a vaccination
 * agreement that is kept only on the device. The JSON constructor requires id and name and maps
 * camel-case keys such as bloodType and familyRelationship onto snake-case fields. Other strings
 * default to empty, and the allergy and geneticdisease arrays are copied only when present.
 */
package com.velnemex.prosehat.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data pasien. Dibaca dari v2 pasien/all dan pasien/get/{id} dengan nama kunci yang sama seperti
 * yang dikirim oleh API.submitPatient dan API.updateDataPatient.
 */
public class Patient_Model implements Serializable {

    public String id = "";
    public String name = "";
    public String gender = "";
    public String dob = "";
    public String phone = "";
    public String pob = "";
    public String height = "";
    public String weight = "";
    public String blood_type = "";
    public String family_relationship = "";
    public String age = "";
    public ArrayList<String> alergi = new ArrayList<String>();
    public ArrayList<String> penyakit_keturunan = new ArrayList<String>();
    public boolean default_;

    // Status tampilan daftar pasien, tidak berasal dari server.
    public boolean isOpenContainerEdit;

    // Persetujuan kondisi pasien untuk vaksinasi, diisi di daftar pasien. Satu entri per pasien.
    public List<Agreement> agreement = new ArrayList<Agreement>();

    public Patient_Model() {
        // Every patient starts with exactly one Agreement entry, so list code can read
        // agreement.get(0) without a size check.
        agreement.add(new Agreement());
    }

    public Patient_Model(JSONObject json) throws JSONException {
        // Runs the no-argument constructor first, so parsed patients also get their single
        // Agreement entry.
        this();
        id = json.getString("id");
        name = json.getString("name");
        gender = json.optString("gender", "");
        dob = json.optString("dob", "");
        phone = json.optString("phone", "");
        pob = json.optString("pob", "");
        height = json.optString("height", "");
        weight = json.optString("weight", "");
        blood_type = json.optString("bloodType", "");
        family_relationship = json.optString("familyRelationship", "");
        age = json.optString("age", "");
        default_ = json.optBoolean("default", false);

        // A missing or non-array allergy key leaves alergi empty; otherwise elements are appended
        // in array order, for example two names give two entries.
        JSONArray allergy = json.optJSONArray("allergy");
        if (allergy != null) {
            for (int i = 0; i < allergy.length(); i++) {
                alergi.add(allergy.getString(i));
            }
        }
        // The key here is all lower-case, unlike the camel-case keys read above.
        JSONArray geneticDisease = json.optJSONArray("geneticdisease");
        if (geneticDisease != null) {
            for (int i = 0; i < geneticDisease.length(); i++) {
                penyakit_keturunan.add(geneticDisease.getString(i));
            }
        }
    }

    /**
     * Answers gathered for one patient; every flag stays false until set.
     */
    public static class Agreement implements Serializable {
        public boolean isSteroid;
        public boolean isKemoterapi;
        public boolean isTransfusi;
        public boolean isPregnant;
        public boolean isAgree;
    }
}
