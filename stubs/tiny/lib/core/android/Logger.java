// Stand-in for tiny.lib's Android logger: hands on to Logs.
package tiny.lib.core.android;

import tiny.lib.extensions.logging.Logs;

public final class Logger {
    public static void error(final Object caller, final String message, final Throwable error) {
        Logs.error(caller, message, error);
    }

    private Logger() {
    }
}
