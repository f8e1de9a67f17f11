// Stand-in for tiny.lib's logging helpers: writes to android.util.Log under the caller's class name.
package tiny.lib.extensions.logging;

import android.util.Log;

public final class Logs {
    public static void debug(final Object caller, final String message, final Throwable error) {
        Log.d(tag(caller), message, error);
    }

    public static void error(final Object caller, final String message, final Throwable error) {
        Log.e(tag(caller), message, error);
    }

    private static String tag(final Object caller) {
        return caller == null ? "Logs" : caller.getClass().getSimpleName();
    }

    private Logs() {
    }
}
