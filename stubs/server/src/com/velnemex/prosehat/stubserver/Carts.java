// Part of the stand-in backend for the app's server (stubs/server): one shopping cart per user (SKU ->
// quantity, in the order added, and the wallet voucher applied), with the totals computed from the
// catalogue's prices. Shared by the native cart (v1.5 cart/*), the HTML cart, vaccine add-to-cart and
// order creation.
package com.velnemex.prosehat.stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Carts {

    public static final class Cart {
        public final Users.User owner;
        /** SKU -> quantity, in the order the products were first added. */
        public final Map<String, Integer> items = new LinkedHashMap<>();
        /** The code of the wallet voucher applied, or null. */
        public String voucher;

        Cart(Users.User owner) {
            this.owner = owner;
        }

        /** Adds qty pieces of sku (to what the cart already holds of it). */
        public void add(String sku, int qty) {
            items.merge(sku, qty, Integer::sum);
        }

        /** Sets the quantity of sku; 0 or less takes it out. */
        public void set(String sku, int qty) {
            if (qty <= 0) remove(sku);
            else items.put(sku, qty);
        }

        /** Takes sku out; a cart left empty loses its voucher too. */
        public void remove(String sku) {
            items.remove(sku);
            if (items.isEmpty()) voucher = null;
        }

        /** Empties the cart and drops its voucher. */
        public void clear() {
            items.clear();
            voucher = null;
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        /** The number of lines (products), as the cart badge counts them. */
        public int count() {
            return items.size();
        }

        /** The sum of price x quantity over the lines. */
        public int subtotal() {
            int sum = 0;
            for (Map.Entry<String, Integer> e : items.entrySet()) {
                Catalog.Product p = Catalog.product(e.getKey());
                if (p != null) sum += p.price() * e.getValue();
            }
            return sum;
        }

        /** The applied voucher, or null. */
        public Wallet.Voucher voucher() {
            return voucher == null ? null : Wallet.find(owner, voucher);
        }

        /** What the voucher takes off the subtotal (0 without one). */
        public int discount() {
            Wallet.Voucher v = voucher();
            return v == null ? 0 : v.discount(subtotal());
        }

        public int total() {
            return subtotal() - discount();
        }
    }

    private static final Map<Integer, Cart> carts = new HashMap<>();

    private Carts() {
    }

    /** The user's cart (created empty on first use). */
    public static Cart of(Users.User u) {
        return carts.computeIfAbsent(u.id, k -> new Cart(u));
    }
}
