/*
 * Holds an order in three parts: header details, line items and extra fee rows. Each part is
 * initialised, so callers can fill details and append to the lists without null checks. addItem
 * and addFees_ each build one entry from their arguments and append it, keeping insertion order.
 * Money amounts are boxed Float, so a value that was never set stays null rather than 0.
 */
package com.velnemex.prosehat.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pesanan seperti yang disimpan di cache (cache_current_order, cache_processed_order).
 */
public class Order {

    public Details details = new Details();
    public List<OrderItem> items = new ArrayList<OrderItem>();
    public List<Fees_> fees_ = new ArrayList<Fees_>();

    /**
     * Sets only the six given fields; the new item's category, brand and variant stay null. The
     * primitive float prices are boxed into Float fields.
     */
    public void addItem(String sku, String name, int qty, float regularPrice, float salePrice, String image) {
        OrderItem item = new OrderItem();
        item.sku = sku;
        item.name = name;
        item.quantity = qty;
        item.regularPrice = regularPrice;
        item.salePrice = salePrice;
        item.image = image;
        items.add(item);
    }

    /**
     * Rows with the same label are not merged; each call appends another row.
     */
    public void addFees_(String label, Float value) {
        Fees_ fee = new Fees_();
        fee.label = label;
        fee.value = value;
        fees_.add(fee);
    }

    public static class Details {
        public String purchaseOrderId;
        public String status;

        public String buyerName;
        public String buyerPhone;
        public String buyerEmail;
        public String buyerBirth;
        public String buyerGender;
        public boolean buyerIsPatient;
        public boolean buyerIsRecipient;

        public String patientName;
        public String patientGender;
        public String patientBirth;

        public String recipientName;
        public String recipientPhone;
        public String address;
        public String province;
        public String city;
        public String district;
        public String note;

        public String payment;
        public String shippingMethod;
        public String shippingCode;
        public String coupon;

        public Float shippingFee;
        public Float subtotal;
        public Float discount;
        public Float fees;
        public Float tax;
        public Float total;
        /**
         * Starts as an empty map, unlike the other detail fields, which start null.
         */
        public Map<String, String> walletVoucher = new HashMap<String, String>();

        public List<String> prescriptions;

        public Date transactionTime;

        public int subscriptionInterval;
        public int subscriptionId;
        public Date subscriptionOrderedAt;
        public Date subscriptionLastProcessedAt;
    }

    public static class OrderItem {
        public String sku;
        public String name;
        public int quantity;
        public Float regularPrice;
        public Float salePrice;
        public String image;
        public String category;
        public String brand;
        public String variant;
    }

    public static class Fees_ {
        public String label;
        public Float value;
    }
}
