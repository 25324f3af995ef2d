package com.velnemex.prosehat.model;

/**
 * Isi keranjang yang dikirim ke order/checkout (diserialisasi dengan Gson).
 */
public class CartTemp {

    private String sku;
    private float salePrice;
    private float regularPrice;
    private int qty;

    public CartTemp(String sku, float salePrice, float regularPrice, int qty) {
        this.sku = sku;
        this.salePrice = salePrice;
        this.regularPrice = regularPrice;
        this.qty = qty;
    }
}
