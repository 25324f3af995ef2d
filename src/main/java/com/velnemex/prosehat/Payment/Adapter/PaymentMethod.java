package com.velnemex.prosehat.Payment.Adapter;

import java.io.Serializable;

/**
 * One payment method of GET v2 payment/{orderId}. It travels to PaymentRedirectActivity as the
 * "paymentMethod" extra.
 */
public class PaymentMethod implements Serializable {

    private String mobileProcessWith;
    private String paymentChannel;
    private String paymentName;
    private String paymentIcon;

    public PaymentMethod(String mobileProcessWith, String paymentChannel, String paymentName, String paymentIcon) {
        this.mobileProcessWith = mobileProcessWith;
        this.paymentChannel = paymentChannel;
        this.paymentName = paymentName;
        this.paymentIcon = paymentIcon;
    }

    public String getPaymentChannel() {
        return paymentChannel;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getPaymentIcon() {
        return paymentIcon;
    }

    // Used in the GET_AVAILABLE_PAYMENT_GATEWAY tracking event.
    @Override
    public String toString() {
        return paymentChannel + ":" + mobileProcessWith;
    }
}
