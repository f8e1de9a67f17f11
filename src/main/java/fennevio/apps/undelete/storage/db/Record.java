package fennevio.apps.undelete.storage.db;

import java.util.Map;

/**
 * One row read from a table: column name to value, null for SQL NULL or a column it lacks.
 */
public final class Record implements Cell {
    private final Map<String, ?> values;

    public Record(final Map<String, ?> values) {
        this.values = values;
    }

    @Override
    public Object getValue(final String column) {
        return this.values.get(column);
    }
}
