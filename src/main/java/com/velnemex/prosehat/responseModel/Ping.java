/*
 * Plain field holder for the server's settings, with no logic of its own.
 */
package com.velnemex.prosehat.responseModel;

import com.velnemex.prosehat.model.Info;
import com.velnemex.prosehat.model.OrdersListBanners;

import java.util.List;

/**
 * Balasan v1.5 user/ping: pengaturan dari server. timestamp adalah waktu server dalam detik.
 */
public class Ping {

    public String message;
    public String shareCoupon;
    public String bottomCartText;
    public String homeBanner;
    public List<OrdersListBanners> homeBanners;
    public String ordersListBanner;
    public List<OrdersListBanners> ordersListBanners;
    public String activePromoCode;
    /**
     * Boxed Float and Boolean fields may be null when a value was not sent.
     */
    public Float defaultShippingFee;
    public Boolean kontesIbuPintar;
    public Boolean isUpdate;
    public List<Info> info;
    public String popup;
    public String cartCount;
    /**
     * The primitive double cannot be null: left unset, it stays 0.0.
     */
    public double timestamp;
}
