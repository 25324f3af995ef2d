package com.velnemex.prosehat.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Satu grup pilihan di layar pencarian (alergi, riwayat penyakit, keluhan pasca vaksinasi).
 */
public class Search_Model implements Serializable {

    public String parent;
    public ArrayList<Search_Model_Child> child;

    /**
     * Grup dari data referensi server: {"parent": nama grup, "child": [nama pilihan, ...]}.
     * Pilihan yang namanya ada di selected ditandai terpilih.
     */
    public Search_Model(JSONObject json, ArrayList<String> selected) throws JSONException {
        parent = json.getString("parent");
        child = new ArrayList<Search_Model_Child>();
        JSONArray children = json.getJSONArray("child");
        for (int i = 0; i < children.length(); i++) {
            String name = children.getString(i);
            child.add(new Search_Model_Child(name, selected.contains(name)));
        }
    }

    public Search_Model(String parent, ArrayList<Search_Model_Child> child) {
        this.parent = parent;
        this.child = child;
    }

    public static class Search_Model_Child implements Serializable {
        public String name;
        public boolean selected;

        public Search_Model_Child(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }
}
