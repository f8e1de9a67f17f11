// Stand-in for the shrunk name of kotlin.TuplesKt (`to`): hands on to the real kotlin-stdlib.
package c;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class j_2 {
    public static <A, B> Pair<A, B> a(final A first, final B second) {
        return TuplesKt.to(first, second);
    }

    private j_2() {
    }
}
