package com.velnemex.prosehat.utilities;

/**
 * Gets the text of each SMS that SmsReceiver receives.
 */
public interface SmsListener {
    void messageReceived(String message);
}
