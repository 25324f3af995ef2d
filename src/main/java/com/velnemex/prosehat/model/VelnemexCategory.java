/*
 * Reads one category's id and name from JSON; both keys are required, so a missing one throws
 * JSONException.
 */
package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kategori pertanyaan Tanya ProSehat dari v1.5 ask/categories.
 */
public class VelnemexCategory {

    public String id;
    public String name;

    public VelnemexCategory(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
    }
}
