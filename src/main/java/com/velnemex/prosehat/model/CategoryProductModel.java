/*
 * Parses one product category entry from JSON. name is required, and a missing name throws
 * JSONException. The banner flag defaults to false, and image, arrow, colours, tag and deeplink
 * default to empty strings, so callers never see null for them.
 */
package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kategori produk dari v1.5 product/categories. Baris banner memakai gambar, panah dan warna.
 */
public class CategoryProductModel {

    public boolean isBanner;
    public String name;
    public String image;
    public String arrow;
    public String bgColor;
    public String txtColor;
    public String tag;
    public String deeplink;

    public CategoryProductModel(JSONObject json) throws JSONException {
        name = json.getString("name");
        isBanner = json.optBoolean("isBanner", false);
        image = json.optString("image", "");
        arrow = json.optString("arrow", "");
        bgColor = json.optString("bgColor", "");
        txtColor = json.optString("txtColor", "");
        tag = json.optString("tag", "");
        deeplink = json.optString("deeplink", "");
    }
}
