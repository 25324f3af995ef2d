/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * AddToCartEvent: an item put in the cart.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;

public class AddToCartEvent extends PredefinedEvent<AddToCartEvent> {

    public AddToCartEvent putItemId(String itemId) {
        return putPredefined("itemId", itemId);
    }

    public AddToCartEvent putItemName(String itemName) {
        return putPredefined("itemName", itemName);
    }

    public AddToCartEvent putItemPrice(BigDecimal itemPrice) {
        return putPredefined("itemPrice", itemPrice);
    }
}
