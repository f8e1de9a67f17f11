package fennevio.apps.undelete.storage.appdata;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares ColumnDefinitions by getId. Any other type throws ClassCastException.
 */
public final class ColumnIdComparator implements Comparator {
    ColumnIdComparator() {
    }

    @Override
    public int compare(final Object o, final Object o_2) {
        return ComparisonsKt.compareValues((Comparable) Integer.valueOf(((ColumnDefinition) o).getId()), (Comparable) Integer.valueOf(((ColumnDefinition) o_2).getId()));
    }
}
