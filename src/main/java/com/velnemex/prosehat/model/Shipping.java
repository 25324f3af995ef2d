package com.velnemex.prosehat.model;

import java.io.Serializable;

/**
 * Metode pengiriman yang berlaku untuk isi keranjang (order/checkout data.validShipping[]).
 */
public class Shipping implements Serializable {

    public String name;

    public Shipping(String name) {
        this.name = name;
    }
}
