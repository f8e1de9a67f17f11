package fennevio.apps.undelete.storage.db;

/**
 * Values of one table row, read by column name.
 */
public interface Cell {
    Object getValue(String column);
}
