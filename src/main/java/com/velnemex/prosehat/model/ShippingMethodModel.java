/*
 * Builds one shipping method from a JSON object: name, code and kurir are required, so a missing
 * one makes the constructor throw JSONException, while desc falls back to "".
 */
package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metode pengiriman dari v1.5 order/get_detail (data.online[] dan data.cod[]).
 */
public class ShippingMethodModel {

    public String name;
    public String desc;
    public String code;
    public String kurir;

    public ShippingMethodModel(JSONObject json) throws JSONException {
        name = json.getString("name");
        desc = json.optString("desc", "");
        code = json.getString("code");
        kurir = json.getString("kurir");
    }
}
