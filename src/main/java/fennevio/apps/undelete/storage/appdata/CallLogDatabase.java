/*
 * Wraps the "calls" table of "contacts2.db" as a BaseTable, opened either from a file path or from
 * a RemoteDatabase. After the base constructor runs, both constructors search the schema for the
 * column named "type" and store its column id as the schema's columnIndex; they throw a
 * RuntimeException if no such column exists. acceptsRecord tightens the base check by also
 * requiring a non-null number. The nested CallLogColumns gives the fixed names and typed readers
 * that turn a Cell's values into plain values with defaults.
 */
package fennevio.apps.undelete.storage.appdata;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.db.Cell;
import fennevio.apps.undelete.storage.db.RemoteDatabase;
import fennevio.apps.undelete.storage.db.Record;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CallLogDatabase extends BaseTable {
    /**
     * Shared accessor for the names and readers; the constructors and acceptsRecord all go through
     * it.
     */
    public static final CallLogColumns columns;


    /**
     * Fixed names set once in the static block; there are no setters.
     */
    private static String dbName;
    private static String tableName;
    private static String numberColumn;
    private static String typeColumn;
    private static String durationColumn;
    private static String dateColumn;

    static {
        columns = new CallLogColumns(null);
        CallLogDatabase.dbName = "contacts2.db";
        CallLogDatabase.tableName = "calls";
        CallLogDatabase.numberColumn = "number";
        CallLogDatabase.typeColumn = "type";
        CallLogDatabase.durationColumn = "duration";
        CallLogDatabase.dateColumn = "date";
    }

    public static final String getDbName() {
        return CallLogDatabase.dbName;
    }

    public static final String getTableName() {
        return CallLogDatabase.tableName;
    }

    public static final String getNumberColumn() {
        return CallLogDatabase.numberColumn;
    }

    public static final String getTypeColumn() {
        return CallLogDatabase.typeColumn;
    }

    public static final String getDurationColumn() {
        return CallLogDatabase.durationColumn;
    }

    public static final String getDateColumn() {
        return CallLogDatabase.dateColumn;
    }

    public CallLogDatabase(final String db) {
        super(db, CallLogDatabase.columns.getTableName());
        final TableSchema schema = getSchema();
        // locate the definition of the type column
        ColumnDefinition typeDefinition = null;
        // The first definition whose name equals "type" wins; the loop stops there.
        for (final ColumnDefinition definition : getSchema().getDefinitions()) {
            if (Intrinsics.areEqual(definition.getName(), CallLogDatabase.columns.getTypeColumn())) {
                typeDefinition = definition;
                break;
            }
        }
        if (typeDefinition == null) {
            throw new RuntimeException("Can't find address field in database!");
        }
        schema.setColumnIndex(typeDefinition.getId());
    }


    /**
     * Same steps as the path constructor, but the schema comes from a RemoteDatabase, and
     * RemoteException from it propagates.
     */
    public CallLogDatabase(final RemoteDatabase remoteDatabase) throws RemoteException {
        super(remoteDatabase, CallLogDatabase.columns.getTableName());
        final TableSchema schema = getSchema();
        // locate the definition of the type column
        ColumnDefinition typeDefinition = null;
        for (final ColumnDefinition definition : getSchema().getDefinitions()) {
            if (Intrinsics.areEqual(definition.getName(), CallLogDatabase.columns.getTypeColumn())) {
                typeDefinition = definition;
                break;
            }
        }
        if (typeDefinition == null) {
            throw new RuntimeException("Can't find address field in database!");
        }
        schema.setColumnIndex(typeDefinition.getId());
    }

    @Override
    public boolean acceptsRecord(final Record record) {
        // The base rules are checked first; a record the base accepts is still rejected when its
        // number value is null.
        return super.acceptsRecord(record) && record.getValue(CallLogDatabase.columns.getNumberColumn()) != null;
    }

    public static final class CallLogColumns {
        public final String getDbName() {
            return CallLogDatabase.getDbName();
        }

        public final String getTableName() {
            return CallLogDatabase.getTableName();
        }

        public final String getNumberColumn() {
            return CallLogDatabase.getNumberColumn();
        }

        public final String getTypeColumn() {
            return CallLogDatabase.getTypeColumn();
        }

        public final String getDurationColumn() {
            return CallLogDatabase.getDurationColumn();
        }

        public final String getDateColumn() {
            return CallLogDatabase.getDateColumn();
        }

        /**
         * A value that is missing or not a String yields "", so callers never get null.
         */
        public final String readNumber(final Cell cell) {
            Object value = cell.getValue(this.getNumberColumn());
            if (!(value instanceof String)) {
                value = null;
            }
            final String s = (String)value;
            if (s == null) {
                return "";
            }
            return s;
        }

        /**
         * Any Number is narrowed with intValue, so a Long 2 becomes 2; a missing or non-numeric
         * value becomes 0.
         */
        public final int readType(final Cell cell) {
            Object value = cell.getValue(this.getTypeColumn());
            if (!(value instanceof Number)) {
                value = null;
            }
            final Number n = (Number)value;
            int intValue;
            if (n != null) {
                intValue = n.intValue();
            }
            else {
                intValue = 0;
            }
            return intValue;
        }

        /**
         * Raw stored value, read as a long with no unit conversion; 0 when missing or not a
         * Number.
         */
        public final long readDuration(final Cell cell) {
            Object value = cell.getValue(this.getDurationColumn());
            if (!(value instanceof Number)) {
                value = null;
            }
            final Number n = (Number)value;
            long longValue;
            if (n != null) {
                longValue = n.longValue();
            }
            else {
                longValue = 0L;
            }
            return longValue;
        }

        /**
         * Raw stored value, read as a long; 0 when missing or not a Number.
         */
        public final long readDate(final Cell cell) {
            Object value = cell.getValue(this.getDateColumn());
            if (!(value instanceof Number)) {
                value = null;
            }
            final Number n = (Number)value;
            long longValue;
            if (n != null) {
                longValue = n.longValue();
            }
            else {
                longValue = 0L;
            }
            return longValue;
        }

        private CallLogColumns() {
        }

        /**
         * Lets the static block create the single shared instance while the no-argument
         * constructor stays private.
         */
        public CallLogColumns(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
