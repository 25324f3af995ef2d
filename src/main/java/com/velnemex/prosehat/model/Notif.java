package com.velnemex.prosehat.model;

/**
 * Notifikasi yang tersimpan di database lokal (NotifDbHelper).
 */
public class Notif {

    public int id;
    public String notif_id;
    public String title;
    public String message;
    public String date;
    public String link;
    public String image;
    // 0 berarti belum dibaca.
    public int isread;
}
