/*
 * Holds one vaccine-history entry. The no-arg constructor leaves every field empty rather than
 * null. The JSON constructor requires the id, date and type keys, throwing JSONException when one
 * is missing, and reads complaints only when present.
 */
package com.velnemex.prosehat.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Riwayat vaksin pasien. Dibaca dari v2 pasien/vaccine_history/list/{id} dengan nama kunci yang
 * sama seperti yang dikirim oleh API.createHistoryVaksin.
 */
public class Vaksin_Model implements Serializable {

    public String vaksin_id = "";
    public String vaksin_name = "";
    public String vaksin_date = "";
    public ArrayList<String> vaksin_complaint = new ArrayList<String>();

    public Vaksin_Model() {
    }

    public Vaksin_Model(JSONObject json) throws JSONException {
        vaksin_id = json.getString("vaccinehistory_id");
        vaksin_date = json.getString("vaccinehistory_date");
        vaksin_name = json.getString("vaccinehistory_vaccine_type");
        // optJSONArray gives null when the key is missing or is not an array, so such an entry
        // keeps its empty complaint list instead of throwing.
        JSONArray complaints = json.optJSONArray("vaccinehistory_complaint");
        if (complaints != null) {
            for (int i = 0; i < complaints.length(); i++) {
                vaksin_complaint.add(complaints.getString(i));
            }
        }
    }
}
