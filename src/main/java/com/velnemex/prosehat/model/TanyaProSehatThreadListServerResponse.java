package com.velnemex.prosehat.model;

import java.util.List;

/**
 * Balasan v2 ask: daftar percakapan di data.
 */
public class TanyaProSehatThreadListServerResponse<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
