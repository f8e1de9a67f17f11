/*
 * Holds the fields of one table_info row: the column's position, its mapped storage class, its
 * name, whether it is nullable and whether it has a default. None of these change after
 * construction. TypedColumnIdComparator orders columns by the id.
 */
package fennevio.apps.undelete.storage.appdata;

import fennevio.apps.undelete.storage.db.ColumnType;

/**
 * One column as PRAGMA table_info reports it.
 */
public final class ColumnDefinition {
    private final int id;
    private final ColumnType type;
    private final String name;
    private final boolean nullable;
    private final boolean hasDefault;

    public ColumnDefinition(final int id, final ColumnType type, final String name, final boolean nullable, final boolean hasDefault) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.nullable = nullable;
        this.hasDefault = hasDefault;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "ColumnDefinition(id=" + this.id + ", type=" + this.type + ", name=" + this.name + ", nullable=" + this.nullable + ", hasDefault=" + this.hasDefault + ")";
    }
}
