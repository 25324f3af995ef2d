package com.velnemex.prosehat.model;

import org.json.JSONObject;

/**
 * Teks info di halaman keranjang (data.info[]).
 */
public class InfoModel {

    public String content;

    public InfoModel(JSONObject json) {
        content = json.optString("content", "");
    }
}
