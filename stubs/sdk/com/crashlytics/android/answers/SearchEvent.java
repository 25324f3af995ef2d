/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * SearchEvent: a search and its query.
 */
package com.crashlytics.android.answers;

public class SearchEvent extends PredefinedEvent<SearchEvent> {

    public SearchEvent putQuery(String query) {
        return putPredefined("query", query);
    }
}
