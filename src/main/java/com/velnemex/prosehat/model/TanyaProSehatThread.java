/*
 * Serializable holder for one Tanya ProSehat thread and its replies. Apart from setTicketId it has
 * only getters, so every other field must be filled from outside this class.
 */
package com.velnemex.prosehat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Percakapan (tiket) Tanya ProSehat. lastReplyTimestamp dalam detik; isRead "0" berarti belum
 * dibaca.
 */
public class TanyaProSehatThread implements Serializable {

    private String ticketId;
    private String subject;
    private String status;
    private String type;
    private String isRead;
    /**
     * Boxed Long, so it can be null when no reply time was filled; unboxing it without a check
     * throws.
     */
    private Long lastReplyTimestamp;
    /**
     * Null when no replies were filled, so callers check before iterating.
     */
    private List<TanyaProSehatMessage> replies;

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getSubject() {
        return subject;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getIsRead() {
        return isRead;
    }

    public Long getLastReplyTimestamp() {
        return lastReplyTimestamp;
    }

    public List<TanyaProSehatMessage> getReplies() {
        return replies;
    }
}
