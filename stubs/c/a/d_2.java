// Stand-in for the shrunk name of kotlin.collections.ArraysKt: hands on to the real kotlin-stdlib.
package c.a;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class d_2 {
    /** fill$default: bit 2 of the mask takes fromIndex 0, bit 4 takes toIndex = size. */
    public static void a(final byte[] array, final byte element, final int fromIndex, final int toIndex, final int mask, final Object marker) {
        ArraysKt.fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }

    /** asList */
    public static <T> List<T> a(final T[] array) {
        return ArraysKt.asList(array);
    }

    private d_2() {
    }
}
