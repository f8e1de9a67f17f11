/*
 * Orders column definitions by their ids, ascending.
 */
package fennevio.apps.undelete.storage.appdata;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TypedColumnIdComparator implements Comparator<ColumnDefinition> {
    TypedColumnIdComparator() {
    }

    @Override
    public int compare(final ColumnDefinition first, final ColumnDefinition second) {
        // Kotlin's compareValues puts a null id before any non-null id instead of throwing.
        return ComparisonsKt.compareValues(first.getId(), second.getId());
    }
}
