/*
 * Stand-in for the AppsFlyer SDK 4.x (com.appsflyer), which no Maven registry here serves.
 * AFInAppEventParameterName: names of AppsFlyer's predefined in-app event parameters.
 */
package com.appsflyer;

public class AFInAppEventParameterName {

    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CONTENT_ID = "af_content_id";
    public static final String QUANTITY = "af_quantity";
    public static final String PRICE = "af_price";
    public static final String CURRENCY = "af_currency";
}
