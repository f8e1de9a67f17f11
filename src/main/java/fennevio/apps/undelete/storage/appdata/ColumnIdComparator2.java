package fennevio.apps.undelete.storage.appdata;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Same comparison as ColumnIdComparator, typed to ColumnDefinition, so no cast is needed.
 */
public final class ColumnIdComparator2 implements Comparator<ColumnDefinition> {
    ColumnIdComparator2() {
    }

    @Override
    public int compare(final ColumnDefinition definition, final ColumnDefinition definition_2) {
        return ComparisonsKt.compareValues((Comparable) Integer.valueOf(definition.getId()), (Comparable) Integer.valueOf(definition_2.getId()));
    }
}
