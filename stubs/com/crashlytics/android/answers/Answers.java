// Stand-in for Crashlytics Answers (analytics): an event is only written to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(final CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    private Answers() {
    }
}
