// Stand-in for the shrunk name of kotlin.collections.MapsKt: hands on to the real kotlin-stdlib.
package c.a;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class u {
    /** mapOf(pairs) */
    @SafeVarargs
    public static <K, V> Map<K, V> a(final Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }

    private u() {
    }
}
