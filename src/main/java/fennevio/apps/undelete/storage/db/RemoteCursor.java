/*
 * Wraps an Android Cursor behind methods that declare RemoteException, so callers are written
 * against the remote contract while each call goes straight to the wrapped cursor. Callers move it
 * with moveToFirst and moveToNext and read values by an index from getColumnIndexOrThrow. They
 * must call close to release the wrapped cursor.
 */
package fennevio.apps.undelete.storage.db;

import android.database.Cursor;
import android.os.RemoteException;

/**
 * Cursor of a RemoteDatabase query.
 */
public final class RemoteCursor {
    private final Cursor cursor;

    public RemoteCursor(final Cursor cursor) {
        this.cursor = cursor;
    }

    public int getCount() throws RemoteException {
        return this.cursor.getCount();
    }

    public int getColumnIndexOrThrow(final String column) throws RemoteException {
        return this.cursor.getColumnIndexOrThrow(column);
    }

    public boolean moveToFirst() throws RemoteException {
        return this.cursor.moveToFirst();
    }

    public boolean moveToNext() throws RemoteException {
        return this.cursor.moveToNext();
    }

    public String getString(final int index) throws RemoteException {
        return this.cursor.getString(index);
    }

    public int getInt(final int index) throws RemoteException {
        return this.cursor.getInt(index);
    }

    public boolean isNull(final int index) throws RemoteException {
        return this.cursor.isNull(index);
    }

    public void close() throws RemoteException {
        this.cursor.close();
    }
}
