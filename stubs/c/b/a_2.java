// Stand-in for the shrunk name of kotlin.comparisons.ComparisonsKt: hands on to the real kotlin-stdlib.
package c.b;

import kotlin.comparisons.ComparisonsKt;

public final class a_2 {
    /** compareValues */
    public static <T extends Comparable<?>> int a(final T a, final T b) {
        return ComparisonsKt.compareValues(a, b);
    }

    private a_2() {
    }
}
