package com.velnemex.prosehat.utilities;

/**
 * Like ResponseCallback, plus the key the caller gave the request, so a caller with several
 * requests in flight can tell which one finished.
 */
public interface ResponseCallbackKey {
    int doAction(String response, int statusCode, String key);
}
