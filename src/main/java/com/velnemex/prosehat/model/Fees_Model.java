package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Satu baris rincian biaya: total belanja, biaya tambahan (fees) atau potongan (subsidies).
 */
public class Fees_Model {

    public String title;
    public int value;
    public boolean isSubsidies;

    public Fees_Model(String title, int value) {
        this.title = title;
        this.value = value;
    }

    public Fees_Model(JSONObject json, boolean isSubsidies) throws JSONException {
        this.title = json.getString("title");
        this.value = json.getInt("value");
        this.isSubsidies = isSubsidies;
    }
}
