package fennevio.apps.undelete.storage.db;

/**
 * SQLite storage classes a declared column type maps to; Any for a type outside them.
 */
public enum ColumnType {
    Integer,
    String,
    Blob,
    Float,
    Null,
    Any
}
