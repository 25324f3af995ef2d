/*
 * Models a catalogue product and answers whether buying it needs a prescription. The JSON
 * constructor requires sku and name, reads both prices as floats that default to 0, and copies the
 * inStock key into isStock. Description fields, categories and tags stay null after JSON parsing.
 */
package com.velnemex.prosehat.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Produk obat. Dibuat dari baris database lokal, dari detail produk, atau dari objek JSON daftar
 * produk dan isi keranjang.
 */
public class Drug {

    // Nama kategori untuk obat yang pembeliannya harus menyertakan resep.
    public static final String PRESCRIPTION_CATEGORY = "Obat Resep";

    public String sku;
    public String name;
    public String image;
    public String packaging;
    public float regularPrice;
    public float salePrice;

    public String description;
    public String indications;
    public String contraIndications;
    public String drugPreparationCategory;
    public String drugComposition;
    public String maker;

    public String category;
    public String brand;
    public String variant;

    // "N" berarti stok habis.
    public String isStock = "Y";
    public String discount;

    public List<Category> categories;
    public List<Tag> tags;

    public Drug() {
    }

    public Drug(JSONObject json) throws JSONException {
        sku = json.getString("sku");
        name = json.getString("name");
        image = json.optString("image", "");
        packaging = json.optString("packaging", "");
        regularPrice = (float) json.optDouble("regularPrice", 0);
        salePrice = (float) json.optDouble("salePrice", 0);
        // When inStock is absent, the in-stock default of "Y" is kept.
        isStock = json.optString("inStock", "Y");
        discount = json.optString("discount", "");
        category = json.optString("category", "");
        brand = json.optString("brand", "");
        variant = json.optString("variant", "");
    }

    /**
     * Returns true if either the single category string or any name in the categories list equals
     * the prescription category, ignoring case. For example, a category of "obat resep" matches; a
     * null categories list just skips the second check.
     */
    public boolean isPrescribedDrug() {
        if (PRESCRIPTION_CATEGORY.equalsIgnoreCase(category)) {
            return true;
        }
        if (categories != null) {
            for (Category c : categories) {
                if (PRESCRIPTION_CATEGORY.equalsIgnoreCase(c.categoryName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
