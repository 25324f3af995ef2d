package com.velnemex.prosehat.model;

import java.util.List;

/**
 * Keranjang belanja. items tetap null sampai pembuatnya mengisi daftar.
 */
public class Cart {

    public List<CartItem> items;

    public CartItem instantiateCartItem() {
        return new CartItem();
    }

    public static class CartItem {
        public Drug drug;
        public int qty;
    }
}
