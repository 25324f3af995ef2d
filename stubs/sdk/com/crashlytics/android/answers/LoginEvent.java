/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * LoginEvent: a sign-in attempt and whether it succeeded.
 */
package com.crashlytics.android.answers;

public class LoginEvent extends PredefinedEvent<LoginEvent> {

    public LoginEvent putSuccess(boolean success) {
        return putPredefined("success", success);
    }
}
