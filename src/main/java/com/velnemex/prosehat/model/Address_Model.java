/*
 * Holds one shipping address as public fields, built either empty or from a JSON object. The JSON
 * constructor requires id and name and throws JSONException if either is missing; every other key
 * falls back to an empty string, false or 0. The three area names come from keys without the _name
 * suffix (district, city, province), and default_ reads the key default.
 */
package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Alamat pengiriman. Dibaca dari v2 address/all dengan nama kunci yang sama seperti yang dikirim
 * oleh API.apiAddressNew.
 */
public class Address_Model implements Serializable {

    public String id = "";
    public String name = "";
    public String phone = "";
    public String address = "";
    public String receiver = "";
    public String postal_code = "";
    public String district_id = "";
    public String district_name = "";
    public String city_id = "";
    public String city_name = "";
    public String province_id = "";
    public String province_name = "";
    public boolean default_;
    public double lat;
    public double lng;

    // Status tampilan di daftar alamat akun, tidak berasal dari server.
    public boolean isOpenContainerEdit;

    public Address_Model() {
    }

    public Address_Model(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        phone = json.optString("phone", "");
        address = json.optString("address", "");
        receiver = json.optString("receiver", "");
        postal_code = json.optString("postal_code", "");
        district_id = json.optString("district_id", "");
        district_name = json.optString("district", "");
        city_id = json.optString("city_id", "");
        city_name = json.optString("city", "");
        province_id = json.optString("province_id", "");
        province_name = json.optString("province", "");
        default_ = json.optBoolean("default", false);
        // Coordinates default to 0, so an address without lat and lng reads as 0,0 rather than as
        // missing.
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
    }
}
