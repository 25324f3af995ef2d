package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Satu baris harga dari v1.5 order/get_shipping_fee. Baris terakhir adalah total.
 */
public class OrderPrice {

    public String name;
    public String value;

    public OrderPrice(JSONObject json) throws JSONException {
        name = json.getString("name");
        value = json.getString("value");
    }
}
