// Stand-in for tiny.lib's UI-thread helper: runs a function on the activity's UI thread.
package tiny.lib.core.android;

import android.app.Activity;

import c.e.a.a_2;

public final class UiThreads {
    public static void runOnUiThread(final Activity activity, final a_2<?> task) {
        activity.runOnUiThread(task::a);
    }

    private UiThreads() {
    }
}
