package com.velnemex.prosehat.app;

/**
 * Gets the value of the button the user picked in a dialog of a WebView screen.
 */
public interface MyCallback {
    void callbackCall(String response);
}
