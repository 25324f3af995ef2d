/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * RatingEvent: a rating given to some content.
 */
package com.crashlytics.android.answers;

public class RatingEvent extends PredefinedEvent<RatingEvent> {

    public RatingEvent putRating(int rating) {
        return putPredefined("rating", rating);
    }

    public RatingEvent putContentName(String contentName) {
        return putPredefined("contentName", contentName);
    }

    public RatingEvent putContentId(String contentId) {
        return putPredefined("contentId", contentId);
    }
}
