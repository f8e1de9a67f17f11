package fennevio.apps.undelete.storage.appdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.db.ColumnType;
import fennevio.apps.undelete.storage.db.RemoteCursor;
import fennevio.apps.undelete.storage.db.RemoteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.sequences.SequencesKt;

import tiny.lib.extensions.logging.Logs;
import tiny.lib.log.LogSettings;

public final class TableSchema {
    public static final TableSchemaCompanion companion = new TableSchemaCompanion(null);
    /**
     * Keys are matched exactly and case-sensitively, so "integer" or "VARCHAR(20)" map to Any;
     * "LONG" shares ColumnType.Integer.
     */
    private static final Map<String, ColumnType> columnTypes = MapsKt.mapOf(TuplesKt.to("INTEGER", ColumnType.Integer),
            TuplesKt.to("TEXT", ColumnType.String), TuplesKt.to("BLOB", ColumnType.Blob), TuplesKt.to("REAL", ColumnType.Float),
            TuplesKt.to("LONG", ColumnType.Integer), TuplesKt.to("NULL", ColumnType.Null));
    private ArrayList<ColumnDefinition> definitions;
    private int columnCount;
    private int columnIndex;

    public static final Map getColumnTypes() {
        return TableSchema.columnTypes;
    }

    public TableSchema(final RemoteDatabase db, final String tableName) throws RemoteException {
        this.definitions = new ArrayList<ColumnDefinition>();
        final RemoteCursor rawQuery = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        // A null cursor leaves definitions empty and columnCount 0.
        if (rawQuery != null) {
            // The flag makes close run exactly once: the catch closes and rethrows, and the
            // finally closes only on the normal path.
            boolean closed = false;
            try {
                this.readColumns(rawQuery);
            }
            catch (Exception e) {
                closed = true;
                // A failure while closing is swallowed so the original exception is the one
                // thrown.
                try {
                    rawQuery.close();
                }
                catch (Exception ignored) {
                }
                throw e;
            }
            finally {
                if (!closed) {
                    rawQuery.close();
                }
            }
        }
    }

    /**
     * path is the database file. It is opened read-only, and the cursor and the database are each
     * closed once on every path.
     */
    public TableSchema(final String path, final String tableName) {
        this.definitions = new ArrayList<ColumnDefinition>();
        // Throws if the file cannot be opened, before any definition is read.
        final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        boolean databaseClosed = false;
        try {
            final Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                boolean cursorClosed = false;
                try {
                    this.readColumns(cursor);
                }
                catch (Throwable e) {
                    cursorClosed = true;
                    // Closes the cursor and attaches any close failure to e as a suppressed
                    // exception.
                    CloseableKt.closeFinally(cursor, e);
                    throw e;
                }
                finally {
                    if (!cursorClosed) {
                        cursor.close();
                    }
                }
            }
        }
        catch (Throwable e) {
            databaseClosed = true;
            // Same pattern for the database, which is closed only after the cursor.
            CloseableKt.closeFinally(database, e);
            throw e;
        }
        finally {
            if (!databaseClosed) {
                database.close();
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<ColumnDefinition> getDefinitions() {
        return this.definitions;
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Set by CallLogDatabase to the id of its type column; TableSchema itself never reads it.
     */
    public final void setColumnIndex(final int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public final int getColumnIndex() {
        return this.columnIndex;
    }

    protected final void readColumns(final Cursor cursor) {
        // Set before iterating, so an empty result still records 0.
        this.columnCount = cursor.getCount();
        final int nameIndex = cursor.getColumnIndexOrThrow("name");
        final int typeIndex = cursor.getColumnIndexOrThrow("type");
        final int cidIndex = cursor.getColumnIndexOrThrow("cid");
        final int notNullIndex = cursor.getColumnIndexOrThrow("notnull");
        final int defaultIndex = cursor.getColumnIndexOrThrow("dflt_value");
        if (LogSettings.debugEnabled) {
            Logs.debug(this, "pragma count: " + this.columnCount, null);
        }
        final ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
        if (cursor.moveToFirst()) {
            do {
                final String name = cursor.getString(nameIndex);
                ColumnType columnType;
                // For example, "TEXT" maps to String, while "VARCHAR" or an empty type maps to
                // Any.
                if ((columnType = TableSchema.companion.getColumnTypes().get(cursor.getString(typeIndex))) == null) {
                    columnType = ColumnType.Any;
                }
                final int cid = cursor.getInt(cidIndex);
                boolean nullable;
                if (cursor.getInt(notNullIndex) == 0) {
                    nullable = true;
                }
                else {
                    nullable = false;
                }
                boolean hasDefault;
                // dflt_value is SQL NULL when the column declares no default.
                if (!cursor.isNull(defaultIndex)) {
                    hasDefault = true;
                }
                else {
                    hasDefault = false;
                }
                list.add(new ColumnDefinition(cid, columnType, name, nullable, hasDefault));
            } while (cursor.moveToNext());
        }
        // definitions ordered by column id
        final Iterator iterator = CollectionsKt.sortedWith(SequencesKt.toList(CollectionsKt.asSequence(list)), new ColumnIdComparator()).iterator();
        while (iterator.hasNext()) {
            final ColumnDefinition definition = (ColumnDefinition) iterator.next();
            if (LogSettings.debugEnabled) {
                Logs.debug(this, "Adding definition: " + definition, null);
            }
            this.definitions.add(definition);
        }
    }

    /**
     * Mirrors the Cursor version for a RemoteCursor, without the count log, and sorts with
     * TypedColumnIdComparator.
     */
    protected final void readColumns(final RemoteCursor remoteCursor) throws RemoteException {
        this.columnCount = remoteCursor.getCount();
        final int nameIndex = remoteCursor.getColumnIndexOrThrow("name");
        final int typeIndex = remoteCursor.getColumnIndexOrThrow("type");
        final int cidIndex = remoteCursor.getColumnIndexOrThrow("cid");
        final int notNullIndex = remoteCursor.getColumnIndexOrThrow("notnull");
        final int defaultIndex = remoteCursor.getColumnIndexOrThrow("dflt_value");
        final ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
        if (remoteCursor.moveToFirst()) {
            do {
                final String name = remoteCursor.getString(nameIndex);
                ColumnType columnType;
                if ((columnType = TableSchema.companion.getColumnTypes().get(remoteCursor.getString(typeIndex))) == null) {
                    columnType = ColumnType.Any;
                }
                final int cid = remoteCursor.getInt(cidIndex);
                boolean nullable;
                if (remoteCursor.getInt(notNullIndex) == 0) {
                    nullable = true;
                }
                else {
                    nullable = false;
                }
                boolean hasDefault;
                if (!remoteCursor.isNull(defaultIndex)) {
                    hasDefault = true;
                }
                else {
                    hasDefault = false;
                }
                list.add(new ColumnDefinition(cid, columnType, name, nullable, hasDefault));
            } while (remoteCursor.moveToNext());
        }
        // definitions ordered by column id
        final Iterator iterator = CollectionsKt.sortedWith(SequencesKt.toList(CollectionsKt.asSequence(list)), new TypedColumnIdComparator()).iterator();
        while (iterator.hasNext()) {
            final ColumnDefinition definition = (ColumnDefinition) iterator.next();
            if (LogSettings.debugEnabled) {
                Logs.debug(this, "Adding definition: " + definition, null);
            }
            this.definitions.add(definition);
        }
    }

    /**
     * Exposes the static type map; the marker constructor lets the static field create the single
     * instance.
     */
    public static final class TableSchemaCompanion {
        public final Map<String, ColumnType> getColumnTypes() {
            return TableSchema.getColumnTypes();
        }

        private TableSchemaCompanion() {
        }

        public TableSchemaCompanion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
