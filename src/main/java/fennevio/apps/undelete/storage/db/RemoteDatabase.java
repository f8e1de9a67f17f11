package fennevio.apps.undelete.storage.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

/**
 * A database opened by the app's service. The service runs in-process here (root can't be had),
 * so this wraps the SQLiteDatabase directly; callers keep the remote contract's RemoteException.
 */
public final class RemoteDatabase {
    private final SQLiteDatabase database;

    public RemoteDatabase(final SQLiteDatabase database) {
        this.database = database;
    }

    public RemoteCursor rawQuery(final String sql, final String[] selectionArgs) throws RemoteException {
        return new RemoteCursor(this.database.rawQuery(sql, selectionArgs));
    }
}
