package com.velnemex.prosehat.model;

/**
 * Banner bergambar dengan tautan, dari user/ping.
 */
public class OrdersListBanners {

    public String image;
    public String url;
}
