/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * SignUpEvent: a sign-up attempt and whether it succeeded.
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends PredefinedEvent<SignUpEvent> {

    public SignUpEvent putSuccess(boolean success) {
        return putPredefined("success", success);
    }
}
