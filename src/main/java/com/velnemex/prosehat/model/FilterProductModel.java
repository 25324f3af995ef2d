package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pilihan filter atau urutan katalog. queryString adalah potongan query yang ditambahkan ke
 * deeplink katalog saat pilihan aktif.
 */
public class FilterProductModel {

    public String name;
    public String queryString;
    public boolean isActive;

    public FilterProductModel(JSONObject json) throws JSONException {
        name = json.getString("name");
        queryString = json.getString("queryString");
    }
}
