/*
 * Serializable article record that exposes id, timestamp, title and poster through getters only;
 * the class has no constructor or setter that assigns them.
 */
package com.velnemex.prosehat.model;

import java.io.Serializable;

/**
 * Artikel info kesehatan. timestamp dalam detik.
 */
public class Info implements Serializable {

    private int id;
    private long timestamp;
    private String title;
    private String poster;

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }
}
