// Stand-in for tiny.lib's UI-thread helper: the main thread and posting to it.
package tiny.lib.misc;

import android.os.Handler;
import android.os.Looper;

public final class UiThread {
    public static Thread getThread() {
        return Looper.getMainLooper().getThread();
    }

    public static void post(final Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private UiThread() {
    }
}
