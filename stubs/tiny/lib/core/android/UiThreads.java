// Stand-in for tiny.lib's UI-thread helper: runs a function on the activity's UI thread.
package tiny.lib.core.android;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public final class UiThreads {
    public static void runOnUiThread(final Activity activity, final Function0<?> task) {
        activity.runOnUiThread(task::invoke);
    }

    private UiThreads() {
    }
}
