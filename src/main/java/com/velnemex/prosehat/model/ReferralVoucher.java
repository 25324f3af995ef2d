/*
 * Voucher record with string fields reached through accessors. createdAt and sk have setters but
 * no getters, so nothing in this class reads them back. nominal and cap are kept as text, so any
 * arithmetic on them needs parsing by the caller.
 */
package com.velnemex.prosehat.model;

/**
 * Voucher di dompet ProSehat (v2 wallet data[]).
 */
public class ReferralVoucher {

    private String voucherCode;
    private String createdAt;
    private String nominal;
    private String expiredAt;
    private String type;
    private String label;
    private String cap;
    private String sk;

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }
}
