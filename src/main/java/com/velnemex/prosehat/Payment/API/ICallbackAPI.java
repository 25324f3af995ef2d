/*
 * Callback contract: onFinished receives a result map of strings, and onError receives an error
 * message.
 */
package com.velnemex.prosehat.Payment.API;

import java.util.Map;

public interface ICallbackAPI {
    void onFinished(Map<String, String> map);
    void onError(String error);
}
