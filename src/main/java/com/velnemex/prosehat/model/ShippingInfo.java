/*
 * Reads a title and content pair from JSON; each defaults to an empty string when absent.
 */
package com.velnemex.prosehat.model;

import org.json.JSONObject;

/**
 * Info pengiriman di halaman keranjang (data.shippingInfo[]).
 */
public class ShippingInfo {

    public String title;
    public String content;

    public ShippingInfo(JSONObject json) {
        title = json.optString("title", "");
        content = json.optString("content", "");
    }
}
