package com.velnemex.prosehat.utilities;

/**
 * Like ErrorCallback, plus the key the caller gave the failed request.
 */
public interface ErrorCallbackKey {
    void doAction(String key);
}
