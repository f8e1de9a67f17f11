// Stand-in for tiny.lib's Android Kotlin logger: hands on to Logs.
package tiny.lib.kt.android;

import tiny.lib.extensions.logging.Logs;

public final class Logger {
    public static void error(final Object caller, final String message, final Throwable error) {
        Logs.error(caller, message, error);
    }

    private Logger() {
    }
}
