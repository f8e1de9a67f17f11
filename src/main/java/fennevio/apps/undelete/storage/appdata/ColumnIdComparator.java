/*
 * Orders ColumnDefinition objects by ascending getId; any other element type fails the casts with
 * a ClassCastException.
 */
package fennevio.apps.undelete.storage.appdata;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ColumnIdComparator implements Comparator {
    ColumnIdComparator() {
    }

    @Override
    public int compare(final Object first, final Object second) {
        return ComparisonsKt.compareValues(((ColumnDefinition) first).getId(), ((ColumnDefinition) second).getId());
    }
}
