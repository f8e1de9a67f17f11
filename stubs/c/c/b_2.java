// Stand-in for the shrunk name of kotlin.io.CloseableKt: hands on to the real kotlin-stdlib.
package c.c;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class b_2 {
    /** closeFinally: closes, adding a failure of close to the cause as suppressed. */
    public static void a(final Closeable closeable, final Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    private b_2() {
    }
}
