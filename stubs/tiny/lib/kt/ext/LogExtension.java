// Stand-in for tiny.lib's Kotlin log extensions: hand on to Logs.
package tiny.lib.kt.ext;

import tiny.lib.extensions.logging.Logs;

public final class LogExtension {
    public static void logD(final Object caller, final String message, final Throwable error) {
        Logs.debug(caller, message, error);
    }

    public static void logE(final Object caller, final String message, final Throwable error) {
        Logs.error(caller, message, error);
    }

    private LogExtension() {
    }
}
