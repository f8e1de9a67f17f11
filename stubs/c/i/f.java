// Stand-in for the shrunk name of kotlin.sequences.SequencesKt: hands on to the real kotlin-stdlib.
package c.i;

import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class f {
    /** toList */
    public static <T> List<T> b(final Sequence<? extends T> sequence) {
        return SequencesKt.toList(sequence);
    }

    private f() {
    }
}
