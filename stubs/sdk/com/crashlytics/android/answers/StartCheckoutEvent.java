/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * StartCheckoutEvent: a checkout that was started, with its total and item count.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;

public class StartCheckoutEvent extends PredefinedEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) {
        return putPredefined("totalPrice", totalPrice);
    }

    public StartCheckoutEvent putItemCount(int itemCount) {
        return putPredefined("itemCount", itemCount);
    }
}
