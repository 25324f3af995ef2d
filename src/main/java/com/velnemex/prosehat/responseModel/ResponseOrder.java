/*
 * Plain field holder for one order: recipient and patient details, payment and shipping choices,
 * money totals, prescriptions, subscription data, and the ordered items and fee lines held in the
 * two nested classes.
 */
package com.velnemex.prosehat.responseModel;

import java.util.List;
import java.util.Map;

/**
 * Pesanan seperti yang dikirim server (order/list, order/status, order?page=, purchase). Waktu
 * berupa teks SQL "yyyy-MM-dd HH:mm:ss".
 */
public class ResponseOrder {

    public String po;
    public String status;

    public String recipientName;
    public String recipientPhone;
    public String patientName;
    public String patientGender;
    public String patientBirth;
    public String address;

    public String paymentMethod;
    public String shippingMethod;
    public String voucherCode;

    /**
     * All money fields are boxed Float, so any may be null and must be checked before arithmetic
     * or formatting.
     */
    public Float shippingFee;
    public Float subtotal;
    public Float discount;
    public Float fees;
    public Float tax;
    public Float total;
    public Map<String, String> walletVoucher;

    public List<String> prescriptions;

    /**
     * Kept as text; Utilities.getDateFromSQLString turns it into a Date and gives null when it
     * cannot be read.
     */
    public String transactionTime;

    public Integer subscriptionInterval;
    public Integer subscriptionId;
    public String subscriptionOrderedAt;
    public String subscriptionLastProcessedAt;

    public List<ResponseOrderItem> items;
    /**
     * The trailing underscore keeps this list of label/value fee lines apart from the Float field
     * fees.
     */
    public List<ResponseFees_> fees_;

    public static class ResponseOrderItem {
        public String sku;
        public String name;
        public Integer qty;
        public Float regularPrice;
        public Float salePrice;
        public String image;
    }

    public static class ResponseFees_ {
        public String label;
        public Float value;
    }
}
