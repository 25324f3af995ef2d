package com.velnemex.prosehat.model;

import java.util.Map;

/**
 * Event tracking yang tersimpan offline (tabel track).
 */
public class ResponseTrackingOffline {

    public String event;
    public Map<String, String> properties;
    public long timestamp;
}
