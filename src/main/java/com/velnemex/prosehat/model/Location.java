package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Satu wilayah (provinsi, kota atau kecamatan) dari daftar area.
 */
public class Location {

    public String id_;
    public String name;

    public Location(JSONObject json) throws JSONException {
        id_ = json.getString("id");
        name = json.getString("name");
    }
}
