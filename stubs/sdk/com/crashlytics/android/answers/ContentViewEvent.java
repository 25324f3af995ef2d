/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * ContentViewEvent: a screen or content that was viewed.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends PredefinedEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String contentName) {
        return putPredefined("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return putPredefined("contentType", contentType);
    }

    public ContentViewEvent putContentId(String contentId) {
        return putPredefined("contentId", contentId);
    }
}
