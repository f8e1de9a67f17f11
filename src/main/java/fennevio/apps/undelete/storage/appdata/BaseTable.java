package fennevio.apps.undelete.storage.appdata;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.db.Record;
import fennevio.apps.undelete.storage.db.RemoteDatabase;

/**
 * A table of an app's database, known by its schema; subclasses decide which records they keep.
 */
public abstract class BaseTable {
    private final TableSchema schema;

    public BaseTable(final String db, final String tableName) {
        this.schema = new TableSchema(db, tableName);
    }

    public BaseTable(final RemoteDatabase db, final String tableName) throws RemoteException {
        this.schema = new TableSchema(db, tableName);
    }

    public final TableSchema getSchema() {
        return this.schema;
    }

    public boolean acceptsRecord(final Record record) {
        return record != null;
    }
}
