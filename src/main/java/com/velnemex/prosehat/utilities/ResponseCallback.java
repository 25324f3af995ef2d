package com.velnemex.prosehat.utilities;

/**
 * Receives the body and HTTP status of a finished request, for every status, 4xx and 5xx
 * included. RequestManager calls it on the main looper.
 */
public interface ResponseCallback {
    int doAction(String response, int statusCode);
}
