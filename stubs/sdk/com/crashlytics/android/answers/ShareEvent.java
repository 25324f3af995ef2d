/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * ShareEvent: content that was shared.
 */
package com.crashlytics.android.answers;

public class ShareEvent extends PredefinedEvent<ShareEvent> {

    public ShareEvent putContentName(String contentName) {
        return putPredefined("contentName", contentName);
    }

    public ShareEvent putContentId(String contentId) {
        return putPredefined("contentId", contentId);
    }
}
