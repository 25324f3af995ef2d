package com.velnemex.prosehat.utilities;

/**
 * Called on the main looper when a request fails without a response (no connection, timeout).
 */
public interface ErrorCallback {
    void doAction();
}
