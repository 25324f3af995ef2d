/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * PredefinedEvent: an event of a predefined type, holding its predefined attributes beside the custom ones.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PredefinedEvent<T extends PredefinedEvent> extends AnswersEvent<T> {

    final Map<String, Object> predefinedAttributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T putPredefined(String key, Object value) {
        predefinedAttributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + predefinedAttributes + customAttributes;
    }
}
