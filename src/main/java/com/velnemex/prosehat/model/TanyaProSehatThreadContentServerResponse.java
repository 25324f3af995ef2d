package com.velnemex.prosehat.model;

/**
 * Balasan v2 ask/{ticketId} dan ask/{ticketId}/reply: flag error dan percakapan lengkap di data.
 */
public class TanyaProSehatThreadContentServerResponse {

    private boolean error;
    private TanyaProSehatThread data;

    public boolean isError() {
        return error;
    }

    public TanyaProSehatThread getData() {
        return data;
    }
}
