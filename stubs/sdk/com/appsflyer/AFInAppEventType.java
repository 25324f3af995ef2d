/*
 * Stand-in for the AppsFlyer SDK 4.x (com.appsflyer), which no Maven registry here serves.
 * AFInAppEventType: names of AppsFlyer's predefined in-app events.
 */
package com.appsflyer;

public class AFInAppEventType {

    public static final String PURCHASE = "af_purchase";
}
