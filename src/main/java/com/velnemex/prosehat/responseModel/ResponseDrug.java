package com.velnemex.prosehat.responseModel;

import java.util.List;

/**
 * Daftar obat dari v1.5 drug/list untuk database lokal.
 */
public class ResponseDrug {

    public static class ResponseDrugItem {
        public String sku;
        public String name;
        public String image;
        public String packaging;
        public float regularPrice;
        public float salePrice;
        // id kategori dan id tag obat ini
        public List<Long> categories;
        public List<Long> tags;
    }
}
