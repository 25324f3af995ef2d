package com.velnemex.prosehat.model;

import java.io.Serializable;

/**
 * Satu pesan dalam percakapan Tanya ProSehat. author "me" berarti pesan pengguna sendiri;
 * timestamp dalam detik.
 */
public class TanyaProSehatMessage implements Serializable {

    private String author;
    private String message;
    private long timestamp;

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
