// Stand-in for Crashlytics' CustomEvent: a named event with string attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomEvent {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(final String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(final String key, final String value) {
        // Keeps every attribute as given, with no limit on count or length, unlike Crashlytics
        // Answers, which caps an event's custom attributes and the length of their values.
        this.attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return this.name + " " + this.attributes;
    }
}
