// Stand-in for the shrunk name of kotlin.collections.CollectionsKt: hands on to the real kotlin-stdlib.
package c.a;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class i {
    /** listOf(element) */
    public static <T> List<T> a(final T element) {
        return CollectionsKt.listOf(element);
    }

    /** sortedWith */
    public static <T> List<T> a(final Iterable<? extends T> items, final Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    /** first */
    public static <T> T d(final List<? extends T> items) {
        return CollectionsKt.first(items);
    }

    /** asSequence */
    public static <T> Sequence<T> g(final Iterable<? extends T> items) {
        return CollectionsKt.asSequence(items);
    }

    private i() {
    }
}
